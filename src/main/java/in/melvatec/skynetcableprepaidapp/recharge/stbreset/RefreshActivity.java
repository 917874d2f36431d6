/*
 * Shows the set-top box and viewing card passed in by the caller and, once the user confirms, asks
 * the server to reset that box. onCreate reads the ids from the intent extras, fills two labels
 * and wires the refresh label to a yes/no dialog, whose "YES" button starts RechargenewButtonTask.
 * The task posts lcoid and vc_id to the StbReset endpoint on a background thread and stores the
 * reply in the activity's response field. onPostExecute reads that field's "key" to choose a
 * success, failure or error dialog. After a success the screen opens RechargeActivity six seconds
 * later.
 */
package in.melvatec.skynetcableprepaidapp.recharge.stbreset;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.View;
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
import in.melvatec.skynetcableprepaidapp.recharge.RechargeActivity;
import in.melvatec.skynetcableprepaidapp.utility.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RefreshActivity extends AppCompatActivity {

    public static final String amount = "totalKey";
    public static final String date = "dateKey";
    JSONArray jsonarray;
    ListView listView;

    int num = 1;
    private JSONArray jArrList = new JSONArray();
    private JSONArray jArr = new JSONArray();
    private JSONObject response = new JSONObject();
    private JSONObject response1 = new JSONObject();
    private JSONObject response2 = new JSONObject();

    private NetworkConnection connection;
    private App app;

    ArrayList<String> CountryName;

    private String jsonResponseText;
    private String responseStr = "";
    int check = 0;
    private static int pos;
    ArrayList<HashMap<String, String>> collection_list = new ArrayList<>();
    private String stbid;
    private NotificationManager mNotificationManager;

    private TextView tvcanid, tvcompany, tvfirstname, tvlastname, tvdob, tvgender, tvresident, tvproperty, tvpincode,
            tvmobile, tvlandline, tvfloor, tvflat, tvwing, tvstate, tvsociety, tvemail, tvcity, tvbuilding, tvarea;
    private String customer;
    private ImageLoader imageLoader;
    private String service_id;
    private String vcid;
    private Spinner tvvalidity;
    private boolean userIsInteracting;
    private String temp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.refresh_screen_layout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        connection = new NetworkConnection(this);
        app = (App) getApplication();
        // Gives App a new AppSettings built from this activity; the confirm handler and the task
        // later read _lcoid back through app.getAppSettings().
        app.setAppSettings(new AppSettings(this));


        imageLoader = new ImageLoader(this);

        jArr = new JSONArray();
        CountryName = new ArrayList<>();
        connection = new NetworkConnection(this);
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // getExtras() returns null when the intent carries no extras, so starting this screen
        // without them throws NullPointerException on this line.
        customer = getIntent().getExtras().getString("customer_id");
        service_id = getIntent().getExtras().getString("service_id");
        vcid = getIntent().getExtras().getString("vc_id");
        stbid = getIntent().getExtras().getString("stb_id");

        TextView stbText = findViewById(R.id.rec_stb);
        stbText.setText(stbid);

        TextView vcText = findViewById(R.id.rec_vc);
        vcText.setText(vcid);

        TextView refresh = findViewById(R.id.rec_refresh);

        // Tapping the label only asks for confirmation; the network request is started from the
        // positive button below.
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(RefreshActivity.this);
                builder.setTitle("Confirm Refresh STB...");
                builder.setIcon(R.drawable.ic_receipt_black_24dp);
                builder.setMessage("Are you sure you want to Refresh this STB?");

                builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // A new task object is built for each confirmation because an AsyncTask
                        // instance can be executed only once. Tapping YES again starts another
                        // request.
                        new RefreshActivity.RechargenewButtonTask(
                                app.getAppSettings()._lcoid,vcid)
                                .execute();

                        // Closes the confirm dialog; the task's own progress dialog, shown in
                        // onPreExecute, covers the wait.
                        dialog.cancel();
                    }
                });

                builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                builder.show();

            }


        });


    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Copies customer fields from a JSON object into the text views in the order written. The
     * first missing key throws JSONException, which is caught and printed, so the views after it
     * keep their previous text.
     */
    public void SetData(JSONObject res) {
        try {
            tvcanid.setText(res.getString("canid"));
            tvcompany.setText(res.getString("companyName"));
            tvfirstname.setText(res.getString("firstName"));
            tvlastname.setText(res.getString("lastName"));
            tvdob.setText(res.getString("dateofBirth"));
            tvgender.setText(res.getString("gender"));
            tvresident.setText(res.getString("resident"));
            tvproperty.setText(res.getString("property"));
            tvpincode.setText(res.getString("pincode"));
            tvmobile.setText(res.getString("mobileNo"));
            tvlandline.setText(res.getString("landlineNo"));
            tvfloor.setText(res.getString("floor"));
            tvflat.setText(res.getString("officeflatno"));
            tvwing.setText(res.getString("wings"));
            tvstate.setText(res.getString("statename"));

            tvsociety.setText(res.getString("societyName"));
            tvemail.setText(res.getString("emailID"));
            tvcity.setText(res.getString("cityname"));
            tvbuilding.setText(res.getString("buildingName"));
            tvarea.setText(res.getString("areaname"));


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Returns true only when a connection is up; otherwise it shows a toast saying whether a
     * connection is still being made or the device is offline, and returns false.
     */
    private boolean prepareExecuteAsync() {
        if (connection.isNetworkConnected()) {
            return true;
        }
        if (connection.isNetworkConnectingOrConnected())
            Toast.makeText(this, "Connection temporarily unavailable", Toast.LENGTH_SHORT).show();
        else Toast.makeText(this, "You're offline", Toast.LENGTH_SHORT).show();

        return false;
    }

    /**
     * Runs the reset request; onPreExecute and onPostExecute run on the UI thread and
     * doInBackground runs off it. Failure is split into kinds by reading the shared response field
     * again after the request.
     */
    public class RechargenewButtonTask extends AsyncTask<String, Void, Boolean> {
        private String error_msg = "Server error!";
        private ProgressDialog mDialog = new ProgressDialog(RefreshActivity.this);
        private String Lcoid, Vcid, uDbn;

        public RechargenewButtonTask(String Lcoid ,String vcId)
        {
            this.Lcoid = Lcoid;
            Vcid = vcId;

        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mDialog.setMessage("Please wait...");
            mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mDialog.setIndeterminate(true);
            // The wait dialog can't be dismissed by the user; it closes only when the request
            // finishes or fails.
            mDialog.setCancelable(false);
            mDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... args) {
            boolean result = false;
            try {
                JSONObject postUser = new JSONObject();
                Log.d("LCO_IDREC", app.getAppSettings()._lcoid);
                postUser.put( "lcoid", app.getAppSettings()._lcoid);
                postUser.put("vc_id", vcid);

                Log.e("Send:", postUser.toString());
                // The reply goes into the activity-level response field so onPostExecute can read
                // its key again. If SendHttpPost returns null, the getInt call below throws
                // NullPointerException, which is caught, and result stays false.
                response = HttpClient.SendHttpPost(APIUrl.StbReset.getURL(), postUser);
                Log.d("custrest", "cust1" + String.valueOf(response));

                Log.d("paidpaid", "paidpaid");

                // Only key 1 counts as success; for example, a reply of {"key":2} leaves result
                // false.
                result = response.getInt("key") == 1;

            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
                mDialog.dismiss();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            mDialog.dismiss();
            try {

                // A false result covers key 0, key 2, any other key, and the exception cases from
                // doInBackground.
                if (result) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(RefreshActivity.this);
                    builder.setIcon(R.drawable.ic_check_circle_black_24dp);
                    builder.setTitle(Html.fromHtml("<font color='#269700'>Refresh STB successfull</font>"));
                    builder.show();

                    // The Handler is created in onPostExecute, which runs on the UI thread, so the
                    // Runnable runs there 6000 ms later. This activity is not finished, so it
                    // stays below RechargeActivity on the back stack.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            Intent intent = new Intent(App.getContext(), RechargeActivity.class);
                            startActivity(intent);
                        }
                    }, 6000);

                } else {


                    // The key is read again from the stored reply. A key other than 0, 1 or 2
                    // shows no dialog at all. A null reply throws NullPointerException here and
                    // ends in the catch below.
                    if (response.getInt("key") == 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(RefreshActivity.this);
                        builder.setIcon(R.drawable.ic_highlight_off_black_24dp);
                        builder.setTitle(Html.fromHtml("<font color='#FF0000'>Refresh STB fail</font>"));
                        builder.show();
                    } else if (response.getInt("key") == 2) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(RefreshActivity.this);
                        builder.setTitle(Html.fromHtml("<font color='#FF4500'>Refresh STB something went wrong</font>"));

                        builder.setIcon(R.drawable.ic_highlight_off_black_24dp);
                        builder.show();
                    }

                }
            } catch (JSONException | NullPointerException e) {
                // No reply at all, or one without a key.
                e.printStackTrace();
                // Both a missing reply and a reply without "key" get the same offline toast.
                Toast.makeText(RefreshActivity.this, "You're offline", Toast.LENGTH_SHORT).show();
            }

        }
    }


}
