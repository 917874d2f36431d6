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

/**
 * Home screen for one subscription. It reads the customer's identifiers from the launching intent,
 * shows them, and passes them on to each feature screen that opens from a tile.
 */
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
    private String passedArg;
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
    private String customterid;
    private static int pos;
    private NotificationManager mNotificationManager;
    private static String customerdata;

    /**
     * Packs the service, customer, STB and VC ids under the keys val1 to val4, in that order.
     * Values stay null until onCreate has run, or when the intent lacked the matching extra.
     */
    public Bundle getMyData() {
        Bundle dataBundle = new Bundle();
        dataBundle.putString("val1", passedArg);
        dataBundle.putString("val2", customterid);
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

        // Needs a theme that provides an action bar. Without one, getSupportActionBar() returns
        // null and this call throws.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        connection = new NetworkConnection(this);

        app = (App) getApplication();
        // A fresh AppSettings is installed on the shared App object every time this screen is
        // created, replacing whatever was set before.
        app.setAppSettings(new AppSettings(this));

        imageLoader = new ImageLoader(this);
        jArr = new JSONArray();
        CountryName = new ArrayList<String>();
        connection = new NetworkConnection(this);

        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // The launching intent must carry extras. getExtras() returns null when there are none,
        // and the first getString then throws. A missing key yields null, which the TextViews
        // below show as empty.
        Bundle bundle = getIntent().getExtras();
        passedArg = bundle.getString("service_id");
        customterid = bundle.getString("customer_id");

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

        LinearLayout lay = (LinearLayout) findViewById(R.id.online_recharge);

        TextView txt1 =(TextView)findViewById(R.id.rec_name);
        txt1.setText(name);
        TextView txt2 =(TextView)findViewById(R.id.rec_vc);
        txt2.setText(vcid);
        TextView txt3 =(TextView)findViewById(R.id.rec_stb);

        txt3.setText(stbid);
        Log.d("stbstb","stbstb"+ txt3);

        TextView txt4 =(TextView)findViewById(R.id.rec_phone);
        txt4.setText(mobile);
        Log.d("mobilemobile","mobilemobile"+ mobile);

        TextView txt5 =(TextView)findViewById(R.id.rec_canid);
        txt5.setText(canid);

        // The recharge, cancel, STB reset and complaint screens each get all four ids: service_id,
        // customer_id, vc_id and stb_id. Keep the key strings identical across these intents.
        lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent in1 = new Intent(getApplicationContext(), RechargeTabNewActivity.class);
                // passedArg holds the value read from the "service_id" extra, so the id is
                // forwarded unchanged under the same key.
                in1.putExtra("service_id", passedArg);
                in1.putExtra("customer_id", customterid);
                in1.putExtra("vc_id", vcid);
                in1.putExtra("stb_id", stbid);
                startActivity(in1);
            }

        });

        // The layout variables txt and lay are reassigned for each tile. Each listener captures
        // the activity's fields, not these locals, so the reuse does not affect what is sent.
        LinearLayout txt = (LinearLayout)findViewById(R.id.cancelnew);

        txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent in1 = new Intent(getApplicationContext(), CancelActivity.class);
                in1.putExtra("service_id",passedArg);
                in1.putExtra("customer_id",customterid);
                in1.putExtra("vc_id",vcid);
                in1.putExtra("stb_id",stbid);
                startActivity(in1);
            }
        });


        txt = (LinearLayout)findViewById(R.id.stbresetnew);

        txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent in1 = new Intent(getApplicationContext(), RefreshActivity.class);
                in1.putExtra("service_id",passedArg);
                in1.putExtra("customer_id",customterid);
                in1.putExtra("vc_id",vcid);
                in1.putExtra("stb_id",stbid);
                startActivity(in1);
            }
        });

        txt = (LinearLayout)findViewById(R.id.Complaintnew);

        txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent in1 = new Intent(getApplicationContext(), ComplaintListActivity.class);
                in1.putExtra("service_id",passedArg);
                in1.putExtra("customer_id",customterid);
                in1.putExtra("vc_id",vcid);
                in1.putExtra("stb_id",stbid);
                startActivity(in1);
            }
        });

        lay = (LinearLayout)findViewById(R.id.historynew);

        lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // History, receipt and KYC need only the customer id, so only customer_id is
                // forwarded.
                Intent in1 = new Intent(getApplicationContext(), HistoryActivity.class);
                in1.putExtra("customer_id",customterid);
                 startActivity(in1);
            }
        });


        lay = (LinearLayout)findViewById(R.id.receiptnew);

        lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent in1 = new Intent(getApplicationContext(), ReceiptActivity.class);
                in1.putExtra("customer_id",customterid);
                startActivity(in1);
            }
        });

        lay = (LinearLayout)findViewById(R.id.profilenew);

        lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Profile gets the service id as well as the customer id.
                Intent in1 = new Intent(getApplicationContext(), ProfileActivity.class);
                in1.putExtra("service_id",passedArg);
                in1.putExtra("customer_id",customterid);
                startActivity(in1);
            }
        });

        lay = (LinearLayout)findViewById(R.id.kycnew);

        lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent in1 = new Intent(getApplicationContext(), KYCActivity.class);

                in1.putExtra("customer_id",customterid);
                startActivity(in1);
            }
        });

    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves like the back button and returns to the previous screen on the stack.
        // Returning true marks the navigation as handled.
        onBackPressed();
        return true;
    }
}
