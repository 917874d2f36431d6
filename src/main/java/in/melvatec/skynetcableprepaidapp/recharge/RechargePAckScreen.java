/*
 * Lists the packs that can be added to one set-top box, lets the user tick packs and choose a
 * validity multiplier for each row, and submits them as one recharge. The customer, service, STB
 * and VC ids come from the host activity's bundle in onCreateView. Each onResume then posts these
 * ids through RechargeAddTask, whose result array becomes jArrList, the data RechargeAdapter
 * draws. Ticking rows fills three index-aligned lists of cpids, prices and validities, and their
 * prices are summed into the total text. The RECHARGE button checks that the ticked validities
 * agree, asks for confirmation and runs ButtonRechargeTask, which posts the selection, shows a
 * dialog for the reply key and then opens RechargeActivity.
 */
package in.melvatec.skynetcableprepaidapp.recharge;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import in.melvatec.skynetcableprepaidapp.R;
import in.melvatec.skynetcableprepaidapp.api.APIUrl;
import in.melvatec.skynetcableprepaidapp.app.App;
import in.melvatec.skynetcableprepaidapp.app.AppSettings;
import in.melvatec.skynetcableprepaidapp.app.Constants;
import in.melvatec.skynetcableprepaidapp.network.HttpClient;
import in.melvatec.skynetcableprepaidapp.network.NetworkConnection;
import in.melvatec.skynetcableprepaidapp.utility.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RechargePAckScreen extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {
    int num = 1;
    /**
     * response keeps the last pack-list reply. rechargeResponse keeps the last recharge reply, so
     * onPostExecute can read its key after doInBackground returns.
     */
    private JSONObject response = new JSONObject(), rechargeResponse = new JSONObject();
    /**
     * jArr receives each freshly loaded array on the worker thread. jArrList is what the adapter
     * shows, and it is pointed at jArr only after a successful load, on the main thread. Both
     * start empty, so the list is blank until the first load succeeds.
     */
    private JSONArray jArr = new JSONArray(), jArrList = new JSONArray(), jArr1 = new JSONArray();
    private String vcid, customerId;
    private String serviceid, stbid;
    private boolean[] checkBoxState = null;
    private HashMap<String, Boolean> checkedForCountry = new HashMap<String, Boolean>();
    /**
     * selectedCpids, selectedPrices and selectedValidities stay index-aligned. Every tick appends
     * to all three, and every untick removes the same index from all three, so entry i of each
     * list describes one ticked pack. All three are cleared together on reload and when the tab is
     * shown.
     */
    private ArrayList<String> selectedCpids = new ArrayList<>();
    /**
     * Prices are kept as the row text at tick time, such as "450.0", and are parsed only when the
     * total is summed.
     */
    private ArrayList<String> selectedPrices = new ArrayList<>();
    /** The validity of each ticked pack when it was ticked, beside its cpid and price. */
    private ArrayList<Integer> selectedValidities = new ArrayList<>();
    public static final String MyPREFERENCES = "MyPrefs";
    public static final String amount = "totalKey";
    private App app;
    /**
     * Validity multiplier that is sent: the one shared by the ticked packs, set when RECHARGE is
     * tapped.
     */
    private static int chosenValidity;
    public static final String date = "dateKey";
    TextView total;
    TextView Rechargebutton;
    ListView listView;
    SharedPreferences sharedPrefs;
    TextView validityText;
    Spinner spinner;
    private NetworkConnection connection;
    SwipeRefreshLayout mSwipeRefreshLayout;
    SharedPreferences.Editor editor;
    private static final String[] validityLabels = new String[]{"30 days","60 days","90 days","120 days","150 days","180 days","210 days",
            "240 days","270 days","310 days","340 days","370 days","410 days","440 days","470 days"};
    private NotificationManager mNotificationManager;
    private ImageLoader imageLoader;
    private RechargeAdapter listAdapter;
    ArrayList<HashMap<String, String>> collection_list = new ArrayList<HashMap<String, String>>();
    ArrayList<String> newhaslist = new ArrayList<String>();
    private static String customerdata;

    public static String getData(){
        return  customerdata;
    }
    /**
     * Creates the objects that the view and the tasks rely on before any view exists: the network
     * checker, a fresh AppSettings on the shared App, and the adapter that onCreateView attaches
     * to the list. jArr is reset, so a load starts from an empty array.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        connection = new NetworkConnection(getActivity());
        app = (App) getActivity().getApplication();
        app.setAppSettings(new AppSettings(getActivity()));
        this.listAdapter = new RechargeAdapter();
        imageLoader = new ImageLoader(getActivity());
        jArr = new JSONArray();
        connection = new NetworkConnection(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = null;
        // Everything from inflation to the click listener sits in one try. If any step throws, the
        // trace is logged and the method returns whatever view was inflated, or null when
        // inflation itself failed.
        try{
        view = inflater.inflate(R.layout.addrecharge_recharge_layout, container, false);
        listView = view.findViewById(R.id.dash_list);
        listView.setAdapter(this.listAdapter);
        TextView service_id = view.findViewById(R.id.addpack_serviceid);
        TextView customer_id = view.findViewById(R.id.addpack_customerid);
        TextView vc_id = view.findViewById(R.id.addpack_vcid);
        TextView stb_id = view.findViewById(R.id.addpack_stbid);
        total = view.findViewById(R.id.addpck_total);
        Rechargebutton = view.findViewById(R.id.addpack_recharge);
        validityText = view.findViewById(R.id.addpack_validity);
        listView.setOnItemClickListener(this);

        // The host must be RechargeTabNewActivity, because the cast throws otherwise. Its bundle
        // carries val1 as the service id, val2 as the customer id, val3 as the STB id and val4 as
        // the VC id. These fields must be set here before onResume sends them in RechargeAddTask.
        Bundle bundle = ((RechargeTabNewActivity) getActivity()).getMyData();

        serviceid = bundle.getString("val1");
        customerId = bundle.getString("val2");
        vcid = bundle.getString("val4");
        stbid = bundle.getString("val3");
        Log.e("myservice", serviceid);
        service_id.setText(serviceid);
        customer_id.setText(customerId);
        vc_id.setText(vcid);
        stb_id.setText(stbid);


        Rechargebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One request carries one validity, so the ticked packs must share it.
                if (new HashSet<>(selectedValidities).size() > 1) {
                    Toast.makeText(getActivity(), "Choose the same validity for every ticked pack", Toast.LENGTH_SHORT).show();
                    return;
                }
                // For example, ticked validities [2, 2] make a set of size 1, so chosenValidity
                // becomes 2. With nothing ticked the list is empty and 1 is used.
                chosenValidity = selectedValidities.isEmpty() ? 1 : selectedValidities.get(0);
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Confirm Pack Recharge...");
                builder.setIcon(R.drawable.ic_receipt_black_24dp);
                builder.setMessage("Are you sure you want to recharge this Pack?");
                // Only YES sends the request. NO just closes the dialog and keeps the ticks and
                // the total.
                builder.setPositiveButton(
                        "YES",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The request body is built from the fragment's fields at send
                                // time (total text, chosenValidity, selectedCpids), not from these constructor
                                // arguments.
                                new ButtonRechargeTask(app.getAppSettings()._lcoid, serviceid, total.getText().toString(), "1", selectedCpids).execute();
                                dialog.cancel();
                            }
                        });

                builder.setNegativeButton(
                        "NO",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                builder.show();
            }
        });}
        catch (Exception e){
            e.printStackTrace();
        }
        return view;
    }


    /**
     * Each resume reloads the pack list when the network is up, and a successful load also clears
     * the current ticks. The request body is built from the app settings' lcoid and the fragment's
     * id fields.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (prepareExecuteAsync()) {
            new RechargePAckScreen.RechargeAddTask(app.getAppSettings()._lcoid, customerId, serviceid, stbid, vcid).execute(app.getAppSettings().__uAgentId, app.getAppSettings().__uDbn);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Returns true only when NetworkConnection reports a connection, and the caller then sends its
     * request. Otherwise it returns false after a toast: "Connection temporarily unavailable"
     * while a connection is still being set up, or "You're offline" when there is none.
     */
    public boolean prepareExecuteAsync() {
        if (!connection.isNetworkConnected()) {
            if (connection.isNetworkConnectingOrConnected()) {
                Toast.makeText(getActivity(), "Connection temporarily unavailable", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), "You're offline", Toast.LENGTH_SHORT).show();
            }
            return false;
        }

        return true;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    private void setResponse(JSONObject resObj) {

        try {
            JSONArray resarr = resObj.getJSONArray("result");
            ArrayList<String> arrlist = new ArrayList<String>();
            for (int index = 0; index < resarr.length(); index++) {
                JSONObject data = resarr.getJSONObject(index);
                arrlist.add(data.getString("amount").toString());
                arrlist.add(data.getString("package").toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets "flag" to the string "true" on each element in place and returns the same array, so
     * each element must be a JSONObject for the cast. A failed put is logged and the loop goes on
     * with the next element.
     */
    private JSONArray addTrueFlag(JSONArray items) {
        int len = items.length();
        for (int i = 0; i < len; i++) {
            try {
                Log.d("response", " " + items.get(i));
                ((JSONObject) items.get(i)).put("flag", "true");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return items;
    }

    /**
     * Works like addTrueFlag but writes "false". RechargeAddTask runs it on every loaded array, so
     * getView draws each fresh row unticked.
     */
    private JSONArray addFalseFlag(JSONArray items) {
        int len = items.length();
        for (int i = 0; i < len; i++) {
            try {
                Log.d("response", " " + items.get(i));
                ((JSONObject) items.get(i)).put("flag", "false");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return items;
    }

    /**
     * Sums the list by parsing each string as a float. An empty list gives 0.0, and a string that
     * is not a number throws NumberFormatException. For example, ["150.0", "450.0"] gives 600.0,
     * which callers write into the total text through toString.
     */
    public Float getprice(ArrayList<String> list) {
        Float total = 0.0f;
        for (int i = 0; i < list.size(); i++) {
            total = total + Float.parseFloat(list.get(i));
        }
        return total;
    }

    /**
     * Draws one row per entry of jArrList. Row state lives on the JSON entries, "flag" for the
     * tick and "validity" for the spinner, rather than on the views, so rebuilt rows show the same
     * choices.
     */
    public class RechargeAdapter extends BaseAdapter {
        int v;

        @Override
        public int getCount() {
            // Read at each layout, so replacing jArrList and calling notifyDataSetChanged is
            // enough to show a new list.
            return jArrList.length();
        }

        @Override
        public Object getItem(int position) {
            // Returns the entry at position, or the position itself as an Integer if the entry
            // cannot be read.
            try {
                return jArrList.get(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return position;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not used, so each row gets
            // fresh listeners bound to its own position.
            View cellLayout = getLayoutInflater().inflate(R.layout.addrechrge_new_recharge_screen, parent, false);
            final CheckBox checkBox = cellLayout.findViewById(R.id.stb_check);
            final TextView pack = cellLayout.findViewById(R.id.addpack_pack);
            final TextView tvprice = cellLayout.findViewById(R.id.addpack_price);
            final TextView cpid = cellLayout.findViewById(R.id.addpack_cpid);
            final TextView tvfrom = cellLayout.findViewById(R.id.rec_from);
            final TextView tvto = cellLayout.findViewById(R.id.rec_to);
            final Spinner spinner = cellLayout.findViewById(R.id.addrecharge_validity);
            // Row price = pack amount × (selected index + 1), whatever the spinner labels say. For
            // example, amount 150 at index 2 shows 450.0. The choice is kept on the row's entry, so
            // a rebuilt row comes back with it when the listener fires for the initial selection.
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int posinner, long id) {
                    try {
                        Float  price = Float.parseFloat(jArrList.getJSONObject(position).getString("amount"));
                        int days = posinner+1;
                        tvprice.setText((price * days)+ "");
                        jArrList.getJSONObject(position).put("validity", days);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            // The tick state is restored here and at the flag check below before the change
            // listener is attached. Because of that order, neither setChecked call adds to the
            // selected lists.
            checkBox.setChecked(false);
            Log.d("position", "posiontag" + cellLayout);

            try {
                if (jArrList.getJSONObject(position).getString("flag").equalsIgnoreCase("true")) {
                    checkBox.setChecked(true);
                }
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        try {
                            // A tick records the cpid, the price shown on the row and its validity
                            // at that moment. Changing the row's validity afterwards does not
                            // change the total until the row is unticked and ticked again.
                            if (isChecked) {
                                checkBox.setChecked(true);
                                jArrList.getJSONObject(position).remove("flag");
                                jArrList.getJSONObject(position).put("flag", "true");
                                selectedCpids.add(jArrList.getJSONObject(position).getString("cpid"));
                                selectedPrices.add(tvprice.getText().toString());
                                selectedValidities.add(jArrList.getJSONObject(position).optInt("validity", 1));
                                total.setText(getprice(selectedPrices).toString());
                                Log.d("totalamount", "" + selectedPrices);
                                Log.d("arraylistadded", " " + selectedCpids);
                            }

                            //for uncheck
                            else {
                                jArrList.getJSONObject(position).remove("flag");
                                jArrList.getJSONObject(position).put("flag", "false");
                                // The price and validity recorded with the cpid go with it, even
                                // when the row's price text has changed since the tick.
                                int ticked = selectedCpids.indexOf(jArrList.getJSONObject(position).getString("cpid"));
                                // indexOf returns -1 when the cpid was not recorded; nothing is
                                // removed then and only the total is recomputed. For example, with
                                // prices ["150.0", "450.0"], unticking the second pack removes
                                // index 1 and the total falls to 150.0.
                                if (ticked >= 0) {
                                    selectedCpids.remove(ticked);
                                    selectedPrices.remove(ticked);
                                    selectedValidities.remove(ticked);
                                }
                                total.setText(getprice(selectedPrices).toString());
                                Log.d("arraylistremove", " " + selectedCpids);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

                // Row text comes from the entry's package, amount, cpid, startdate and enddate. A
                // missing key throws JSONException, which is logged and leaves the rest of the row
                // unfilled, although the tick listener is already attached.
                pack.setText(jArrList.getJSONObject(position).getString("package"));
                spinner.setAdapter(new ArrayAdapter(getContext(), android.R.layout.simple_spinner_item,
                        getResources().getStringArray(R.array.validity_arrays)));
                // A stored validity v maps to spinner index v - 1. With no stored validity the
                // default 1 selects index 0, so the price stays the plain amount. For example,
                // validity 3 selects index 2.
                spinner.setSelection(jArrList.getJSONObject(position).optInt("validity", 1) - 1);
                // The plain amount is written first, and the spinner listener, firing for the
                // initial selection, then replaces it with amount × (index + 1).
                tvprice.setText(jArrList.getJSONObject(position).getString("amount"));
                cpid.setText(jArrList.getJSONObject(position).getString("cpid"));
                tvfrom.setText(jArrList.getJSONObject(position).getString("startdate"));
                tvto.setText(jArrList.getJSONObject(position).getString("enddate"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return cellLayout;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }


    /**
     * When this tab becomes visible, the ticked packs and their prices are cleared and the fragment
     * is detached and reattached. That rebuilds the view through onCreateView and runs onResume
     * again, which reloads the packs.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // getFragmentManager is null while the fragment is not attached, so a hint that arrives
        // before the fragment is added starts no transaction.
        if (isVisibleToUser && getFragmentManager() != null) {
            selectedPrices.clear();
            selectedCpids.clear();
            selectedValidities.clear();
            // Detach and attach in one transaction rebuild nothing since fragment 1.3.
            getFragmentManager().beginTransaction().detach(this).commit();
            getFragmentManager().beginTransaction().attach(this).commit();
        }

    }

    /**
     * Sends the ticked selection as one recharge request and reports the server's reply key. Its
     * progress dialog is built from getActivity when the task is constructed, so it must be
     * created while the fragment has an activity.
     */
    private class ButtonRechargeTask extends AsyncTask<String, Void, Boolean> {

        private String Lcoid;
        private String Customerid;
        private String Validity;
        private ArrayList<String> Cpid;
        private String Serviceid;
        private ProgressDialog mDialog = new ProgressDialog(getActivity());
        private String error_msg = "Server error!";

        public ButtonRechargeTask(String Lcoid, String Serviceid, String Customerid, String Validity, ArrayList<String> Cpid) {
            this.Lcoid = Lcoid;
            this.Serviceid = Serviceid;
            this.Customerid = Customerid;
            this.Validity = Validity;
            this.Cpid = Cpid;
        }

        @Override
        protected void onPreExecute() {
            mDialog.setMessage("Please wait...");
            mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mDialog.setIndeterminate(true);
            mDialog.setCancelable(false);
            mDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                JSONObject object = new JSONObject();
                Log.d("LCO_IDREC", app.getAppSettings()._lcoid);
                object.put("lcoId", Lcoid);
                object.put("service_id", serviceid);
                object.put("paycost", total.getText().toString());
                object.put("validity", chosenValidity);
                object.put("cpid", new JSONArray(selectedCpids));
                Log.e("Send:", object.toString());
                rechargeResponse = HttpClient.SendHttpPost(APIUrl.RechargePack.getURL(), object);
                Log.d("custrest", "cust1" + String.valueOf(rechargeResponse));
                // True only when a reply came back with key 1. Any other key is handled by
                // onPostExecute's key checks, and a reply without a key throws JSONException, so
                // the method returns false.
                return (rechargeResponse != null && rechargeResponse.getInt("key") == 1);
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
                mDialog.dismiss();
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            mDialog.dismiss();

            try {
                if (result) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setIcon(R.drawable.ic_check_circle_black_24dp);
                    builder.setTitle(Html.fromHtml("<font color='#269700'>Pack recharge successfully</font>"));
                    builder.show();
                    final Handler handler = new Handler();
                    // Waits 3000 ms (3 s) so the result dialog can be read, then opens
                    // RechargeActivity unless the user has left the screen. Every handled outcome
                    // below does the same.
                    handler.postDelayed(new Runnable(){
                        public void run(){
                            if (!isAdded()) return;
                            Intent i = new Intent(getContext(), RechargeActivity.class);
                            startActivity(i);
                        }}, 3000);

                } else {
                    // rechargeResponse is read again here, so a null reply throws
                    // NullPointerException into the catch below.
                    if (rechargeResponse.getInt("key") ==0) {

                        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setIcon(R.drawable.ic_highlight_off_black_24dp);
                        builder.setTitle(Html.fromHtml("<font color='#FF0000'>Pack recharge has been failed</font>"));
                        builder.show();
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable(){
                            public void run(){
                                if (!isAdded()) return;
                                Intent i = new Intent(getContext(), RechargeActivity.class);
                                startActivity(i);
                            }}, 3000);

                    } else if (rechargeResponse.getInt("key") == 2) {

                        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(Html.fromHtml("<font color='#FF4500'>You do not have sufficient balance</font>"));
                        builder.setIcon(R.drawable.ic_highlight_off_black_24dp);
                        builder.show();
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable(){
                            public void run(){
                                if (!isAdded()) return;
                                Intent i = new Intent(getContext(), RechargeActivity.class);
                                startActivity(i);
                            }}, 3000);

                    }

                    else if (rechargeResponse.getInt("key") == 3) {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(Html.fromHtml("<font color='#FF4500'>Base Pack already exist, Deactivate Base Pack first!</font>"));
                        builder.setIcon(R.drawable.ic_highlight_off_black_24dp);
                        builder.show();
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable(){
                            public void run(){
                                if (!isAdded()) return;
                                Intent i = new Intent(getContext(), RechargeActivity.class);
                                startActivity(i);
                            }}, 3000);

                    } else if (rechargeResponse.getInt("key") == 4) {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(Html.fromHtml("<font color='#FF4500'>Your Pack expiry date is more than Base pack expiry date!</font>"));
                        builder.setIcon(R.drawable.ic_highlight_off_black_24dp);
                        builder.show();

                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable(){
                            public void run(){
                                if (!isAdded()) return;
                                Intent i = new Intent(getContext(), RechargeActivity.class);
                                startActivity(i);
                            }}, 3000);

                    } else if (rechargeResponse.getInt("key") == 5) {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(Html.fromHtml("<font color='#FF4500'>Please activate Base Pack first!</font>"));
                        builder.setIcon(R.drawable.ic_highlight_off_black_24dp);
                        builder.show();

                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable(){
                            public void run(){
                                if (!isAdded()) return;
                                Intent i = new Intent(getContext(), RechargeActivity.class);
                                startActivity(i);
                            }}, 3000);

                    }
                }
            } catch (JSONException | NullPointerException e) {
                // No reply at all, or one without a key.
                e.printStackTrace();
                Toast.makeText(getContext(), "You're offline", Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Loads the packs for the current customer, service, STB and VC ids and, on success, swaps
     * them into the list. onResume starts it only after the network check passes.
     */
    public class RechargeAddTask extends AsyncTask<String, Void, Boolean> {

        /**
         * Built with getContext when the task is constructed, so the task must be created while
         * the fragment is attached.
         */
        public ProgressDialog mDialog = new ProgressDialog(getContext());
        private String error_msg = "Server error!";
        private String Lcoid;
        private String Customerid;
        private String Serviceid;
        private String Stbid;
        private String Vcid;
        private String uDbn;

        public RechargeAddTask(String Lcoid, String Customerid, String Serviceid, String Stbid, String Vcid) {
            this.Lcoid = Lcoid;
            this.Customerid = Customerid;
            this.Serviceid = Serviceid;
            this.Stbid = Stbid;
            this.Vcid = Vcid;
        }

        @Override
        protected void onPreExecute() {
            mDialog.setMessage("Please wait...");
            mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mDialog.setIndeterminate(true);
            mDialog.setCancelable(false);
            mDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                JSONObject object = new JSONObject();
                Log.d("LCO_IDREC", app.getAppSettings()._lcoid);
                getActivity().getSharedPreferences(Constants.APP_SETTINGS_KEY.APP_SETTINGS.name(), getActivity().MODE_PRIVATE);
                // lcoId comes from the app settings, and the ids come from the fragment's fields
                // rather than the constructor copies.
                object.put("lcoId", app.getAppSettings()._lcoid);
                object.put("customer_id", customerId);
                object.put("service_id", serviceid);
                object.put("stb_id", stbid);
                object.put("vc_id", vcid);
                Log.e("Send:", object.toString());
                // A null reply makes the next line throw NullPointerException, and a reply without
                // "result" throws JSONException. Both end with a false result.
                response = HttpClient.SendHttpPost(APIUrl.STBRecharge.getURL(), object);
                jArr = response.getJSONArray("result");
                // Flags are set in place on jArr, so the array the adapter receives already marks
                // every row unticked.
                addFalseFlag(jArr);
                Log.d("paidpaid", "paidpaid");
                // getJSONArray throws instead of returning null, so reaching this line returns
                // true.
                return jArr != null;
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
                mDialog.dismiss();
            }
            return false;

        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The progress dialog is closed 3000 ms after onPostExecute runs, not at once, and
            // only if it is still showing.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mDialog.isShowing())
                        mDialog.dismiss();
                }
            }, 3000);
            if (result) {
                // The adapter's data is replaced only on success. Any failure, including a server
                // or parsing error, shows the "You're offline" toast and keeps the previous list.
                // Every reloaded row is unticked, so nothing stays selected from before.
                jArrList = jArr;
                selectedCpids.clear();
                selectedPrices.clear();
                selectedValidities.clear();
                // With the lists empty, getprice returns 0.0, so the total text resets to "0.0".
                total.setText(getprice(selectedPrices).toString());
                Log.d("prepaidneha", "prepaidneha");
                // notifyDataSetChanged makes the list call getCount and getView again over the new
                // jArrList.
                listAdapter.notifyDataSetChanged();
            } else {
                Toast.makeText(getContext(), "You're offline", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
