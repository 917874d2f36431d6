/*
 * Shows an agent's customers for recharge as one list, with each customer row followed by rows for
 * that customer's set-top-box entries. On resume (only when online) and on each search-button
 * press, RechargeTask posts lcoId, the search filter and a count to the recharge-list endpoint. In
 * the background it flattens the result, tagging customers with level 0 and box entries with level
 * 1. On success it publishes that array as jArrList, which RechargeAdapter reads to pick a layout
 * per row by its level. Tapping a box row's details view opens RechargeActivity with that row's
 * ids, read back from jArrList.
 */
package in.melvatec.skynetcableprepaidapp.recharge;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RechargeCuctomerlistActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    /**
     * Filter text copied from the search box; RechargeTask reads this field rather than its
     * execute parameters, and it stays null until the search button is first pressed.
     */
    String searchItem;
    private App app;
    private NetworkConnection connection;
    private SwipeRefreshLayout swipeRefreshLayout;
    private NotificationManager mNotificationManager;
    private ImageLoader imageLoader;
    int size ;
    Bitmap bitmap;
//static variables
    static int x ;
    private boolean isSearch = false;
    private RechargeAdapter listAdapter;
    int num=1;
    TextView tvcanid,tvcustid,tvname,tvphone;
    ListView listView,stblistview,stbvc;
    ArrayList<String> stbid = new ArrayList<>();
    ArrayList<String> vcid = new ArrayList<>();
    /**
     * Array the adapter renders; it is only replaced whole in onPostExecute on success, so a
     * failed request leaves the previous list on screen.
     */
    private JSONArray jArrList = new JSONArray();
    /**
     * Built on the background thread by RechargeTask, then handed to jArrList on the UI thread.
     */
    private JSONArray jArr = new JSONArray();
    private JSONArray jArr1 = new JSONArray();
     JSONObject innerElem;
    ArrayList<String> stbdate = new ArrayList<>();
    ArrayList<String> vcdate = new ArrayList<>();
    private JSONArray jArr2 = new JSONArray();
    private JSONObject response = new JSONObject();
    private static String customerdata;
    ArrayList<HashMap<String, String>> collection_list = new ArrayList<>();
    /**
     * increment is sent as the request's "count" field; nothing shown changes it, so every request
     * sends "0".
     */
    private int increment= 0,pageitemCount = 1;
    //SharedPreferences
    SharedPreferences sharedPrefs;
    public static final String MyPREFERENCES = "MyPrefs" ;
    public static final String amount = "totalKey";
    public static final String date = "dateKey";
    SharedPreferences.Editor editor;
   //Textview variables
   TextView tv_details,tv_stb,tv_vc;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_bar_recharge);

        connection = new NetworkConnection(this);
        app = ((App) getApplication());
        // Settings must be attached before RechargeTask reads _lcoid and onResume reads __uAgentId
        // and __uDbn from them.
        app.setAppSettings(new AppSettings(this));
        listAdapter = new RechargeAdapter();
        imageLoader = new ImageLoader(this);
        jArr = new JSONArray();
        connection = new NetworkConnection(this);
        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        listView = findViewById(R.id.dash_list);
        listView.setAdapter(listAdapter);
        final EditText searchText = findViewById(R.id.search_icon);
        final Button button = findViewById(R.id.searchbutton);

        // The click copies the box text into searchItem before starting the task, because the task
        // reads the field; an empty box sends an empty filter string.
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                searchItem = searchText.getText().toString();
                new RechargeTask().execute(searchItem);
                Log.d("searchitemnew", "searchitemnew"+searchItem);
            }
        });
        listView.setOnItemClickListener(this);
        SearchManager searchManager = (SearchManager) this.getSystemService(Context.SEARCH_SERVICE);

    }

    /**
     * Selects a page of 100 rows from jArrList starting at lastItem * 100, e.g. lastItem 2 takes
     * indices 200 to 299, stopping early at the end of the array.
     */
    private void getMoreData(int lastItem) throws JSONException {
        int itemToload = lastItem * 100;
        List<Object> dataToLoad = new ArrayList<>();
        for (int i = itemToload; i < itemToload + 100; i++) {
            if (i < jArrList.length()) {
                dataToLoad.add(jArrList.get(i));
            } else {
                break;
            }
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The agent id and dbn passed here are ignored by doInBackground, which builds its body
        // from _lcoid and searchItem, so returning to this screen repeats the last search.
        if (prepareExecuteAsync()) {
            new RechargeTask().execute(app.getAppSettings().__uAgentId, app.getAppSettings().__uDbn);
        }
    }
    /**
     * Returns true only when the network is connected; while connecting, or when offline, it shows
     * a matching toast and returns false so no request starts.
     */
    private boolean prepareExecuteAsync() {
        if (connection.isNetworkConnected()) {
            return true;
        } else if (connection.isNetworkConnectingOrConnected()) {
            Toast.makeText(RechargeCuctomerlistActivity.this, "Connection temporarily unavailable", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(RechargeCuctomerlistActivity.this, "You're offline", Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
    /**
     * Shows a blocking spinner, posts the request off the UI thread, then publishes the rebuilt
     * list on the UI thread; each instance owns its own dialog.
     */
    private class RechargeTask extends AsyncTask<String, Void, Boolean> {
        private String error_msg = "Server error!",uDbn;
        private ProgressDialog mDialog = new ProgressDialog(RechargeCuctomerlistActivity.this);

        @Override
        protected void onPreExecute() {
            mDialog.setMessage("Please wait...");
            mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mDialog.setIndeterminate(true);
            // Not cancelable, so the list cannot be used while jArr is being rebuilt.
            mDialog.setCancelable(false);
            mDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... param) {
            try {
                JSONObject dataObj = new JSONObject();
                Log.d("LCO_IDREC", app.getAppSettings()._lcoid);
                getApplicationContext().getSharedPreferences(Constants.APP_SETTINGS_KEY.APP_SETTINGS.name(), Context.MODE_PRIVATE);
                dataObj.put("lcoId", app.getAppSettings()._lcoid);
                // While searchItem is still null, org.json's put removes the "filter" key, so the
                // first request after launch goes out without a filter.
                dataObj.put("filter",searchItem);
                dataObj.put("count",String.valueOf(increment));
                Log.e("Send:", dataObj.toString());
                response = HttpClient.SendHttpPost(APIUrl.RechargeList.getURL(), dataObj);
                // A response without a "result" array throws JSONException, which ends in the
                // false path below.
                JSONArray jsArr = response.getJSONArray("result");
                // A fresh array per run keeps repeated searches from appending to the previous
                // results.
                jArr = new JSONArray();
                if (jArr != null) {
                    for (int j = 0; j < jsArr.length(); j++) {
                        JSONObject resultObj = jsArr.getJSONObject(j);
                        // Flattening example: customers A with two stbdata entries and B with one
                        // give rows A(0), A1(1), A2(1), B(0), B1(1), five rows in that order.
                        resultObj.put("level", 0);
                        jArr.put(resultObj);
                        if (resultObj != null) {
                            JSONArray stbEntries = resultObj.getJSONArray("stbdata");

                            for (int k = 0; k < stbEntries.length(); k++) {
                                Log.e("for2:", "inside");
                                JSONObject stbvc = stbEntries.getJSONObject(k);
                                stbvc.put("level", 1);
                                // Copies the parent customer's id, name and mobile number onto
                                // each box row so that row alone can fill the RechargeActivity
                                // intent.
                                stbvc.put("customer_id", jsArr.getJSONObject(j).getString("customer_id"));
                                stbvc.put("customername",jsArr.getJSONObject(j).getString("customername"));
                                stbvc.put("mobileno",jsArr.getJSONObject(j).getString("mobileno"));
                                jArr.put(stbvc);
                            }
                        }
                    }
                }
                Log.d("paidpaid", "paidpaid");
                if (jArr == null) {
                    return false;
                }
            } catch (JSONException | NullPointerException jsone) {
                jsone.printStackTrace();
                mDialog.dismiss();
                return false;
            }
            return true;
        }
        @Override
        protected void onPostExecute(Boolean success) {
            mDialog.dismiss();
            if (success) {
                // Swapping the reference here, on the UI thread, means the adapter never sees the
                // array while it is being filled.
                jArrList = jArr;
                Log.d("prepaidneha", "prepaidneha");
                listAdapter.notifyDataSetChanged();
            } else {
                Toast.makeText(getApplicationContext(), "You're offline", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Launches RechargeActivity with the fields of jArrList at position; if any one key is absent,
     * getString throws and the exception is swallowed, so nothing opens and nothing is shown.
     */
    public void callDetail(int position) {
        Intent callDetail;
        try {
            Log.d("position", "positionhere " + position);
            callDetail = new Intent(RechargeCuctomerlistActivity.this,RechargeActivity.class);
            callDetail.putExtra("customer_id", jArrList.getJSONObject(position).getString("customer_id"));
            callDetail.putExtra("stb_id", jArrList.getJSONObject(position).getString("stb_id"));
            callDetail.putExtra("vc_id",jArrList.getJSONObject(position).getString("vc_id"));
            callDetail.putExtra("mobileno", jArrList.getJSONObject(position).getString("mobileno"));
            callDetail.putExtra("canid", jArrList.getJSONObject(position).getString("canid"));
            callDetail.putExtra("customername", jArrList.getJSONObject(position).getString("customername"));
            startActivity(callDetail);
        } catch (JSONException jsone) {
        }
    }

    /**
     * Row taps do nothing here; box rows open RechargeActivity through the details-view listener
     * set in getView.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * ListView Adapter
     */
    private class RechargeAdapter extends BaseAdapter {

        /**
         * Counts every flattened row, customers and box entries alike.
         */
        @Override
        public int getCount() {
            return jArrList.length();
        }

        /**
         * Falls back to returning the position itself when the index is out of range.
         */
        @Override
        public Object getItem(int position) {
            try {
                return jArrList.get(position);
            } catch (JSONException jsone) {
                jsone.printStackTrace();
            }
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            try {
                // The level is written as an int, and getString turns it into text, so a box row
                // gives "1" and parses to 1; anything that fails to parse as a JSON object falls
                // back to 0.
                return Integer.parseInt(new JSONObject(getItem(position).toString()).getString("level"));
            } catch (JSONException jsoe) {
                jsoe.printStackTrace();
            }
            return 0;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Two types match the two levels, 0 for customers and 1 for box entries.
         */
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        /**
         * A new view is inflated on every call and convertView is never reused, so each scroll
         * rebinds from scratch; the annotation silences the lint warning about this.
         */
        @SuppressLint("ViewHolder")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            switch (type){
                case 0:
                    LayoutInflater inflater = getLayoutInflater();
                    convertView = inflater.inflate(R.layout.customer_list_layout, parent, false);
                // tvcanid, tvphone, tvname and tvcustid are activity fields, so after binding they
                // refer to the views of whichever customer row was bound last.
                tvcanid = convertView.findViewById(R.id.rec_canid);
                TextView tvbuildingname = convertView.findViewById(R.id.rec_building);
                TextView tvcityname = convertView.findViewById(R.id.rec_city);
                tvphone = convertView.findViewById(R.id.rec_phone);
                TextView tvareaname = convertView.findViewById(R.id.rec_area);
                ImageView imgIcon = convertView.findViewById(R.id.rec_icon);
                tvname=convertView.findViewById(R.id.rec_name);
                TextView tvsociety = convertView.findViewById(R.id.rec_society);
                TextView tvsubarea = convertView.findViewById(R.id.rec_subarea);
                tvcustid = convertView.findViewById(R.id.rec_custid);
                // The keys are read in sequence, so the first missing one stops the rest; a row
                // without "profilepic" gets none of its text fields set.
                try {
                    String url = jArrList.getJSONObject(position).getString("profilepic");
                    imageLoader.DisplayImage(url, R.drawable.no_image, imgIcon);
                    Log.d("imagedisplay", " "+url);
                        tvcanid.setText(jArrList.getJSONObject(position).getString("canid"));
                        tvcustid.setText(jArrList.getJSONObject(position).getString("customer_id"));
                        tvcityname.setText(jArrList.getJSONObject(position).getString("city"));
                        tvbuildingname.setText(jArrList.getJSONObject(position).getString("building"));
                        tvphone.setText(jArrList.getJSONObject(position).getString("mobileno"));
                        tvareaname.setText(jArrList.getJSONObject(position).getString("area"));
                        tvsubarea.setText(jArrList.getJSONObject(position).getString("subarea"));
                        tvsociety.setText(jArrList.getJSONObject(position).getString("society"));
                        tvname.setText(jArrList.getJSONObject(position).getString("customername"));
                    } catch (JSONException jsone) {
                        jsone.printStackTrace();
                    }
                    break;
                case 1:
                    LayoutInflater stbRowInflater = getLayoutInflater();
                    convertView = stbRowInflater.inflate(R.layout.stbvc_layout, parent, false);
                    TextView tvStb = convertView.findViewById(R.id.rec_stb);
                    TextView tvVc = convertView.findViewById(R.id.rec_vc);
                    tv_details = convertView.findViewById(R.id.customerdetails_rechrge);
                    final TextView tvCustomer = convertView.findViewById(R.id.rec_custid);
                   final TextView tvService = convertView.findViewById(R.id.rec_service_id);
                    // The listener captures the final position, so it reads whatever row sits at
                    // that index in jArrList when tapped.
                    tv_details.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            try {
                                Intent stbvcRecharge = new Intent(RechargeCuctomerlistActivity.this,RechargeActivity.class);
                                // service_id, stb_id, vc_id and canid must come from the stbdata
                                // entry itself, since doInBackground copies only customer_id,
                                // customername and mobileno onto it.
                                stbvcRecharge.putExtra("service_id", jArrList.getJSONObject(position).getString("service_id"));
                                stbvcRecharge.putExtra("stb_id", jArrList.getJSONObject(position).getString("stb_id"));
                                stbvcRecharge.putExtra("vc_id",jArrList.getJSONObject(position).getString("vc_id"));
                                stbvcRecharge.putExtra("canid", jArrList.getJSONObject(position).getString("canid"));
                                stbvcRecharge.putExtra("customer_id", jArrList.getJSONObject(position).getString("customer_id"));
                                stbvcRecharge.putExtra("customername", jArrList.getJSONObject(position).getString("customername"));
                                stbvcRecharge.putExtra("mobileno", jArrList.getJSONObject(position).getString("mobileno"));
                                startActivity(stbvcRecharge);
                            }
                            catch (JSONException jsone){
                                jsone.printStackTrace();
                            }
                        }
                    });

                    // As in the customer row, a missing key leaves this field and the ones after
                    // it at their layout defaults.
                    try{
                        tvStb.setText(jArrList.getJSONObject(position).getString("stb_id"));
                        tvVc.setText(jArrList.getJSONObject(position).getString("vc_id"));
                        tvService.setText(jArrList.getJSONObject(position).getString("service_id"));
                        tvCustomer.setText(jArrList.getJSONObject(position).getString("customer_id"));

                        Log.d("position", "posiontag"+convertView);
                    }
                    catch (JSONException jsone){
                        jsone.printStackTrace();
                    }
                    break;
            }
            Log.d("position", "posiontag"+convertView);
            // Only levels 0 and 1 are bound; any other level returns convertView exactly as passed
            // in.
            return convertView;
        }
    }

    /**
     * Concatenates the arrays in argument order, e.g. [a, b] and [c] give [a, b, c]; optJSONObject
     * yields null for elements that are not JSON objects, so those come through as null entries.
     */
    public static JSONArray mergeMultiJsonArray(JSONArray... args) {
        JSONArray merged = new JSONArray();
        for (JSONArray array : args) {
            for (int j = 0; j < array.length(); j++) {
                merged.put(array.optJSONObject(j));
            }
        }
        return merged;
    }
}
