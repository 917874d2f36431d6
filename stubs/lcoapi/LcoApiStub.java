package lcoapi;

/*
 * LcoApiStub: a stand-in for the cable operator's web API (the server behind APIUrl), used by
 * the app's tests and by the local start, because the real server can't be had.
 *
 * It keeps real state in memory, loaded from stubs/lcoapi/seed.json (a path relative to the
 * working directory, i.e. the project root; dates in the seed are day offsets from the day it
 * is loaded), and computes every answer from that state: a recharge moves the balance and the
 * pack dates and writes a receipt, a debit entry and history lines; a cancel removes packs;
 * complaints and uploaded documents are stored; the dashboard, STB and expiry lists are counted
 * from the boxes. There are no canned replies.
 *
 * Requests: POST /lcoapi/<endpoint> with a JSON object body (customerdocument: multipart/form-data),
 * reply: one JSON object. GET /lcoapi/images/<name> serves profile pictures (stubs/lcoapi/images)
 * and uploaded documents. Only the JDK's HttpServer and org.json (Android's API) are used.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LcoApiStub {

    private static final Path SEED = Path.of("stubs/lcoapi/seed.json");
    private static final Path IMAGES = Path.of("stubs/lcoapi/images");
    /** customerDoc 1..4: the name of the file part, and the key in syncsubscriberdoc's subDoc. */
    private static final String[] DOC_PARTS = {"customerPhoto", "subscriptionForm", "photoId", "addressProof"};
    private static final String[] DOC_KEYS = {"profile", "subscriptionForm", "photoId", "addressProof"};
    private static final Set<String> ENDPOINTS = Set.of("login", "dashboard", "customerlist",
            "addstbpacklist", "addpackstb", "stbpacklist", "rechargePack", "cancelpacklist",
            "cancelmultipack", "resetstb", "createcomplain", "customercomplain", "customerhistory",
            "customerreceiptlist", "customerreceipt", "customerprofile", "customerdocument",
            "syncsubscriberdoc", "activeSTB", "deactiveSTB", "instockSTB", "todayExpList",
            "threedayExpList", "fivedayExpList", "creditlist", "debitlist");

    record Pack(String id, String name, double price, String kind) {
        boolean base() { return kind.equals("package"); }
    }

    /** A pack on a box; cpid is the box-pack id the recharge screen sends back. */
    static final class BoxPack {
        final String cpid;
        final Pack pack;
        LocalDate start, end;

        BoxPack(String cpid, Pack pack, LocalDate start, LocalDate end) {
            this.cpid = cpid; this.pack = pack; this.start = start; this.end = end;
        }
    }

    /** A set-top box; customerId is null for a box in stock (then store names where it is). */
    static final class Box {
        final String serviceId, stb, vc, customerId, store;
        final List<BoxPack> packs = new ArrayList<>();

        Box(String serviceId, String stb, String vc, String customerId, String store) {
            this.serviceId = serviceId; this.stb = stb; this.vc = vc; this.customerId = customerId; this.store = store;
        }
    }

    record Entry(LocalDate date, double amount, double balance, String remark) {}
    record Line(String pack, int days, double cprice) {}
    record Receipt(String paymentId, String no, String customerId, LocalDate date, double paid,
                   String stb, String vc, List<Line> lines) {}
    record Complaint(String customerId, LocalDate date, String department, String subject, String description, String status) {}
    record Hist(String customerId, LocalDate date, String pack, String status) {}
    record Part(String name, String filename, String type, byte[] data) {}
    record Image(byte[] data, String type) {}

    private static HttpServer server;
    private static int port;
    private static int uploadCount; // never reset, so an upload never reuses an image URL

    // The state; all of it is guarded by the class lock (every method touching it is synchronized).
    private static JSONObject operator; // lcoId, uid, password, profile: as in the seed
    private static double balance;
    private static final Map<String, Pack> catalogue = new LinkedHashMap<>();
    private static final Map<String, JSONObject> customers = new LinkedHashMap<>(); // seed objects
    private static final List<Box> boxes = new ArrayList<>();
    private static final List<Entry> credits = new ArrayList<>(), debits = new ArrayList<>();
    private static final List<Complaint> complaints = new ArrayList<>();
    private static final List<Hist> history = new ArrayList<>();
    private static final List<Receipt> receipts = new ArrayList<>();
    private static final Map<String, Image> uploads = new HashMap<>();
    private static final Map<String, String[]> docs = new HashMap<>(); // customer -> image names, by kind
    private static int nextCpid, nextReceipt;

    private LcoApiStub() {}

    /** Starts the server on 127.0.0.1:port once per JVM; later calls leave it running as it is. */
    public static synchronized void start(int port) {
        if (server != null) return;
        if (operator == null) reset();
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            s.createContext("/lcoapi/", LcoApiStub::serve);
            s.setExecutor(Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "lcoapi-stub");
                t.setDaemon(true);
                return t;
            }));
            s.start();
            server = s;
            LcoApiStub.port = port;
        } catch (IOException e) {
            throw new UncheckedIOException("lcoapi stub: cannot listen on 127.0.0.1:" + port, e);
        }
    }

    /** Stops the server, so requests find nobody there; the next start brings it back. */
    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        ((ExecutorService) server.getExecutor()).shutdown();
        server = null;
    }

    /** The port in a base URL such as http://127.0.0.1:18089/lcoapi/. */
    public static int portOf(String baseUrl) {
        URI uri = URI.create(baseUrl);
        return uri.getPort() != -1 ? uri.getPort() : "https".equalsIgnoreCase(uri.getScheme()) ? 443 : 80;
    }

    /** Reloads the seed: fresh state, its day offsets counted from today. */
    public static synchronized void reset() {
        try {
            JSONObject seed = new JSONObject(Files.readString(SEED));
            LocalDate day0 = LocalDate.now();
            catalogue.clear(); customers.clear(); boxes.clear(); credits.clear(); debits.clear();
            complaints.clear(); history.clear(); receipts.clear(); uploads.clear(); docs.clear();

            operator = seed.getJSONObject("operator");
            balance = operator.getDouble("balance");
            for (JSONObject p : objects(seed.getJSONArray("catalogue"))) {
                catalogue.put(p.getString("pack_id"), new Pack(p.getString("pack_id"), p.getString("package"),
                        p.getDouble("price"), p.getString("kind")));
            }
            int maxCpid = 0;
            for (JSONObject c : objects(seed.getJSONArray("customers"))) {
                customers.put(c.getString("customer_id"), c);
                for (JSONObject b : objects(c.getJSONArray("boxes"))) {
                    Box box = new Box(b.getString("service_id"), b.getString("stb_id"), b.getString("vc_id"),
                            c.getString("customer_id"), "");
                    for (JSONObject p : objects(b.getJSONArray("packs"))) {
                        box.packs.add(new BoxPack(p.getString("cpid"), seedPack(p.getString("pack_id")),
                                day0.plusDays(p.getInt("start")), day0.plusDays(p.getInt("end"))));
                        maxCpid = Math.max(maxCpid, Integer.parseInt(p.getString("cpid")));
                    }
                    boxes.add(box);
                }
            }
            nextCpid = maxCpid + 1;
            for (JSONObject b : objects(seed.getJSONArray("stock"))) {
                boxes.add(new Box(b.getString("service_id"), b.getString("stb_id"), b.getString("vc_id"), null,
                        b.optString("store")));
            }

            // Credit and debit entries in date order (credits first on a day), each with the
            // running balance after it; the last one ends at the operator's balance.
            List<JSONObject> ledger = new ArrayList<>();
            for (JSONObject o : objects(seed.getJSONArray("credits"))) ledger.add(o.put("sign", 1));
            for (JSONObject o : objects(seed.getJSONArray("debits"))) ledger.add(o.put("sign", -1));
            ledger.sort(Comparator.comparingInt((JSONObject o) -> o.optInt("day")).thenComparingInt(o -> -o.optInt("sign")));
            double running = balance;
            for (JSONObject o : ledger) running -= o.getInt("sign") * o.getDouble("amount");
            for (JSONObject o : ledger) {
                running += o.getInt("sign") * o.getDouble("amount");
                (o.getInt("sign") > 0 ? credits : debits).add(new Entry(day0.plusDays(o.getInt("day")),
                        o.getDouble("amount"), running, o.getString("remark")));
            }

            for (JSONObject o : objects(seed.getJSONArray("complaints"))) {
                complaints.add(new Complaint(o.getString("customer_id"), day0.plusDays(o.getInt("day")),
                        o.getString("department"), o.getString("subject"), o.getString("description"), o.getString("status")));
            }
            for (JSONObject o : objects(seed.getJSONArray("history"))) {
                history.add(new Hist(o.getString("customer_id"), day0.plusDays(o.getInt("day")),
                        o.getString("package"), o.getString("status")));
            }
            for (JSONObject o : objects(seed.getJSONArray("receipts"))) {
                Box box = box(o.getString("service_id"));
                List<Line> lines = new ArrayList<>();
                for (JSONObject l : objects(o.getJSONArray("packs"))) {
                    Pack p = seedPack(l.getString("pack_id"));
                    lines.add(new Line(p.name(), l.getInt("days"), p.price() * l.getInt("days") / 30));
                }
                receipts.add(new Receipt(o.getString("payment_id"), o.getString("recieptno"), o.getString("customer_id"),
                        day0.plusDays(o.getInt("day")), lines.stream().mapToDouble(Line::cprice).sum(), box.stb, box.vc, lines));
            }
            nextReceipt = 1001 + receipts.size();
        } catch (IOException e) {
            throw new UncheckedIOException("lcoapi stub: cannot read " + SEED.toAbsolutePath(), e);
        } catch (JSONException | RuntimeException e) {
            throw new IllegalStateException("lcoapi stub: bad seed " + SEED.toAbsolutePath() + ": " + e, e);
        }
    }

    // ---------------------------------------------------------------- dispatch

    private static synchronized JSONObject handle(String ep, JSONObject q, Map<String, Part> parts) throws JSONException {
        if (!ENDPOINTS.contains(ep)) return null;
        if (ep.equals("login")) return login(q);
        if (ep.equals("customerdocument")) return upload(q, parts);
        if (!operator.getString("lcoId").equals(s(q, "lcoid", "lcoId"))) return refused(ep);
        return switch (ep) {
            case "dashboard" -> dashboard();
            case "customerlist" -> customerList(q);
            case "addstbpacklist" -> addStbPackList(q);
            case "addpackstb" -> addPackStb(q);
            case "stbpacklist" -> stbPackList(q);
            case "rechargePack" -> rechargePack(q);
            case "cancelpacklist" -> cancelPackList(q);
            case "cancelmultipack" -> cancelMultiPack(q);
            case "resetstb" -> resetStb(q);
            case "createcomplain" -> createComplain(q);
            case "activeSTB" -> key(1).put("data", stbRows(customerBoxes(true)));
            case "deactiveSTB" -> key(1).put("data", stbRows(customerBoxes(false)));
            case "instockSTB" -> key(1).put("data", stbRows(stock()));
            case "todayExpList" -> key(1).put("todayDaysExp", expiryRows(0));
            case "threedayExpList" -> key(1).put("threeDaysExp", expiryRows(3));
            case "fivedayExpList" -> key(1).put("fiveDaysExp", expiryRows(5));
            case "creditlist" -> key(1).put("result", entryRows(credits, "credit_amt"));
            case "debitlist" -> key(1).put("result", entryRows(debits, "total"));
            default -> customerScoped(ep, q);
        };
    }

    /** Endpoints about one customer: an unknown customer_id is refused. */
    private static JSONObject customerScoped(String ep, JSONObject q) throws JSONException {
        String id = s(q, "customer_id");
        JSONObject c = customers.get(id);
        if (c == null) return refused(ep);
        return switch (ep) {
            case "customercomplain" -> customerComplain(id, c);
            case "customerhistory" -> customerHistory(id);
            case "customerreceiptlist" -> customerReceiptList(id);
            case "customerreceipt" -> customerReceipt(id, c, s(q, "payment_id"), ep);
            case "customerprofile" -> customerProfile(c);
            case "syncsubscriberdoc" -> syncDocs(id);
            default -> null;
        };
    }

    /** key 0 plus, empty, the arrays the app reads from that endpoint's reply. */
    private static JSONObject refused(String ep) throws JSONException {
        // cancelmultipack's key 0 means "deactivate add-ons first" in the app; 3 is its general error.
        JSONObject r = key(ep.equals("cancelmultipack") ? 3 : 0);
        String arrays = switch (ep) {
            case "addstbpacklist" -> "package bouquet alacarte pPack bPack aPack";
            case "cancelpacklist" -> "packdata";
            case "customercomplain" -> "support";
            case "customerreceipt" -> "packs";
            case "activeSTB", "deactiveSTB", "instockSTB" -> "data";
            case "todayExpList" -> "todayDaysExp";
            case "threedayExpList" -> "threeDaysExp";
            case "fivedayExpList" -> "fiveDaysExp";
            case "dashboard", "customerlist", "stbpacklist", "customerhistory", "customerreceiptlist",
                 "creditlist", "debitlist" -> "result";
            default -> "";
        };
        for (String k : arrays.split(" ")) if (!k.isEmpty()) r.put(k, new JSONArray());
        return r;
    }

    // ---------------------------------------------------------------- endpoints

    private static JSONObject login(JSONObject q) throws JSONException {
        boolean ok = operator.getString("uid").equals(s(q, "uid")) && operator.getString("password").equals(s(q, "password"));
        return ok ? key(1).put("lcoId", operator.getString("lcoId")) : key(0);
    }

    private static JSONObject dashboard() throws JSONException {
        LocalDate today = LocalDate.now();
        List<Receipt> todays = receipts.stream().filter(r -> r.date().equals(today)).toList();
        JSONObject row = new JSONObject()
                .put("totalcredit", money(credits.stream().mapToDouble(Entry::amount).sum()))
                .put("totaldebit", money(debits.stream().mapToDouble(Entry::amount).sum()))
                .put("totalbalance", money(balance))
                .put("activebox", customerBoxes(true).size())
                .put("deactivebox", customerBoxes(false).size())
                .put("instock", stock().size())
                .put("expday5", expiring(5).size())
                .put("expday3", expiring(3).size())
                .put("expday0", expiring(0).size())
                .put("todayrecharge", money(todays.stream().mapToDouble(Receipt::paid).sum()))
                .put("todayrechargecount", todays.size());
        return key(1).put("result", new JSONArray().put(row));
    }

    private static JSONObject customerList(JSONObject q) throws JSONException {
        String filter = s(q, "filter").trim().toLowerCase(Locale.ROOT);
        JSONArray result = new JSONArray();
        for (JSONObject c : customers.values()) {
            List<Box> own = boxesOf(c.getString("customer_id"));
            List<String> fields = new ArrayList<>(List.of(name(c), c.getString("canid"), c.getString("mobileNo"),
                    c.getString("area"), c.getString("city")));
            for (Box b : own) fields.addAll(List.of(b.stb, b.vc));
            if (!filter.isEmpty() && fields.stream().noneMatch(f -> f.toLowerCase(Locale.ROOT).contains(filter))) continue;
            JSONArray stbdata = new JSONArray();
            for (Box b : own) {
                stbdata.put(new JSONObject().put("service_id", b.serviceId).put("stb_id", b.stb).put("vc_id", b.vc)
                        .put("canid", c.getString("canid")));
            }
            result.put(new JSONObject()
                    .put("customer_id", c.getString("customer_id"))
                    .put("customername", name(c))
                    .put("mobileno", c.getString("mobileNo"))
                    .put("canid", c.getString("canid"))
                    .put("city", c.getString("city"))
                    .put("building", c.getString("buildingName"))
                    .put("area", c.getString("area"))
                    .put("subarea", c.getString("subarea"))
                    .put("society", c.getString("societyName"))
                    .put("profilepic", imageUrl(c.optString("profilepic")))
                    .put("stbdata", stbdata));
        }
        return key(1).put("result", result);
    }

    /** The whole catalogue by kind, and the ids of the packs on the box by kind. */
    private static JSONObject addStbPackList(JSONObject q) throws JSONException {
        Box b = box(s(q, "service_id"));
        if (b == null) return key(0);
        JSONObject r = key(1);
        for (String kind : List.of("package", "bouquet", "alacarte")) {
            JSONArray all = new JSONArray();
            for (Pack p : catalogue.values()) {
                if (p.kind().equals(kind)) all.put(new JSONObject().put("pack_id", p.id()).put("package", p.name()).put("price", money(p.price())));
            }
            Set<String> on = new LinkedHashSet<>();
            for (BoxPack bp : b.packs) if (bp.pack.kind().equals(kind)) on.add(bp.pack.id());
            r.put(kind, all).put(switch (kind) { case "package" -> "pPack"; case "bouquet" -> "bPack"; default -> "aPack"; },
                    new JSONArray(on));
        }
        return r;
    }

    /** Puts each chosen catalogue pack that is not on the box yet on it, for 30 days from today. */
    private static JSONObject addPackStb(JSONObject q) throws JSONException {
        Box b = box(s(q, "service_id"));
        List<String> ids = list(q, "pack");
        if (b == null || ids.isEmpty() || !catalogue.keySet().containsAll(ids)) return key(0);
        LocalDate today = LocalDate.now();
        for (String id : new LinkedHashSet<>(ids)) {
            if (b.packs.stream().anyMatch(p -> p.pack.id().equals(id))) continue;
            Pack p = catalogue.get(id);
            b.packs.add(new BoxPack(String.valueOf(nextCpid++), p, today, today.plusDays(30)));
            history.add(new Hist(b.customerId, today, p.name(), "Added"));
        }
        return key(1);
    }

    private static JSONObject stbPackList(JSONObject q) throws JSONException {
        Box b = box(s(q, "service_id"));
        if (b == null) return key(0);
        JSONArray result = new JSONArray();
        for (BoxPack p : b.packs) {
            result.put(new JSONObject().put("cpid", p.cpid).put("package", p.pack.name()).put("amount", money(p.pack.price()))
                    .put("startdate", p.start.toString()).put("enddate", p.end.toString()));
        }
        return key(1).put("result", result);
    }

    /**
     * Recharges the chosen box packs for validity × 30 days. Keys, checked in this order: 0 bad
     * request (nothing chosen, unknown box or cpid, validity < 1, no paycost); 3 more than one base
     * pack chosen, or a base pack chosen while another active one is on the box; 5 no active base
     * pack and none chosen; 4 an add-on would outlast the base pack; 2 paycost over the balance;
     * 1 done.
     */
    private static JSONObject rechargePack(JSONObject q) throws JSONException {
        Box b = box(s(q, "service_id"));
        List<String> cpids = list(q, "cpid");
        int validity = q.optInt("validity", 0);
        double pay;
        try {
            pay = Double.parseDouble(s(q, "paycost").trim());
        } catch (NumberFormatException e) {
            pay = Double.NaN;
        }
        if (b == null || cpids.isEmpty() || validity < 1 || !(pay >= 0)) return key(0);
        List<BoxPack> chosen = new ArrayList<>();
        for (String cpid : new LinkedHashSet<>(cpids)) {
            BoxPack p = b.packs.stream().filter(x -> x.cpid.equals(cpid)).findFirst().orElse(null);
            if (p == null) return key(0);
            chosen.add(p);
        }
        LocalDate today = LocalDate.now();
        List<BoxPack> chosenBase = chosen.stream().filter(p -> p.pack.base()).toList();
        List<BoxPack> otherBase = b.packs.stream()
                .filter(p -> p.pack.base() && !chosen.contains(p) && !p.end.isBefore(today)).toList();
        if (chosenBase.size() > 1 || (chosenBase.size() == 1 && !otherBase.isEmpty())) return key(3);
        if (chosenBase.isEmpty() && otherBase.isEmpty()) return key(5);
        LocalDate baseEnd = chosenBase.isEmpty()
                ? otherBase.stream().map(p -> p.end).max(Comparator.naturalOrder()).orElseThrow()
                : renewedEnd(chosenBase.get(0), validity, today);
        for (BoxPack p : chosen) {
            if (!p.pack.base() && renewedEnd(p, validity, today).isAfter(baseEnd)) return key(4);
        }
        if (pay > balance) return key(2);

        balance -= pay;
        List<Line> lines = new ArrayList<>();
        for (BoxPack p : chosen) {
            LocalDate end = renewedEnd(p, validity, today);
            if (p.end.isBefore(today)) p.start = today;
            p.end = end;
            lines.add(new Line(p.pack.name(), 30 * validity, p.pack.price() * validity));
            history.add(new Hist(b.customerId, today, p.pack.name(), "Recharged"));
        }
        String n = String.valueOf(nextReceipt++);
        receipts.add(new Receipt("P" + n, "RCPT" + n, b.customerId, today, pay, b.stb, b.vc, lines));
        debits.add(new Entry(today, pay, balance, "Recharge " + b.stb + " (" + b.customerId + ")"));
        return key(1).put("payment_id", "P" + n);
    }

    /** A recharge runs on from the pack's end date, or from today (yesterday + 30 days) if it had ended. */
    private static LocalDate renewedEnd(BoxPack p, int validity, LocalDate today) {
        LocalDate yesterday = today.minusDays(1);
        return (p.end.isBefore(yesterday) ? yesterday : p.end).plusDays(30L * validity);
    }

    private static JSONObject cancelPackList(JSONObject q) throws JSONException {
        Box b = box(s(q, "service_id"));
        if (b == null) return key(0);
        JSONArray packdata = new JSONArray();
        for (BoxPack p : b.packs) {
            packdata.put(new JSONObject().put("pack_id", p.pack.id()).put("package", p.pack.name())
                    .put("startdate", p.start.toString()).put("enddate", p.end.toString()));
        }
        return key(1).put("packdata", packdata);
    }

    /** Keys: 1 removed; 2 none of the ids is on the box; 0 a base pack would leave add-ons behind; 3 unknown box. */
    private static JSONObject cancelMultiPack(JSONObject q) throws JSONException {
        Box b = box(s(q, "service_id"));
        if (b == null) return key(3);
        Set<String> ids = new HashSet<>(list(q, "pack"));
        List<BoxPack> gone = b.packs.stream().filter(p -> ids.contains(p.pack.id())).toList();
        if (gone.isEmpty()) return key(2);
        boolean baseGone = gone.stream().anyMatch(p -> p.pack.base());
        boolean addOnsStay = b.packs.stream().anyMatch(p -> !gone.contains(p) && !p.pack.base());
        if (baseGone && addOnsStay) return key(0);
        b.packs.removeAll(gone);
        LocalDate today = LocalDate.now();
        for (BoxPack p : gone) history.add(new Hist(b.customerId, today, p.pack.name(), "Cancelled"));
        return key(1);
    }

    private static JSONObject resetStb(JSONObject q) throws JSONException {
        String vc = s(q, "vc_id");
        Box b = boxes.stream().filter(x -> x.vc.equals(vc)).findFirst().orElse(null);
        if (b == null) return key(0);
        if (b.customerId != null) history.add(new Hist(b.customerId, LocalDate.now(), "STB Refresh", "Refreshed"));
        return key(1);
    }

    private static JSONObject createComplain(JSONObject q) throws JSONException {
        String id = s(q, "customer_id"), subject = s(q, "subject").trim(), description = s(q, "description").trim();
        if (!customers.containsKey(id) || subject.isEmpty() || description.isEmpty()) return key(0);
        complaints.add(new Complaint(id, LocalDate.now(), s(q, "department"), subject, description, "Open"));
        return key(1);
    }

    private static JSONObject customerComplain(String id, JSONObject c) throws JSONException {
        JSONArray support = new JSONArray();
        for (Complaint x : newestFirst(complaints, Complaint::date)) {
            if (!x.customerId().equals(id)) continue;
            support.put(new JSONObject().put("status", x.status()).put("addedDate", x.date().toString())
                    .put("subject", x.subject()).put("description", x.description()).put("subscriber", name(c))
                    .put("department", x.department()).put("canid", c.getString("canid")));
        }
        return key(1).put("support", support);
    }

    private static JSONObject customerHistory(String id) throws JSONException {
        JSONArray result = new JSONArray();
        for (Hist h : newestFirst(history, Hist::date)) {
            if (h.customerId().equals(id)) {
                result.put(new JSONObject().put("addedOn", h.date().toString()).put("package", h.pack()).put("status", h.status()));
            }
        }
        return key(1).put("result", result);
    }

    private static JSONObject customerReceiptList(String id) throws JSONException {
        JSONArray result = new JSONArray();
        for (Receipt r : newestFirst(receipts, Receipt::date)) {
            if (!r.customerId().equals(id)) continue;
            result.put(new JSONObject().put("paiddate", r.date().toString()).put("paidamount", money(r.paid()))
                    .put("stb_id", r.stb()).put("vc_id", r.vc()).put("recieptno", r.no())
                    .put("customer_id", r.customerId()).put("payment_id", r.paymentId()));
        }
        return key(1).put("result", result);
    }

    /** One receipt: its packs, the customer's and the operator's addresses, GST at 9% + 9% + 0. */
    private static JSONObject customerReceipt(String id, JSONObject c, String paymentId, String ep) throws JSONException {
        Receipt r = receipts.stream().filter(x -> x.paymentId().equals(paymentId) && x.customerId().equals(id))
                .findFirst().orElse(null);
        if (r == null) return refused(ep);
        JSONObject lco = operator.getJSONObject("profile");
        JSONArray packs = new JSONArray();
        for (Line l : r.lines()) {
            packs.put(new JSONObject().put("package", l.pack()).put("validity", l.days()).put("cprice", money(l.cprice())));
        }
        BigDecimal subtotal = BigDecimal.valueOf(r.lines().stream().mapToDouble(Line::cprice).sum()).setScale(2, RoundingMode.HALF_UP);
        BigDecimal cgst = subtotal.multiply(new BigDecimal("0.09")).setScale(2, RoundingMode.HALF_UP);
        BigDecimal sgst = cgst, igst = BigDecimal.ZERO.setScale(2);
        JSONObject profile = new JSONObject().put("companyName", lco.getString("companyName"))
                .put("paiddate", r.date().toString()).put("stb_id", r.stb()).put("vc_id", r.vc());
        for (String k : List.of("area", "state", "pincode", "city", "canid", "lane", "subarea", "mobileNo")) profile.put(k, c.getString(k));
        JSONObject lcopro = new JSONObject();
        for (String k : List.of("companyName", "firstName", "lastName", "area", "subarea", "gstno", "city", "state",
                "lane", "pincode", "mobileNo", "emailID")) lcopro.put(k, lco.getString(k));
        return key(1).put("packs", packs).put("profile", profile).put("lcopro", lcopro)
                .put("tax", new JSONObject().put("cgstamt", cgst.toPlainString()).put("sgstamt", sgst.toPlainString())
                        .put("igstamt", igst.toPlainString()))
                .put("subtotal", subtotal.toPlainString())
                .put("total", subtotal.add(cgst).add(sgst).add(igst).toPlainString());
    }

    private static JSONObject customerProfile(JSONObject c) throws JSONException {
        JSONObject r = key(1);
        for (String k : List.of("canid", "companyName", "firstName", "lastName", "dateofBirth", "gender", "resident",
                "property", "pincode", "mobileNo", "landlineNo", "floor", "officeflatno", "wings", "emailID")) {
            r.put(k, c.getString(k));
        }
        return r.put("statename", c.getString("state")).put("societyName", c.getString("societyName"))
                .put("cityname", c.getString("city")).put("buildingName", c.getString("buildingName"))
                .put("areaname", c.getString("area"));
    }

    /** multipart: customer_id, customerDoc 1..4 and the file part named for that kind. */
    private static JSONObject upload(JSONObject q, Map<String, Part> parts) throws JSONException {
        String id = s(q, "customer_id");
        int kind;
        try {
            kind = Integer.parseInt(s(q, "customerDoc").trim());
        } catch (NumberFormatException e) {
            kind = 0;
        }
        if (!customers.containsKey(id) || kind < 1 || kind > 4) return key(0);
        Part file = parts.get(DOC_PARTS[kind - 1]);
        if (file == null || file.data().length == 0) return key(0);
        String fn = Objects.toString(file.filename(), "");
        String ext = fn.matches(".*\\.[A-Za-z0-9]{1,5}") ? fn.substring(fn.lastIndexOf('.')).toLowerCase(Locale.ROOT) : "";
        String name = "doc-" + id + "-" + DOC_KEYS[kind - 1] + "-" + (++uploadCount) + ext;
        String type = file.type() == null || file.type().startsWith("application/octet-stream") ? typeOf(fn, file.data()) : file.type();
        uploads.put(name, new Image(file.data(), type));
        docs.computeIfAbsent(id, k -> new String[DOC_KEYS.length])[kind - 1] = name;
        if (kind == 1) customers.get(id).put("profilepic", name); // the customer photo is the list's picture
        return key(1).put("url", imageUrl(name));
    }

    private static JSONObject syncDocs(String id) throws JSONException {
        String[] names = docs.getOrDefault(id, new String[DOC_KEYS.length]);
        JSONObject subDoc = new JSONObject();
        for (int i = 0; i < DOC_KEYS.length; i++) subDoc.put(DOC_KEYS[i], names[i] == null ? "" : imageUrl(names[i]));
        return key(1).put("subDoc", subDoc);
    }

    // ---------------------------------------------------------------- derived lists

    private static Box box(String serviceId) {
        return boxes.stream().filter(b -> b.customerId != null && b.serviceId.equals(serviceId)).findFirst().orElse(null);
    }

    private static List<Box> boxesOf(String customerId) {
        return boxes.stream().filter(b -> customerId.equals(b.customerId)).toList();
    }

    /** Customer boxes that are active (a pack ending today or later) or not. */
    private static List<Box> customerBoxes(boolean active) {
        LocalDate today = LocalDate.now();
        return boxes.stream().filter(b -> b.customerId != null
                && b.packs.stream().anyMatch(p -> !p.end.isBefore(today)) == active).toList();
    }

    private static List<Box> stock() {
        return boxes.stream().filter(b -> b.customerId == null).toList();
    }

    private static JSONArray stbRows(List<Box> list) throws JSONException {
        JSONArray rows = new JSONArray();
        for (Box b : list) {
            JSONObject row = new JSONObject().put("vc_id", b.vc).put("stb_id", b.stb);
            JSONObject c = b.customerId == null ? null : customers.get(b.customerId);
            if (c == null) row.put("society", b.store);
            else row.put("canid", c.getString("canid")).put("cname", name(c)).put("society", c.getString("societyName"));
            rows.put(row);
        }
        return rows;
    }

    /** Packs on customer boxes ending between today and today + days, soonest first. */
    private static List<Map.Entry<Box, BoxPack>> expiring(int days) {
        LocalDate today = LocalDate.now();
        List<Map.Entry<Box, BoxPack>> hits = new ArrayList<>();
        for (Box b : boxes) {
            if (b.customerId == null) continue;
            for (BoxPack p : b.packs) if (!p.end.isBefore(today) && !p.end.isAfter(today.plusDays(days))) hits.add(Map.entry(b, p));
        }
        hits.sort(Comparator.comparing(e -> e.getValue().end));
        return hits;
    }

    private static JSONArray expiryRows(int days) throws JSONException {
        JSONArray rows = new JSONArray();
        for (Map.Entry<Box, BoxPack> e : expiring(days)) {
            Box b = e.getKey();
            JSONObject c = customers.get(b.customerId);
            rows.put(new JSONObject().put("canid", c.getString("canid")).put("CustomerName", name(c))
                    .put("stb_id", b.stb).put("vc_id", b.vc).put("mobileNo", c.getString("mobileNo"))
                    .put("package", e.getValue().pack.name()).put("enddate", e.getValue().end.toString()));
        }
        return rows;
    }

    private static JSONArray entryRows(List<Entry> entries, String amountKey) throws JSONException {
        JSONArray rows = new JSONArray();
        for (Entry e : newestFirst(entries, Entry::date)) {
            rows.put(new JSONObject().put("addedon", e.date().toString()).put(amountKey, money(e.amount()))
                    .put("balance", money(e.balance())).put("remark", e.remark()));
        }
        return rows;
    }

    // ---------------------------------------------------------------- helpers

    private static JSONObject key(int key) throws JSONException {
        return new JSONObject().put("key", key);
    }

    private static Pack seedPack(String id) {
        Pack p = catalogue.get(id);
        if (p == null) throw new IllegalStateException("unknown pack_id " + id);
        return p;
    }

    private static String name(JSONObject c) {
        return c.optString("firstName") + " " + c.optString("lastName");
    }

    private static String money(double amount) {
        return String.format(Locale.ROOT, "%.2f", amount);
    }

    private static String imageUrl(String name) {
        return name == null || name.isEmpty() ? "" : "http://127.0.0.1:" + port + "/lcoapi/images/" + name;
    }

    /** Latest date first; among equal dates the one added last comes first. */
    private static <T> List<T> newestFirst(List<T> list, Function<T, LocalDate> date) {
        List<T> copy = new ArrayList<>(list);
        Collections.reverse(copy);
        copy.sort(Comparator.comparing(date).reversed());
        return copy;
    }

    private static List<JSONObject> objects(JSONArray array) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) list.add(array.getJSONObject(i));
        return list;
    }

    /** The first of the keys that is present and not null, as text; "" if none is. */
    private static String s(JSONObject q, String... keys) {
        for (String k : keys) {
            Object v = q.opt(k);
            if (v != null && v != JSONObject.NULL) return v.toString();
        }
        return "";
    }

    /** A list the app sent: a real JSON array, or ArrayList.toString() text such as "[101, 102]". */
    /** The ids in a JSON array; anything else (a string that looks like a list, say) holds none. */
    private static List<String> list(JSONObject q, String key) {
        JSONArray a = q.optJSONArray(key);
        List<String> l = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) l.add(String.valueOf(a.opt(i)).trim());
        return l.stream().filter(x -> !x.isEmpty()).toList();
    }

    private static String typeOf(String fileName, byte[] data) {
        String type = null;
        try {
            type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(data));
        } catch (IOException ignored) {
            // fall back to the name
        }
        if (type == null && fileName != null) type = URLConnection.guessContentTypeFromName(fileName);
        return type == null ? "application/octet-stream" : type;
    }

    private static synchronized Image picture(String name) throws IOException {
        Image up = uploads.get(name);
        if (up != null) return up;
        if (!name.matches("[A-Za-z0-9_-][A-Za-z0-9._-]*")) return null;
        Path file = IMAGES.resolve(name);
        if (!Files.isRegularFile(file)) return null;
        byte[] data = Files.readAllBytes(file);
        return new Image(data, typeOf(name, data));
    }

    // ---------------------------------------------------------------- HTTP

    private static void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring("/lcoapi/".length());
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.startsWith("images/")) {
                Image img = picture(path.substring("images/".length()));
                if (img == null) send(ex, 404, "text/plain; charset=utf-8", "no such image".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, img.type(), img.data());
                return;
            }
            int status = 200;
            String reply;
            try {
                String type = Objects.toString(ex.getRequestHeaders().getFirst("Content-Type"), "");
                Map<String, Part> parts = new LinkedHashMap<>();
                JSONObject q = new JSONObject();
                if (type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
                    parts = multipart(body, type);
                    for (Part p : parts.values()) if (p.filename() == null) q.put(p.name(), new String(p.data(), StandardCharsets.UTF_8));
                } else if (!new String(body, StandardCharsets.UTF_8).isBlank()) {
                    q = new JSONObject(new String(body, StandardCharsets.UTF_8));
                }
                JSONObject r = handle(path.endsWith("/") ? path.substring(0, path.length() - 1) : path, q, parts);
                if (r == null) {
                    status = 404;
                    r = key(0);
                }
                reply = r.toString();
            } catch (JSONException | RuntimeException e) {
                status = 400;
                reply = "{\"key\":0,\"error\":" + JSONObject.quote(String.valueOf(e)) + "}";
            }
            send(ex, status, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    /** Parts of a multipart/form-data body by name; a part's bytes are kept as they came. */
    private static Map<String, Part> multipart(byte[] body, String type) {
        Matcher m = Pattern.compile("boundary=(\"?)([^\";]+)\\1").matcher(type);
        if (!m.find()) throw new IllegalArgumentException("multipart body without a boundary");
        byte[] delim = ("\r\n--" + m.group(2)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] b = new byte[body.length + 2]; // a leading CRLF makes the first delimiter look like the others
        b[0] = '\r';
        b[1] = '\n';
        System.arraycopy(body, 0, b, 2, body.length);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Map<String, Part> parts = new LinkedHashMap<>();
        for (int at = indexOf(b, delim, 0); at >= 0; ) {
            int start = at + delim.length;
            if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-') break; // closing delimiter
            int next = indexOf(b, delim, start);
            int headEnd = indexOf(b, blank, start);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            String name = null, filename = null, partType = null;
            for (String line : new String(b, start, headEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                int colon = line.indexOf(':');
                if (colon < 0) continue;
                String header = line.substring(0, colon).trim(), value = line.substring(colon + 1).trim();
                if (header.equalsIgnoreCase("Content-Type")) partType = value;
                if (!header.equalsIgnoreCase("Content-Disposition")) continue;
                for (String param : value.split(";")) {
                    String[] kv = param.trim().split("=", 2);
                    if (kv.length < 2) continue;
                    String v = kv[1].trim().replaceAll("^\"|\"$", "");
                    if (kv[0].trim().equalsIgnoreCase("name")) name = v;
                    else if (kv[0].trim().equalsIgnoreCase("filename")) filename = v;
                }
            }
            if (name != null) parts.put(name, new Part(name, filename, partType, Arrays.copyOfRange(b, headEnd + 4, next)));
            at = next;
        }
        return parts;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
