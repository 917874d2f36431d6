/*
 * Loads one customer's profile from the server and fills twenty TextViews with it. onCreate reads
 * the customer id from the launching intent and looks up each view. Each onResume checks
 * connectivity and, if connected, starts a RechargeButtonTask, which posts the id from a
 * background thread and stores the reply in response. On the main thread, onPostExecute hands that
 * reply to SetData, which reads the fields from the reply's top level.
 */
package in.melvatec.skynetcableprepaidapp.recharge.profile;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import in.melvatec.skynetcableprepaidapp.R;
import in.melvatec.skynetcableprepaidapp.api.APIUrl;
import in.melvatec.skynetcableprepaidapp.app.App;
import in.melvatec.skynetcableprepaidapp.app.AppSettings;
import in.melvatec.skynetcableprepaidapp.network.HttpClient;
import in.melvatec.skynetcableprepaidapp.network.NetworkConnection;
import in.melvatec.skynetcableprepaidapp.utility.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends AppCompatActivity {

    private App app;
    private NetworkConnection connection;
    private ImageLoader imageLoader;
    private String jsonResponseText;
    private boolean userIsInteracting;
    private String customer, service_id, pack_id;
    ListView listView;
    JSONArray jsonarray;
    private NotificationManager mNotificationManager;
    private String temp;
    private TextView tvcanid;
    private TextView tvfirstname;
    private TextView tvlastname;
    private TextView tvcompany;
    private TextView tvdob;
    private TextView tvgender;
    private TextView tvresident;
    private TextView tvproperty;
    private TextView tvpincode;
    private TextView tvmobile;
    private TextView tvlandline;
    private TextView tvfloor;
    private TextView tvflat;
    private TextView tvwing;
    private TextView tvstate;
    private TextView tvsociety;
    private TextView tvemail;
    private TextView tvcity;
    private TextView tvbuilding;
    private TextView tvarea;
    private Spinner validitySpinner;
    String result;
    ArrayList<String> CountryName;
    int num = 1;
    private JSONArray jArrList = new JSONArray();
    private JSONArray jArr = new JSONArray();
    private JSONObject response = new JSONObject(), response1 = new JSONObject(), response2 = new JSONObject();
    private String responseStr = "";
    int check = 0;
    ArrayList<HashMap<String, String>> collection_list = new ArrayList<HashMap<String, String>>();
    public static final String amount = "totalKey";
    public static final String date = "dateKey";
    private static int pos;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_screen_layout);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        connection = new NetworkConnection(this);
        app = (App) getApplication();
        app.setAppSettings(new AppSettings(this));
        imageLoader = new ImageLoader(this);
        jArr = new JSONArray();
        CountryName = new ArrayList<String>();
        connection = new NetworkConnection(this);
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // getExtras() must be non-null, so the opening intent has to carry extras, or onCreate
        // throws NullPointerException; customer is the id RechargeButtonTask posts.
        customer = getIntent().getExtras().getString("customer_id");
        service_id = getIntent().getExtras().getString("service_id");
        pack_id = getIntent().getExtras().getString("pack_id");
        // The views are found here in onCreate, which always runs before onResume, so they are in
        // place by the time a task's onPostExecute calls SetData.
        tvcanid = findViewById(R.id.pro_canid);
        tvfirstname = findViewById(R.id.pro_firstname);
        tvlastname = findViewById(R.id.pro_lastnamename);
        tvcompany = findViewById(R.id.pro_company);
        tvdob = findViewById(R.id.pro_dob);
        tvgender = findViewById(R.id.pro_gender);
        tvarea = findViewById(R.id.pro_area);
        tvflat = findViewById(R.id.pro_flat);
        tvbuilding = findViewById(R.id.pro_building);
        tvcity = findViewById(R.id.pro_city);
        tvemail = findViewById(R.id.pro_email);
        tvfloor = findViewById(R.id.pro_floor);
        tvlandline = findViewById(R.id.pro_landline);
        tvmobile = findViewById(R.id.pro_mobile);
        tvpincode = findViewById(R.id.pro_pincode);
        tvproperty = findViewById(R.id.pro_property);
        tvresident = findViewById(R.id.pro_resident);
        tvsociety = findViewById(R.id.pro_society);
        tvwing = findViewById(R.id.pro_wing);
        tvstate = findViewById(R.id.pro_state);

    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Copies twenty top-level string fields into the views in a fixed order, and the first missing
     * key stops the rest. With no "gender" key, canid, companyName, firstName, lastName and
     * dateofBirth are shown, while gender and every later field keep their previous text.
     */
    public void SetData(JSONObject jobj) {

        try {

            tvcanid.setText(jobj.getString("canid"));
            tvcompany.setText(jobj.getString("companyName"));
            tvfirstname.setText(jobj.getString("firstName"));
            tvlastname.setText(jobj.getString("lastName"));
            tvdob.setText(jobj.getString("dateofBirth"));
            tvgender.setText(jobj.getString("gender"));
            tvresident.setText(jobj.getString("resident"));
            tvproperty.setText(jobj.getString("property"));
            tvpincode.setText(jobj.getString("pincode"));
            tvmobile.setText(jobj.getString("mobileNo"));
            tvlandline.setText(jobj.getString("landlineNo"));
            tvfloor.setText(jobj.getString("floor"));
            tvflat.setText(jobj.getString("officeflatno"));
            tvwing.setText(jobj.getString("wings"));
            tvstate.setText(jobj.getString("statename"));
            tvsociety.setText(jobj.getString("societyName"));
            tvemail.setText(jobj.getString("emailID"));
            tvcity.setText(jobj.getString("cityname"));
            tvbuilding.setText(jobj.getString("buildingName"));
            tvarea.setText(jobj.getString("areaname"));

        } catch (JSONException e) {
            e.printStackTrace();

        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Every return to this screen posts another request and overwrites the views with the new
        // reply. When offline, the views keep the last profile shown.
        if (prepareExecuteAsync()) {
            new RechargeButtonTask().execute(app.getAppSettings().__uAgentId, app.getAppSettings().__uDbn);
        }
    }

    /**
     * Starts a request only when isNetworkConnected is true. A connection reported as still
     * connecting gets the "temporarily unavailable" toast; no connection at all gets "offline".
     * Both cases return false.
     */
    private boolean prepareExecuteAsync() {
        if (connection.isNetworkConnected()) {
            return true;
        } else if (connection.isNetworkConnectingOrConnected()) {
            Toast.makeText(ProfileActivity.this, "Connection temporarily unavailable", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(ProfileActivity.this, "You're offline", Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    /**
     * Posts lcoId and customer_id to the profile endpoint and keeps the whole reply in the
     * activity's response field for SetData.
     */
    private class RechargeButtonTask extends AsyncTask<String, Void, Boolean> {

        private String uDbn;

        private String error_msg = "Server error!";
        /**
         * Built when the task object is created in onResume on the main thread, and bound to this
         * activity's window.
         */
        private ProgressDialog mDialog = new ProgressDialog(ProfileActivity.this);

        @Override
        protected void onPreExecute() {
            this.mDialog.setMessage("Please wait...");
            this.mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            this.mDialog.setIndeterminate(true);
            // Not cancelable, so the user cannot dismiss the spinner and the screen stays blocked
            // until onPostExecute runs.
            this.mDialog.setCancelable(false);
            this.mDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {

                JSONObject request = new JSONObject();


                Log.d("LCO_IDREC", app.getAppSettings()._lcoid);
                // The request body holds only these two keys; the strings passed to execute are
                // not read here.
                request.put("lcoId", app.getAppSettings()._lcoid);
                request.put("customer_id", customer);

                Log.e("Send:", request.toString());

                // The POST blocks on the background thread. The reply is kept in the activity
                // field so that onPostExecute can pass it to SetData.
                response = HttpClient.SendHttpPost(APIUrl.Profile.getURL(), request);

                Log.d("custrest", "cust1" + String.valueOf(response));

                Log.d("paidpaid", "paidpaid");

                // True when a reply came back; SendHttpPost gives null when none did.
                return (response != null);
            } catch (JSONException | NullPointerException e) {
                // Any JSONException or NullPointerException raised while building, logging or
                // sending the request ends the task with false, and response keeps its earlier
                // value.
                e.printStackTrace();
                this.mDialog.dismiss();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Dismissed before the branch so the spinner closes whether or not a reply arrived.
            this.mDialog.dismiss();


            // Without a reply the views keep what they showed and the user is told.
            if (result)
                SetData(response);
            else
                Toast.makeText(ProfileActivity.this, "You're offline", Toast.LENGTH_SHORT).show();
        }
    }
}
