/*
 * Fetches one customer's recharge history from the server and shows each record as a row of date,
 * status and package. onCreate reads the customer id from the launching intent and binds
 * RechargeAdapter to the list before any data exists. Each onResume checks connectivity and, if
 * connected, starts a RechargeTask, whose background step fills fetchedEntries. Its main-thread
 * completion swaps that array into entries and asks the adapter to redraw. In the shown code, only
 * that completion writes entries after construction, and the adapter only reads it.
 */
package in.melvatec.skynetcableprepaidapp.recharge.history;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen listing one customer's recharge history. The data is fetched again on every resume and
 * shown through RechargeAdapter, which reads only entries.
 */
public class HistoryActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    private App app;
    private NetworkConnection connection;
    public static final String MyPREFERENCES = "MyPrefs";
    private boolean isSearch = false;
    private NotificationManager mNotificationManager;
    private ImageLoader imageLoader;
    private RechargeAdapter listAdapter;
    int num = 1;
    String customer, service_id, pack_id;
    ListView listView;
    ListView stbvc;
    ArrayList<String> stbid = new ArrayList<String>();
    ArrayList<String> vcid = new ArrayList<String>();
    private JSONArray entries = new JSONArray();
    private JSONArray fetchedEntries = new JSONArray();
    private JSONArray jArr1 = new JSONArray();
    ArrayList<String> stbdate = new ArrayList<String>();
    ArrayList<String> vcdate = new ArrayList<String>();
    private JSONArray jArr2 = new JSONArray();
    private JSONObject response = new JSONObject();
    JSONObject innerElem;
    SharedPreferences sharedPrefs;
    SharedPreferences.Editor editor;
    TextView tv_stb, tv_vc;
    ArrayList<HashMap<String, String>> collection_list = new ArrayList<HashMap<String, String>>();
    public static final String amount = "totalKey";
    public static final String date = "dateKey";
    private static String customerdata;

    public static String getData() {
        return customerdata;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.app_bar_history);
        connection = new NetworkConnection(this);
        app = (App) getApplication();
        app.setAppSettings(new AppSettings(this));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        listAdapter = new RechargeAdapter();
        imageLoader = new ImageLoader(this);
        fetchedEntries = new JSONArray();
        // getExtras() must return non-null here, so the intent that opens this screen has to carry
        // extras, or this line throws NullPointerException and the screen fails to open; customer
        // is the id RechargeTask later posts.
        customer = getIntent().getExtras().getString("customer_id");
        service_id = getIntent().getExtras().getString("service_id");
        pack_id = getIntent().getExtras().getString("pack_id");
        connection = new NetworkConnection(this);
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        listView = findViewById(R.id.dash_list);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When prepareExecuteAsync returns false it has already shown a toast, no task starts, and
        // entries keeps whatever rows an earlier resume loaded.
        if (prepareExecuteAsync()) {
            new RechargeTask().execute(app.getAppSettings().__uAgentId, app.getAppSettings().__uDbn);
        }
    }

    /**
     * Returns true only when isNetworkConnected reports a connection. Otherwise it shows one of
     * two toasts and returns false: "temporarily unavailable" when a connection is reported as
     * connecting, and "offline" when none is.
     */
    private boolean prepareExecuteAsync() {
        if (connection.isNetworkConnected()) {
            return true;
        } else if (connection.isNetworkConnectingOrConnected()) {
            Toast.makeText(HistoryActivity.this,"Connection temporarily unavailable",Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(HistoryActivity.this,"You're offline",Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    static int x;

    /**
     * Concatenates the arrays in argument order: arrays of 2 and 3 elements give 5, with the first
     * array's elements first. Each element is read with optJSONObject, so an element that is not a
     * JSON object is added as the null that method returns.
     */
    public static JSONArray mergeMultiJsonArray(JSONArray... arrays) {
        JSONArray result = new JSONArray();
        for (JSONArray arr : arrays) {
            for (int i = 0; i < arr.length(); i++) {
                result.put(arr.optJSONObject(i));
            }
        }
        return result;
    }

    /**
     * Posts lcoid and customer_id to the history endpoint and keeps the "result" array in fetchedEntries.
     * The list sees that array only after onPostExecute copies it into entries.
     */
    private class RechargeTask extends AsyncTask<String, Void, Boolean> {

        private String uDbn;

        private String error_msg = "Server error!";
        private ProgressDialog mDialog = new ProgressDialog(HistoryActivity.this);

        @Override
        protected void onPreExecute() {
            this.mDialog.setMessage("Please wait...");
            this.mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            this.mDialog.setIndeterminate(true);
            // Not cancelable, so the back key cannot dismiss the spinner and the screen stays
            // blocked until onPostExecute dismisses it.
            this.mDialog.setCancelable(false);
            this.mDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {

                JSONObject request = new JSONObject();


                Log.d("LCO_IDREC", app.getAppSettings()._lcoid);
                SharedPreferences settings = getApplicationContext().getSharedPreferences(Constants.APP_SETTINGS_KEY.APP_SETTINGS.name(), Context.MODE_PRIVATE);
                request.put("lcoid", app.getAppSettings()._lcoid);
                request.put("customer_id", customer);

                Log.e("Send:", request.toString());

                // The POST blocks on the background thread. If response comes back null, the next
                // line throws NullPointerException, which the catch below turns into false.
                response = HttpClient.SendHttpPost(APIUrl.HistoryScreen.getURL(), request);
                // getJSONArray throws JSONException when "result" is missing or not an array, so
                // only a reply carrying an array gets past this line.
                fetchedEntries = response.getJSONArray("result");

                JSONArray json_array;
                json_array = fetchedEntries;

                Log.d("paidpaid", "paidpaid");

                // getJSONArray throws instead of returning null, so this is true whenever it is
                // reached. An empty "result" array also counts as success and empties the list.
                return (fetchedEntries != null);

            } catch (JSONException | NullPointerException e) {
                // Both a parse failure and a null reply end here with false. fetchedEntries is
                // left as it was, and entries is not touched.
                e.printStackTrace();
                this.mDialog.dismiss();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Dismissed before the branch, so the spinner goes away on success and failure alike.
            this.mDialog.dismiss();

            // Every failure path returns false, including a server reply without a "result" array,
            // so all of them lead to the same offline toast while the list keeps its previous
            // rows.
            if (result) {

                // Runs on the main thread, so the adapter's reads and this swap never interleave.
                // After this, the adapter reads the fetched array itself.
                entries = fetchedEntries;

                Log.d("prepaidneha", "prepaidneha");

                listAdapter.notifyDataSetChanged();

            } else
                Toast.makeText(getApplicationContext(), "You're offline", Toast.LENGTH_SHORT).show();
        }
    }

    private class RechargeAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // entries starts empty, so the list shows no rows until the first successful fetch.
            return entries.length();
        }

        @Override
        public Object getItem(int position) {
            // The position stays the fallback value: with 3 entries, getItem(5) fails inside
            // entries.get and returns the Integer 5 instead of a JSON object.
            Object value = position;
            try {
                value = entries.get(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return value;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so the id passed to onItemClick cannot tell rows apart; only
            // position can.
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A recycled row view is reused as is and only a null view is inflated, so the setText
            // calls below must overwrite every field.
            if (view == null) {
                LayoutInflater inflater = getLayoutInflater();
                view = inflater.inflate(R.layout.recharge_history_screen, parent, false);

            }

            TextView his_date = view.findViewById(R.id.his_date);
            TextView his_pack = view.findViewById(R.id.his_pack);
            TextView his_status = view.findViewById(R.id.his_status);
            Log.d("position", "posiontag" + String.valueOf(view));
            try {
                // Fields are set in the order date, status, package, and the first missing key
                // stops the rest. If "status" is absent, the date is shown, while status and
                // package keep the text the recycled view last held.
                his_date.setText(entries.getJSONObject(position).getString("addedOn"));
                his_status.setText(entries.getJSONObject(position).getString("status"));
                his_pack.setText(entries.getJSONObject(position).getString("package"));

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return view;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
    }
}
