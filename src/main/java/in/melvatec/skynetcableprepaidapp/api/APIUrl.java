package in.melvatec.skynetcableprepaidapp.api;

/**
 * Each constant holds an endpoint path; getURL joins it to BASE_URL, so LOGIN resolves to BASE_URL
 * followed by "login". The system property lcoapi.url, when set, replaces the default base.
 */
public enum APIUrl {

    LOGIN("login"),
    RechargeList("customerlist"),
    DashBoard("dashboard"),
    RechargeDetail("customerpacklist"),
    MAKERecharge("packrechargeform"),
    GETVALIDITY("getpayvalidity"),
    RECHARGEButton("rechargeservice"),
    CANCELButton("cancelmultipack"),
    ActiveSTB("activeSTB"),
    deactiveSTB("deactiveSTB"),
    instockSTB("instockSTB"),
    CancelList("cancelpacklist"),
    Profile("customerprofile"),
    StbReset("resetstb"),
    CrdeitList("creditlist"),
    DebitList("debitlist"),
    CreateComplain("createcomplain"),
    StatusComplain("customercomplain"),
    UPLOAD_IMAGE("customerdocument"),
    Document("syncsubscriberdoc"),
    Refund("refund"),
    STBScreen("customerstb"),
    HistoryScreen("customerhistory"),
    reciptlist("customerreceiptlist"),
    recieptButton("customerreceipt"),
    STBRecharge("stbpacklist"),
    STBPACKLIST("addstbpacklist"),
    AddPACKLIST("addpackstb"),
    RechargePack("rechargePack"),
    ExpiryListToday("todayExpList"),
    ExpiryListFive("fivedayExpList"),
    ExpiryListThree("threedayExpList");

    public String BASE_URL = System.getProperty("lcoapi.url", "https://lco-portal.example/lcoapi/");
    public String mURL;

    /**
     * Runs once per constant when the enum loads. The BASE_URL initializer runs before this body,
     * so the base is already set when mURL is built.
     */
    APIUrl(String path) {
        mURL = BASE_URL + "" + path;
    }

    public String getURL() {
        return mURL;
    }
}
