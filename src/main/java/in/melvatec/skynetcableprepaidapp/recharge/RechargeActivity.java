/*
 * Shows one customer's service details and acts as a menu of tiles that open related screens.
 * onCreate first reads the identifiers, name and phone number from the launching intent's extras
 * into fields. It then fills the header text views and attaches a click listener to each tile.
 * Each listener builds an intent for its target activity and copies a subset of those fields into
 * it as extras when clicked, so the fields must be set before any tile is clicked. getMyData
 * exposes four of the same fields as a bundle.
 */
package in.melvatec.skynetcableprepaidapp.recharge;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import in.melvatec.skynetcableprepaidapp.R;
import in.melvatec.skynetcableprepaidapp.app.App;
import in.melvatec.skynetcableprepaidapp.app.AppSettings;
import in.melvatec.skynetcableprepaidapp.network.NetworkConnection;
import in.melvatec.skynetcableprepaidapp.recharge.cancel.CancelActivity;
import in.melvatec.skynetcableprepaidapp.recharge.complaints.ComplaintListActivity;
import in.melvatec.skynetcableprepaidapp.recharge.history.HistoryActivity;
import in.melvatec.skynetcableprepaidapp.recharge.kyc.KYCActivity;
import in.melvatec.skynetcableprepaidapp.recharge.profile.ProfileActivity;
import in.melvatec.skynetcableprepaidapp.recharge.receipt.ReceiptActivity;
import in.melvatec.skynetcableprepaidapp.recharge.stbreset.RefreshActivity;
import in.melvatec.skynetcableprepaidapp.utility.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RechargeActivity extends AppCompatActivity {

    private App app;
    private NetworkConnection connection;
    private String temp;
    private String vcid;
    private String serviceid;
    private String stbid;
    private String mobile;
    private String canid;
    private String name;
    private String pack_id;
    private String customer;
    ArrayList<String> CountryName;
    JSONArray jsonarray;
    int num = 1;
    private String serviceId;
    private boolean userIsInteracting;
    ImageView icon;
    private ImageLoader imageLoader;
    private String service_id;
    private JSONArray jArrList = new JSONArray();
    private JSONArray jArr = new JSONArray();
    private JSONObject response = new JSONObject();
    private JSONObject response1 = new JSONObject();
    private JSONObject response2 = new JSONObject();
    private String responseStr = "";
    ListView listView;
    private String customerId;
    private static int pos;
    private NotificationManager mNotificationManager;
    private static String customerdata;

    /**
     * Packs the service id, customer id, set-top-box id and vc id under the positional keys val1
     * to val4, in that order. The values are taken from the fields at call time, so before
     * onCreate has run all four are null.
     */
    public Bundle getMyData() {
        Bundle dataBundle = new Bundle();
        dataBundle.putString("val1", serviceId);
        dataBundle.putString("val2", customerId);
        dataBundle.putString("val3", stbid);
        dataBundle.putString("val4", vcid);
        return dataBundle;

    }

    public static final String amount = "totalKey";
    public static final String date = "dateKey";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.home_screen);

        // getSupportActionBar returns null when the theme provides no action bar, so these calls
        // depend on a theme that has one. The up arrow they show is handled by
        // onSupportNavigateUp.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        connection = new NetworkConnection(this);

        app = (App) getApplication();
        // Replaces the settings object held on the shared App instance each time this activity is
        // created.
        app.setAppSettings(new AppSettings(this));

        imageLoader = new ImageLoader(this);
        jArr = new JSONArray();
        CountryName = new ArrayList<String>();
        connection = new NetworkConnection(this);

        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // The launching intent must carry extras, because getExtras returns null when there are
        // none and the getString calls would then throw. A key that is absent yields null, which
        // is stored in the field and later forwarded to the next screen unchanged.
        Bundle bundle = getIntent().getExtras();
        serviceId = bundle.getString("service_id");
        customerId = bundle.getString("customer_id");

        bundle = getIntent().getExtras();
        canid = bundle.getString("canid");

        bundle = getIntent().getExtras();
        mobile = bundle.getString("mobileno");

        bundle = getIntent().getExtras();
        name = bundle.getString("customername");

        bundle = getIntent().getExtras();
        vcid = bundle.getString("vc_id");

        bundle = getIntent().getExtras();
        stbid = bundle.getString("stb_id");

        // The online recharge tile forwards service id, customer id, vc id and set-top-box id, the
        // same four extras that the cancel, STB reset and complaint tiles send.
        LinearLayout tile = findViewById(R.id.online_recharge);

        // The header views show the received values as they are, with no formatting or checking.
        TextView nameText = findViewById(R.id.rec_name);
        nameText.setText(name);
        TextView vcText = findViewById(R.id.rec_vc);
        vcText.setText(vcid);
        TextView stbText = findViewById(R.id.rec_stb);

        stbText.setText(stbid);
        Log.d("stbstb","stbstb"+ stbText);

        TextView phoneText = findViewById(R.id.rec_phone);
        phoneText.setText(mobile);
        Log.d("mobilemobile","mobilemobile"+ mobile);

        TextView canIdText = findViewById(R.id.rec_canid);
        canIdText.setText(canid);

        tile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getApplicationContext(), RechargeTabNewActivity.class);
                // serviceId holds the value read from the "service_id" extra, so the id is
                // forwarded unchanged under the same key.
                intent.putExtra("service_id", serviceId);
                intent.putExtra("customer_id", customerId);
                intent.putExtra("vc_id", vcid);
                intent.putExtra("stb_id", stbid);
                startActivity(intent);
            }

        });

        // The layout variables serviceTile and tile are reassigned for each tile. Each listener captures
        // the activity's fields, not these locals, so the reuse does not affect what is sent.
        LinearLayout serviceTile = findViewById(R.id.cancelnew);

        // Opens the cancel screen with all four identifiers, so it can act on the same connection
        // shown in the header.
        serviceTile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getApplicationContext(), CancelActivity.class);
                intent.putExtra("service_id",serviceId);
                intent.putExtra("customer_id",customerId);
                intent.putExtra("vc_id",vcid);
                intent.putExtra("stb_id",stbid);
                startActivity(intent);
            }
        });


        serviceTile = findViewById(R.id.stbresetnew);

        serviceTile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getApplicationContext(), RefreshActivity.class);
                intent.putExtra("service_id",serviceId);
                intent.putExtra("customer_id",customerId);
                intent.putExtra("vc_id",vcid);
                intent.putExtra("stb_id",stbid);
                startActivity(intent);
            }
        });

        // Opens the complaint list with the same four identifiers as the cancel and reset tiles.
        serviceTile = findViewById(R.id.Complaintnew);

        serviceTile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getApplicationContext(), ComplaintListActivity.class);
                intent.putExtra("service_id",serviceId);
                intent.putExtra("customer_id",customerId);
                intent.putExtra("vc_id",vcid);
                intent.putExtra("stb_id",stbid);
                startActivity(intent);
            }
        });

        // History, receipt and KYC receive only the customer id. Service, vc and set-top-box ids
        // are not sent to these screens.
        tile = findViewById(R.id.historynew);

        tile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getApplicationContext(), HistoryActivity.class);
                intent.putExtra("customer_id",customerId);
                 startActivity(intent);
            }
        });


        tile = findViewById(R.id.receiptnew);

        tile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getApplicationContext(), ReceiptActivity.class);
                intent.putExtra("customer_id",customerId);
                startActivity(intent);
            }
        });

        // The profile tile sends the service id together with the customer id, unlike the history,
        // receipt and KYC tiles.
        tile = findViewById(R.id.profilenew);

        tile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getApplicationContext(), ProfileActivity.class);
                intent.putExtra("service_id",serviceId);
                intent.putExtra("customer_id",customerId);
                startActivity(intent);
            }
        });

        tile = findViewById(R.id.kycnew);

        tile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getApplicationContext(), KYCActivity.class);

                intent.putExtra("customer_id",customerId);
                startActivity(intent);
            }
        });

    }

    /**
     * Treats the toolbar up arrow like the back button, so the user returns to whichever screen is
     * below this one on the back stack. Returning true marks the navigation as handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
