/*
 * Lists set-top box records fetched from the instockSTB endpoint with status "1", showing each
 * record's VC id and STB id, and filters them by typed text. On each resume, a connectivity check
 * gates InstockStbStockTask, which posts the operator id in the background, stores the returned
 * "data" array in jArr, and then hands it to jArrList for display. The adapter renders only
 * jArrList. onSearch swaps in a filtered array built from jArr, and onSearchClear restores jArr,
 * both followed by notifyDataSetChanged. The hosting activity drives these two calls from its
 * search box.
 */
package in.melvatec.skynetcableprepaidapp.stbstock;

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

import androidx.fragment.app.Fragment;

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

public class InStockFragment extends Fragment implements AdapterView.OnItemClickListener {

    private App app;
    private NetworkConnection connection;
    private InstockAdapter listAdapter;
    private ImageLoader imageLoader;
    private NotificationManager mNotificationManager;
    private boolean isSearch = false;
    SharedPreferences.Editor editor;
    SharedPreferences sharedPrefs;
    public static final String MyPREFERENCES = "MyPrefs";
    public static final String date = "dateKey";
    public static final String amount = "totalKey";
    private boolean reach = true;
    public boolean reching = true;
    int num = 1;
    ListView listView;
    private String customerid;

    /**
     * jArrList is what the adapter renders, and jArr keeps the full server list that searches
     * filter from. Both start as empty arrays, so the list is blank until a fetch succeeds.
     */
    private JSONArray jArrList = new JSONArray();
    private JSONArray jArr = new JSONArray();
    private JSONObject response = new JSONObject();
    ArrayList<HashMap<String, String>> collection_list= new ArrayList<HashMap<String, String>>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // AppSettings is recreated on each create and supplies the operator id the task sends.
        // onCreateView swaps in a fresh adapter, and that attached one is what later
        // notifyDataSetChanged calls refresh.
        super.onCreate(savedInstanceState);
        connection = new NetworkConnection(getActivity());
        app = (App) getActivity().getApplication();
        app.setAppSettings(new AppSettings(getActivity()));
        listAdapter = new InstockAdapter();
        imageLoader = new ImageLoader(getActivity());
        jArr = new JSONArray();
        connection = new NetworkConnection(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View rootView = null;
        // If inflation fails, the exception is only printed and null comes back as the view.
        try {
            rootView = inflater.inflate(R.layout.debit_listview_layout, container, false);
            ListView listView = rootView.findViewById(R.id.task_list);
            listAdapter = new InstockAdapter();
            listView.setAdapter(listAdapter);
            listView.setOnItemClickListener(this);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    private InstockStbStockTask task;

    @Override
    public void onResume() {
        super.onResume();

        // Because this runs on every resume, returning to the screen fetches and replaces the list
        // again. When offline, no task starts and the previous list remains. Only the latest task
        // is kept for onDestroy to cancel.
        if(prepareExecuteAsync())
            (task = new InstockStbStockTask()).execute(app.getAppSettings().__uAgentId, app.getAppSettings().__uDbn);
    }

    /**
     * A fetch still running when the screen goes away is cancelled, so nothing is shown on a
     * screen that is gone, and its wait dialog is closed with the screen.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (task != null) {
            task.cancel(true);
            task.mDialog.dismiss();
        }
    }

    private boolean prepareExecuteAsync() {
        // The fetch goes ahead only when fully connected. Otherwise a toast tells "temporarily
        // unavailable" (still connecting) apart from "You're offline" (no network), and false is
        // returned.
        if (connection.isNetworkConnected()) {
            return true;
        }
        else if (connection.isNetworkConnectingOrConnected()) {
            Toast.makeText(getActivity(),"Connection temporarily unavailable",Toast.LENGTH_SHORT).show();
            return false;
        }
        else {
            Toast.makeText(getActivity(),"You're offline",Toast.LENGTH_SHORT).show();

            return false;
        }
    }


    public void onSearch(String query) throws JSONException {
        // Only vc_id, stb_id and society are searched, case-insensitively and as substrings, in
        // that order, with evaluation stopping at the first hit. For example, the query "12" keeps
        // a record whose vc_id is "A123" without reading its stb_id. Filtering restarts from the
        // full jArr every time.
        JSONArray filteredArray = new JSONArray();
        try{


        for (int i = 0; i < jArr.length(); i++) {
            // When a record lacks a field that the check gets to, the exception is printed and
            // that record is dropped. Records that matched before reaching the missing field are
            // still kept.
            try {
                if (jArr.getJSONObject(i).getString("vc_id").toLowerCase().contains(query.toLowerCase())
                        || jArr.getJSONObject(i).getString("stb_id").toLowerCase().contains(query.toLowerCase())
                        ||jArr.getJSONObject(i).getString("society").toLowerCase().contains(query.toLowerCase())
                ) {
                    Log.e("Search:", "Query: " + query + "\nJsonObject: " + jArr.getJSONObject(i).toString());
                    filteredArray.put(jArr.getJSONObject(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

            isSearch = true;

            // jArr is left untouched here, so clearing the search can restore the full list.
            jArrList = filteredArray;
            listAdapter.notifyDataSetChanged();

        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    public void onSearchClear() {
        // The same array object as jArr is shown; no copy is made.
        jArrList = jArr;
        isSearch = false;
        listAdapter.notifyDataSetChanged();
    }

    /**
     * The constructor must run on the UI thread because it builds the ProgressDialog from the
     * activity. onDestroy dismisses that same dialog through the task field.
     */
    private class InstockStbStockTask extends AsyncTask<String, Void, Boolean> {

        private ProgressDialog mDialog;
        private String error_msg = "Server error!";
        private String uDbn;

        protected InstockStbStockTask() {
            mDialog = new ProgressDialog(getActivity());
        }

        @Override
        protected void onPreExecute() {
            mDialog.setMessage("Please wait...");
            mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mDialog.setIndeterminate(true);
            // Non-cancelable, so the dialog closes only in onPostExecute, in the error path, or
            // when the fragment is destroyed.
            mDialog.setCancelable(false);
            mDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... args) {
            boolean result = false;
            try{
                JSONObject request = new JSONObject();
                       request.put("lcoid", app.getAppSettings()._lcoid);
                // Status "1" is what distinguishes this request from the deactive list, which
                // sends "0". The operator id appears twice, under "lcoid" and "lcoId".
                request.put("status", "1");
                Log.d("LCO_IDREC", app.getAppSettings()._lcoid);
                SharedPreferences sharedPreferences = getActivity().getSharedPreferences(Constants.APP_SETTINGS_KEY.APP_SETTINGS.name(), Context.MODE_PRIVATE);
                request.put("lcoId", app.getAppSettings()._lcoid);
                Log.e("Send:" , request.toString());
                // A blocking POST on the worker thread. Updating jArr here does not change the
                // display until onPostExecute reassigns jArrList.
                response = HttpClient.SendHttpPost(APIUrl.instockSTB.getURL(), request);
                // Only a "key" of 1 counts as success, and only then does "data" replace the full
                // list. A response with no "data" throws here, and the task returns false.
                result = response !=null && response.getInt("key") == 1;
                if (result) jArr = response.getJSONArray("data");
                Log.d("paidpaid", "paidpaid");
            }
            catch (JSONException | NullPointerException e) {
                e.printStackTrace();
                mDialog.dismiss();
                return false;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The dialog is closed before either outcome is handled. A successful fetch resets
            // jArrList to the full new list, which discards any search filter in effect. Every
            // false result, including a server reply with a key other than 1, shows "You're
            // offline".
            mDialog.dismiss();
            if(result){
                jArrList = jArr;
                Log.d("prepaidneha", "prepaidneha");
                listAdapter.notifyDataSetChanged();
            } else {
                Toast.makeText(getContext(),"You're offline",Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Row count and contents come from jArrList on every call, so reassigning it and notifying is
     * enough to refresh the list.
     */
    private class InstockAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return jArrList.length();
        }

        @Override
        public Object getItem(int position) {
            try {
                // Returns the JSON object at that position, or the position boxed as an Integer if
                // it cannot be read.
                return jArrList.get(position);
            } catch (JSONException e) {
                e.printStackTrace();
                return position;
            }
        }

        @Override
        public long getItemId(int position) {
            // All rows share id 0.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // An existing row view is reused when the list passes one in, and a new one is
            // inflated only otherwise.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.stbstock_instock_screeen, parent, false);
            }

            TextView vc_id = convertView.findViewById(R.id.stbstock_instock_vc);
            TextView stb_id = convertView.findViewById(R.id.stbstock_instock_stb);

            Log.d("position", "posiontag" + convertView);

            try {
                vc_id.setText(jArrList.getJSONObject(position).getString("vc_id"));
                stb_id.setText(jArrList.getJSONObject(position).getString("stb_id"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }



    /**
     * Taps on rows are delivered here and ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
}
