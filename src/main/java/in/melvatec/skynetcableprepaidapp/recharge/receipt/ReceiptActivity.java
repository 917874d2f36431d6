/*
 * Shows the receipts of one customer, whose id arrives as the "customer_id" intent extra. Each
 * time the screen resumes with a network connection, a background task posts the lcoid and
 * customer id to the receipt list endpoint and reads the "result" array of the reply. The task
 * stores that array in fetchedReceipts off the UI thread, and onPostExecute copies it into
 * receipts, which alone feeds the list adapter, before refreshing the list. Each row's detail view
 * opens ReceiptScreenActivity with that receipt's customer_id and payment_id. A non-cancelable
 * spinner covers the screen while a fetch runs.
 */
package in.melvatec.skynetcableprepaidapp.recharge.receipt;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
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

public class ReceiptActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {


    private boolean isSearch = false;
    private NetworkConnection connection;
    private App app;
    private RechargeAdapter listAdapter;
    ListView listView;
    private NotificationManager mNotificationManager;
    private ImageLoader imageLoader;
    int num = 1;
    ListView stbvc;
    TextView tv_stb, tv_vc;
    private static String customerdata;
    public static final String amount = "totalKey";
    public static final String date = "dateKey";
    String customer,service_id,pack_id;
    JSONObject innerElem;
    public static final String MyPREFERENCES = "MyPrefs";
    SharedPreferences sharedPrefs;
    SharedPreferences.Editor editor;
    static int x;
    ArrayList<String> stbid = new ArrayList<String>();
    ArrayList<String> vcid = new ArrayList<String>();




    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.receipt_listview_screen);

        connection = new NetworkConnection(this);
        app = (App) this.getApplication();
        app.setAppSettings(new AppSettings(ReceiptActivity.this));


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        listAdapter = new RechargeAdapter();
        imageLoader = new ImageLoader(this);
        // Only fetchedReceipts is reset here, and receipts keeps its empty initializer, so the
        // list shows no rows until a fetch succeeds.
        fetchedReceipts = new JSONArray();


        // getExtras() is read directly, so the screen has to be started with an extras bundle.
        customer = getIntent().getExtras().getString("customer_id");
        service_id = getIntent().getExtras().getString("service_id");
        pack_id = getIntent().getExtras().getString("pack_id");

        connection = new NetworkConnection(this);

        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        listView = findViewById(R.id.dash_list);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(this);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

    }

    private RechargeTask task;

    @Override
    protected void onResume() {
        super.onResume();

        // onResume runs on first start and on every return to this screen, so each return
        // refetches and replaces the list. The task field keeps only the newest task, which is the
        // one onDestroy cancels.
        if (prepareExecuteAsync())
            (task = new RechargeTask()).execute(app.getAppSettings().__uAgentId, app.getAppSettings().__uDbn);
    }

    /**
     * A fetch still running when the screen goes away is cancelled, so nothing is shown on a
     * screen that is gone, and its wait dialog is closed with the screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (task != null) {
            task.cancel(true);
            task.mDialog.dismiss();
        }
    }

    /**
     * Returns true only when fully connected. While a connection is still being set up, or when
     * there is none, it shows a matching toast and returns false, so no fetch starts and the list
     * keeps its current rows.
     */
    private boolean prepareExecuteAsync() {
        if (connection.isNetworkConnected()) {
            return true;
        } else if (connection.isNetworkConnectingOrConnected()) {
            Toast.makeText(ReceiptActivity.this, "Connection temporarily unavailable", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(ReceiptActivity.this, "You're offline", Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();

        return true;
    }




    /**
     * Runs one receipt fetch. onPreExecute shows the dialog, doInBackground posts the request and
     * fills fetchedReceipts, and onPostExecute hides the dialog and publishes the rows. The String
     * params passed to execute are not read.
     */
    private class RechargeTask extends AsyncTask<String, Void, Boolean> {

        private String error_msg = "Server error!";
        private ProgressDialog mDialog;
        private String uDbn;

        public RechargeTask() {
            mDialog = new ProgressDialog(ReceiptActivity.this);
        }

        @Override
        protected void onPreExecute() {
            mDialog.setMessage("Please wait...");
            mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mDialog.setIndeterminate(true);
            // Not cancelable, so the user cannot close the spinner by hand. It is closed by
            // onPostExecute, by the catch blocks below, or by onDestroy.
            mDialog.setCancelable(false);
            mDialog.show();
        }


        @Override
        protected Boolean doInBackground(String... params) {
            try {
                JSONObject request = new JSONObject();


                Log.d("LCO_IDREC", app.getAppSettings()._lcoid);
                SharedPreferences settings = getApplicationContext().getSharedPreferences(Constants.APP_SETTINGS_KEY.APP_SETTINGS.name(), Context.MODE_PRIVATE);
                // The request body carries only two keys, for example {"lcoid": "...",
                // "customer_id": "..."}.
                request.put("lcoid", app.getAppSettings()._lcoid);
                request.put("customer_id", customer);

                Log.e("Send:", request.toString());


                // The parsed reply is kept in the activity's response field. If it is null, the
                // next line throws NullPointerException, and the catch below turns that into a
                // false result.
                response = HttpClient.SendHttpPost(APIUrl.reciptlist.getURL(), request);

                // A reply without a "result" array makes getJSONArray throw JSONException, which
                // also ends in a false result.
                fetchedReceipts = response.getJSONArray("result");

                Log.d("paidpaid","paidpaid");


            } catch (JSONException e) {
                e.printStackTrace();
                mDialog.dismiss();
                return false;
            } catch (NullPointerException e) {
                e.printStackTrace();
                mDialog.dismiss();
                return false;
            }


            return fetchedReceipts != null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            mDialog.dismiss();

            // result is false only when one of the catch blocks ran.
            if (result) {
                // The adapter reads only receipts, so rows change only here on the UI thread,
                // after the background fetch has filled fetchedReceipts.
                receipts = fetchedReceipts;
                Log.d("prepaidneha", "prepaidneha");
                listAdapter.notifyDataSetChanged();
            } else {
                // Every failure, whether from bad JSON or a null, shows this same toast and leaves
                // the current rows unchanged.
                Toast.makeText(getApplicationContext(), "You're offline", Toast.LENGTH_SHORT).show();
            }

        }

    }


    private class RechargeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // receipts starts as an empty array, so the list shows no rows until the first
            // successful fetch.
            return receipts.length();

        }

        @Override
        public Object getItem(int i) {
            try {
                // On a JSONException for an out-of-range index, the position itself is returned as
                // an Integer instead of a receipt.
                return receipts.get(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return i;
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0, so the id passed to item click callbacks does not tell rows
            // apart.
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {

            // A recycled row view is reused as it is. Every field and the click listener are set
            // again below, so nothing from its last position survives.
            if (view == null) {
                LayoutInflater inflater = getLayoutInflater();
                view = inflater.inflate(R.layout.receipt_list_screen, viewGroup, false);
            }

            final TextView amount = view.findViewById(R.id.reci_amount);
            TextView date = view.findViewById(R.id.reci_date);
            TextView stb = view.findViewById(R.id.reci_stb);
            TextView vc = view.findViewById(R.id.reci_vc);
            TextView receipt = view.findViewById(R.id.reci_recepit);
            TextView detail = view.findViewById(R.id.receiptbutton);

            // position is captured for this binding only. Rebinding a recycled view replaces the
            // listener, so the button always opens the receipt now shown in that row.
            detail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callDetail(position);
                }
            });

            Log.d("position", "posiontag" + view);

            // fill data
            try {

                // A missing key shows as empty text, so no field keeps the text the recycled view
                // last held.
                date.setText(receipts.getJSONObject(position).optString("paiddate"));
                amount.setText(receipts.getJSONObject(position).optString("paidamount"));
                stb.setText(receipts.getJSONObject(position).optString("stb_id"));
                vc.setText(receipts.getJSONObject(position).optString("vc_id"));
                receipt.setText(receipts.getJSONObject(position).optString("recieptno"));


            } catch (JSONException e) {
                e.printStackTrace();
            }

            return view;
        }


    }

    private void callDetail(int position) {

        try {

            Log.d("position", "positionhere "+position);
            Intent intent = new Intent(getApplicationContext(), ReceiptScreenActivity.class);

            // getString throws if the receipt has no customer_id or payment_id. The empty catch
            // then swallows that error, and no screen opens.
            intent.putExtra("customer_id",  receipts.getJSONObject(position).getString("customer_id"));
            intent.putExtra("payment_id",  receipts.getJSONObject(position).getString("payment_id"));
            startActivity(intent);

        } catch (JSONException e) {
        }

    }

    /**
     * Concatenates the arrays in argument order. For example, arrays of 2 and 3 entries give 5.
     * optJSONObject yields null for any entry that is not a JSON object.
     */
    public static JSONArray mergeMultiJsonArray(JSONArray... arr) {
        JSONArray merged = new JSONArray();
        for (JSONArray jsonArray : arr) {
            for (int i = 0; i < jsonArray.length(); i++) {
                merged.put(jsonArray.optJSONObject(i));
            }
        }

        return merged;

    }

    ArrayList<String> stbdate = new ArrayList<String>();
    ArrayList<String> vcdate = new ArrayList<String>();
    /**
     * fetchedReceipts is written on the background thread and receipts only on the UI thread.
     * Keeping them apart means the adapter never reads an array that is still being replaced.
     */
    private JSONArray receipts = new JSONArray(), fetchedReceipts = new JSONArray(), jArr1 = new JSONArray(),jArr2=new JSONArray();




   ArrayList<HashMap<String, String>> collection_list= new ArrayList<>();


    private JSONObject response = new JSONObject();


    public static String getData() {

        return customerdata;

    }


    /**
     * The handler is empty, so tapping a row does nothing. Only the row's detail view opens a
     * receipt.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

}
