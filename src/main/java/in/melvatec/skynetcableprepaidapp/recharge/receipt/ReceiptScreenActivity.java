/*
 * Shows the receipt for one customer payment. onCreate reads the customer, service, pack and
 * payment ids from the launching intent, binds the receipt's text views, and attaches the pack
 * list adapter and a download button. Each onResume checks connectivity and, if connected, runs
 * RechargeButtonTask. That task posts the lco id, customer id and payment id to the receipt
 * endpoint, keeps the JSON reply in response and its "packs" array in fetchedPacks. On the UI
 * thread it then swaps the array into packs, refreshes the list and fills the header and tax views
 * through SetData. The download button asks for confirmation, then hands a receipt URL to the
 * system download manager.
 */
package in.melvatec.skynetcableprepaidapp.recharge.receipt;

import android.app.DownloadManager;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import in.melvatec.skynetcableprepaidapp.R;
import in.melvatec.skynetcableprepaidapp.api.APIUrl;
import in.melvatec.skynetcableprepaidapp.app.App;
import in.melvatec.skynetcableprepaidapp.app.AppSettings;
import in.melvatec.skynetcableprepaidapp.network.HttpClient;
import in.melvatec.skynetcableprepaidapp.network.NetworkConnection;
import in.melvatec.skynetcableprepaidapp.utility.ImageLoader;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the intent ids and the last server reply in fields that both the UI thread and
 * RechargeButtonTask's background thread use.
 */
public class ReceiptScreenActivity extends AppCompatActivity {
    int num = 1;
    private boolean userIsInteracting;

    public static final String date = "dateKey";
    public static final String amount = "totalKey";
    private App app;
    private NetworkConnection connection;
    private ImageLoader imageLoader;

    /**
     * Array the adapter reads. It is only replaced as a whole, in onPostExecute, and never edited
     * in place.
     */
    private JSONArray packs = new JSONArray();
    /**
     * Written on the background thread in doInBackground and copied into packs only on the UI
     * thread, so the adapter never sees a fetch that is still running.
     */
    private JSONArray fetchedPacks = new JSONArray();
    private RechargeAdapter adapter;

    private String customer;
    private String service_id;
    private String pack_id;
    private String payment;
    /**
     * Starts as an empty object. It is replaced by the reply of each post in doInBackground and
     * read by SetData after the task ends.
     */
    private JSONObject response = new JSONObject();
    private JSONObject response1 = new JSONObject();
    private JSONObject response2 = new JSONObject();
    private String responseStr = "";
    private String jsonResponseText;

    private Spinner validitySpinner;
    private TextView tvsubtotal, tvamount, tvtotal;
    private TextView tvmobile;
    private TextView tvlconum,tvarea, tvstate, tvcompany, tvpincode, tvstb, tvvc, tvcity, tvlane, tvsubarea, tvcanid, tvname, tvlastname, tvdate, tvigst, tvcgst, tvsgst;
    private TextView tvgstno, tvwing, tvsubflat, tvsociety, tvpackname, tvsubwing, tvsubsubarea, tvgender, tvdob, tvsubsociety, tvfloor, tvsubfloor, tvbuilding, tvsubbuilding, tvresident, tvflat, tvlandline, tvemail, tvvalid;
    private  TextView tvsno,tvfirstname,tvproperty,tvsubpincode,tvlcoarea,tvsublane;
    private TextView tvsubstate,tvsubcity;

    private NotificationManager mNotificationManager;

    String result;
    ArrayList<String> CountryName;
    private String temp;


    private static int pos;
    ListView listView;
    JSONArray jsonarray;
    ArrayList<HashMap<String, String>> collection_list = new ArrayList<HashMap<String, String>>();


    int check = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.receipt_receipt_screen_layout);



        connection = new NetworkConnection(this);
        app = (App) getApplication();
        // Installs fresh AppSettings on the shared App before this activity reads _lcoid,
        // __uAgentId or __uDbn from it.
        app.setAppSettings(new AppSettings(this));
        imageLoader = new ImageLoader(this);


        fetchedPacks = new JSONArray();
        adapter = new RechargeAdapter();
        CountryName = new ArrayList<String>();

        connection = new NetworkConnection(this);
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // getString returns null for an absent key. customer and payment are later sent in the
        // post and placed in the download URL.
        customer = getIntent().getExtras().getString("customer_id");
        service_id = getIntent().getExtras().getString("service_id");
        pack_id = getIntent().getExtras().getString("pack_id");
        payment = getIntent().getExtras().getString("payment_id");
        tvcanid = this.findViewById(R.id.reci_canid);
        tvcompany = this.findViewById(R.id.reci_company);
        tvsno = this.findViewById(R.id.reci_sno);
        tvdate = this.findViewById(R.id.reci_date);
        tvgstno=this.findViewById(R.id.reci_gstno);
        tvcanid = this.findViewById(R.id.reci_canid);
        tvname = this.findViewById(R.id.reci_customername);
        tvlastname = this.findViewById(R.id.reci_customerlastname);
        tvsubarea = this.findViewById(R.id.reci_subarea);
        tvlane = this.findViewById(R.id.reci_lane);
        tvarea = this.findViewById(R.id.reci_area);
        tvlcoarea = this.findViewById(R.id.recisub_area);
        tvsubsubarea = this.findViewById(R.id.recisub_subarea);
        tvstate = this.findViewById(R.id.reci_state);
        tvcity = this.findViewById(R.id.reci_city);
        tvpincode = this.findViewById(R.id.reci_pincode);
        tvsubpincode = this.findViewById(R.id.recisub_pincode);
        tvvc = this.findViewById(R.id.reci_vc);
        tvsubcity = this.findViewById(R.id.recisub_city);
        tvsublane = this.findViewById(R.id.recisub_lane);
        tvsubstate = this.findViewById(R.id.recisub_state);
        tvstb = this.findViewById(R.id.reci_stb);
        tvsubtotal = this.findViewById(R.id.reci_subtotal);
        tvtotal = this.findViewById(R.id.reci_total);
        tvcgst = this.findViewById(R.id.reci_cgst);
        tvigst = this.findViewById(R.id.reci_igst);
        tvsgst = this.findViewById(R.id.reci_sgst);
        tvmobile = this.findViewById(R.id.reci_mobileno);
        tvlconum = this.findViewById(R.id.recilco_number);
        tvemail = this.findViewById(R.id.reci_email);

        ListView listView = this.findViewById(R.id.pack_list);
        ImageView ivDownload= this.findViewById(R.id.imagebutton);
        // The download goes through a YES/NO dialog. Only YES calls startDownload, and both
        // buttons close the dialog.
        ivDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertDialog.Builder alert = new AlertDialog.Builder(ReceiptScreenActivity.this);
                alert.setTitle("Download Payment Receipt...");
                alert.setIcon(R.drawable.ic_receipt_black_24dp);
                alert.setMessage("Are you sure you want to download Receipt");
                alert.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        try {
                            // A MalformedURLException is only printed, so a bad URL leaves no
                            // download queued and shows the user no message.
                            startDownload(app.getAppSettings()._lcoid,customer,payment);
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }

                        dialogInterface.cancel();
                    }
                });
                alert.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                });
                alert.show();
            }
        });

        // The adapter is attached while packs is still empty; rows appear once the task started in
        // onResume finishes.
        listView.setAdapter(adapter);
    }

    // Queues a system download of the receipt; the URL is built from the activity's own fields.
    public void startDownload(String lcoId, String customerId, String paymentId) throws MalformedURLException {
        // The path is the lco id, customer id and payment id joined by slashes.
        URL url = new URL("https://portal.example/lcoapi/exportcustomerreceipt/"+app.getAppSettings()._lcoid +"/"+ customer+"/"+payment);
        Log.e("paymentsending", "paymentsending" + url );



        DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(url.toString());
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle("Payment Receipt");
        request.setDescription("Downloading");
        // The system notification stays visible while the file downloads and after it completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // enqueue returns at once; the system download service fetches the file, not this
        // activity.
        downloadManager.enqueue(request);

    }



    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Sizes the list so every row shows without scrolling. measure(0, 0) measures with unspecified
     * specs, and the measured height is taken as one row's height. Example: 3 rows measured at 80
     * px with a 2 px divider give 80*3 + 2*(3-1) = 244 px.
     */
    public static void expandListViewHeight(ListView listView) {
        RechargeAdapter adapter  = ((RechargeAdapter)listView.getAdapter());
        if (adapter == null) {
            return;
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        listView.measure(0, 0);
        params.height = listView.getMeasuredHeight() * adapter.getCount() + (listView.getDividerHeight() * (adapter.getCount() - 1));
        listView.setLayoutParams(params);

    }
    /**
     * Fills the receipt from the reply's profile, lcopro and tax objects plus the top-level
     * subtotal and total. Everything sits in one try, so the first missing key stops the filling
     * there, and views not yet reached keep their previous text.
     */
    public void SetData(JSONObject obj) {
        try {
            this.tvcompany.setText(obj.getJSONObject("profile").getString("companyName"));
            this.tvdate.setText("Date - "+obj.getJSONObject("profile").getString("paiddate"));
            this.tvarea.setText(obj.getJSONObject("profile").getString("area"));
            this.tvstate.setText(obj.getJSONObject("profile").getString("state"));
            // The leading " - " lets the pincode read after the city; a pincode 560001 shows as "
            // - 560001".
            this.tvpincode.setText(" - " + obj.getJSONObject("profile").getString("pincode"));
            this.tvstb.setText("STB : " + obj.getJSONObject("profile").getString("stb_id"));
            this.tvvc.setText("VC  : " + obj.getJSONObject("profile").getString("vc_id"));
            this.tvcity.setText(obj.getJSONObject("profile").getString("city"));
            this.tvcanid.setText("CAN ID : " + obj.getJSONObject("profile").getString("canid"));
            this.tvlane.setText(obj.getJSONObject("profile").getString("lane"));
            this.tvsubarea.setText("Address : "+obj.getJSONObject("profile").getString("subarea"));
            this.tvmobile.setText("Mobile : "+obj.getJSONObject("profile").getString("mobileNo"));
            this.tvname.setText("Name : "+obj.getJSONObject("lcopro").getString("firstName"));
            this.tvlastname.setText(obj.getJSONObject("lcopro").getString("lastName"));
            this.tvlcoarea.setText(obj.getJSONObject("lcopro").getString("area"));
            this.tvsubsubarea.setText("Address : " + obj.getJSONObject("lcopro").getString("subarea"));
            this.tvgstno.setText("GST No - " + obj.getJSONObject("lcopro").getString("gstno"));
            tvsubcity.setText(obj.getJSONObject("lcopro").getString("city"));
            tvsubstate.setText(obj.getJSONObject("lcopro").getString("state"));
            this.tvsublane.setText(obj.getJSONObject("lcopro").getString("lane"));
            this.tvsubpincode.setText(" - " +obj.getJSONObject("lcopro").getString("pincode"));
            this.tvlconum.setText("Support - " +obj.getJSONObject("lcopro").getString("mobileNo"));
            this.tvemail.setText("emailid - "+obj.getJSONObject("lcopro").getString("emailID"));
            // Tax amounts are the server's strings with an "Rs " prefix. No arithmetic is done
            // here, so the shown totals are whatever the reply holds.
            this.tvigst.setText("Rs " + obj.getJSONObject("tax").getString("igstamt"));
            this.tvsgst.setText("Rs " + obj.getJSONObject("tax").getString("sgstamt"));
            this.tvcgst.setText("Rs " + obj.getJSONObject("tax").getString("cgstamt"));
            this.tvsubtotal.setText("Rs " + obj.getString("subtotal"));

            this.tvtotal.setText("Rs " + obj.getString("total"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the screen fetches and redraws the receipt again.
        // When there is no connection, only a toast appears.
        if (prepareExecuteAsync()) {
            // The task receives these two settings as arguments, while the post body is built from
            // the lco id and the customer and payment fields.
            new RechargeButtonTask().execute(new String[]{this.app.getAppSettings().__uAgentId, this.app.getAppSettings().__uDbn});
        }
    }

    /**
     * Returns true only when the network is fully connected. Otherwise it shows one of two toasts,
     * telling a link that is still coming up apart from no network, and returns false.
     */
    private boolean prepareExecuteAsync() {
        if (this.connection.isNetworkConnected()) {
            return true;
        }
        if (this.connection.isNetworkConnectingOrConnected()) {
            Toast.makeText(this, "Connection temporarily unavailable",     Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "You're offline",     Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    /**
     * Reads packs, which stays empty until a fetch succeeds, so the list shows no rows at
     * first.
     */
    private class RechargeAdapter extends BaseAdapter {
        private RechargeAdapter() {
        }

        /**
         * The row count follows the length of packs, so swapping packs and then calling
         * notifyDataSetChanged changes how many rows are drawn.
         */
        public int getCount() {
            return ReceiptScreenActivity.this.packs.length();
        }

        /**
         * If packs.get throws, for example for an index past the end, the position is returned as
         * an Integer in place of the row.
         */
        public Object getItem(int position) {
            try {
                return ReceiptScreenActivity.this.packs.get(position);
            } catch (JSONException e) {
                e.printStackTrace();
                return Integer.valueOf(position);
            }
        }

        /**
         * Every row reports id 0; hasStableIds is not overridden, so it stays false.
         */
        public long getItemId(int i) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the ListView supplies one; the texts are set again below
            // for this position.
            View view = convertView;
            if (view == null) {
                view = ReceiptScreenActivity.this.getLayoutInflater().inflate(R.layout.packlist_layout, parent, false);
            }

            TextView txtPack = view.findViewById(R.id.reci_subscriberpackname);
            TextView txtValidity = view.findViewById(R.id.reci_valid);
            TextView txtPrice = view.findViewById(R.id.reci_amount);
            final TextView txtSerialNo = view.findViewById(R.id.srno);

            Log.d("position", "posiontag" + view);

            try {


                // Each row reads package, validity and cprice from the pack at this position. For
                // example, validity 30 and cprice 250 show as "30 days" and "Rs.250". If reading
                // fails, the error is printed and the row keeps the text it already had.
                txtPack.setText(ReceiptScreenActivity.this.packs.getJSONObject(position).getString("package"));
                txtValidity.setText(ReceiptScreenActivity.this.packs.getJSONObject(position).getString("validity") + " days");
                txtPrice.setText("Rs." + ReceiptScreenActivity.this.packs.getJSONObject(position).getString("cprice"));

            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }
    }


    /**
     * Fetches the receipt in three phases: onPreExecute shows a blocking spinner, doInBackground
     * does the network call and parsing, and onPostExecute updates the UI.
     */
    private class RechargeButtonTask extends AsyncTask<String, Void, Boolean> {
        private String uDbn;
        private String error_msg = "Server error!";
        /**
         * The dialog is created when the task is constructed, which happens on the UI thread in
         * onResume.
         */
        private ProgressDialog mDialog = new ProgressDialog(ReceiptScreenActivity.this);

        protected void onPreExecute() {
            this.mDialog.setMessage("Please wait...");
            this.mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            this.mDialog.setIndeterminate(true);
            // Not cancelable, so the user cannot close it while the post runs; only the task's own
            // dismiss calls close it.
            this.mDialog.setCancelable(false);
            this.mDialog.show();
        }

        protected Boolean doInBackground(String... args) {
            try {
                JSONObject obj = new JSONObject();

                Log.d("LCO_IDREC", ReceiptScreenActivity.this.app.getAppSettings()._lcoid);
                // The body is {lcoid, customer_id, payment_id}; service_id and pack_id from the
                // intent are not sent.
                obj.put("lcoid", ReceiptScreenActivity.this.app.getAppSettings()._lcoid);
                obj.put("customer_id", ReceiptScreenActivity.this.customer);
                obj.put("payment_id", ReceiptScreenActivity.this.payment);

                Log.e("Send:", obj.toString());


                // The reply replaces the shared response field even if it turns out to lack packs,
                // so SetData later shows whatever profile data it does have.
                ReceiptScreenActivity.this.response = HttpClient.SendHttpPost(APIUrl.recieptButton.getURL(), obj);

                // getJSONArray throws when "packs" is missing or not an array, so reaching the
                // next line means fetchedPacks is non-null; the result is true exactly when the reply has
                // a "packs" array.
                ReceiptScreenActivity.this.fetchedPacks = ReceiptScreenActivity.this.response.getJSONArray("packs");
                if (ReceiptScreenActivity.this.fetchedPacks != null) {
                    Log.d("custrest", "cust1" + ReceiptScreenActivity.this.response);
                }
                Log.d("paidpaid", "paidpaid");

                return Boolean.valueOf(ReceiptScreenActivity.this.fetchedPacks != null);
            } catch (JSONException e) {
                e.printStackTrace();
                // On failure the dialog is dismissed here; onPostExecute still runs afterwards and
                // dismisses it again.
                this.mDialog.dismiss();
            } catch (NullPointerException e) {
                e.printStackTrace();
                this.mDialog.dismiss();
            }
            // Either caught exception yields false, which onPostExecute reports with the offline
            // toast.
            return Boolean.valueOf(false);
        }

        protected void onPostExecute(Boolean result) {
            this.mDialog.dismiss();
            if (result.booleanValue()) {
                // The adapter reads packs, so the new array must be swapped in before
                // notifyDataSetChanged or the list would redraw the old rows.
                ReceiptScreenActivity.this.packs = ReceiptScreenActivity.this.fetchedPacks;
                Log.d("prepaidlist", "prepaidlist");
                ReceiptScreenActivity.this.adapter.notifyDataSetChanged();
            } else {
                // Any failure, including a reply with no packs array, shows the same offline
                // message; packs and the list keep their earlier contents.
                Toast.makeText(ReceiptScreenActivity.this.getApplicationContext(), "You're offline",     Toast.LENGTH_SHORT).show();
            }
            // Runs after success and failure alike, so the header views are filled from whatever
            // response holds after the post.
            ReceiptScreenActivity.this.SetData(ReceiptScreenActivity.this.response);
        }
    }
}
