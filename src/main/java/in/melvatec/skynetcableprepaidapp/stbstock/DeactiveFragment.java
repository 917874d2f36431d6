/*
 * Lists set-top box records fetched from the deactiveSTB endpoint with status "0", showing each
 * record's name, STB id, VC id and canid, and filters them by typed text. Each resume checks
 * connectivity and, if connected, starts DeactivesStbStockTask, which posts the operator id and
 * keeps the returned "data" array in jArr before pointing jArrList at it on the UI thread. The
 * adapter draws only jArrList. onSearch narrows the view by pointing jArrList at a filtered array
 * built from jArr, and onSearchClear points it back, each followed by notifyDataSetChanged. The
 * hosting activity calls these two methods as the search text changes.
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

public class DeactiveFragment extends Fragment implements AdapterView.OnItemClickListener {

    private App app;
    private NetworkConnection connection;
    private DeactiveStbStockFragmentAdapter listAdapter;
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
     * jArr holds the last full list from the server, and jArrList is what the adapter shows:
     * either jArr itself or a filtered array built from it. Both start empty, so the list has zero
     * rows before the first fetch succeeds.
     */
    private JSONArray jArrList = new JSONArray();
    private JSONArray jArr = new JSONArray();
    private JSONObject response = new JSONObject();
    ArrayList<HashMap<String, String>> collection_list= new ArrayList<HashMap<String, String>>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // AppSettings is rebuilt here on every create, and the fetch task later reads the operator
        // id from it. onCreateView replaces this first adapter with the one attached to the list,
        // which is the one notifyDataSetChanged later reaches.
        super.onCreate(savedInstanceState);
        connection = new NetworkConnection(getActivity());
        app = (App) getActivity().getApplication();
        app.setAppSettings(new AppSettings(getActivity()));
        listAdapter = new DeactiveStbStockFragmentAdapter();
        imageLoader = new ImageLoader(getActivity());
        jArr = new JSONArray();
        connection = new NetworkConnection(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View rootView = null;
        // If inflation itself fails, the error is only printed and null is returned, so the
        // fragment gets no view.
        try {
            rootView = inflater.inflate(R.layout.debit_listview_layout, container, false);
            ListView listView = rootView.findViewById(R.id.task_list);
            listAdapter = new DeactiveStbStockFragmentAdapter();
            listView.setAdapter(listAdapter);
            listView.setOnItemClickListener(this);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    private DeactivesStbStockTask task;

    @Override
    public void onResume() {
        super.onResume();

        // This runs on every resume, so coming back to the screen refetches and replaces the list.
        // Without a connection nothing is fetched and the last list stays. The task field holds
        // only the newest task, which is the one onDestroy cancels.
        if(prepareExecuteAsync())
            (task = new DeactivesStbStockTask()).execute(app.getAppSettings().__uAgentId, app.getAppSettings().__uDbn);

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
        // Only a fully connected network allows the fetch. A network that is still connecting gets
        // a "temporarily unavailable" toast, no network gets "You're offline", and both of these
        // cases return false.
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
        // The query is matched case-insensitively as a substring of cname, canid, stb_id, vc_id or
        // society, in that order, stopping at the first match. Matching always runs against the
        // full jArr, so each keystroke filters from scratch rather than narrowing the previous
        // result. For example, "ab" keeps a record whose cname is "Abhi" without reading its other
        // fields.
        JSONArray filteredArray = new JSONArray();
        try{


        for (int i = 0; i < jArr.length(); i++) {
            // A record missing a field that the check reaches throws, is printed and left out. A
            // record that already matched on an earlier field is kept even if later fields are
            // missing.
            try {
                if (jArr.getJSONObject(i).getString("cname").toLowerCase().contains(query.toLowerCase())
                        || jArr.getJSONObject(i).getString("canid").toLowerCase().contains(query.toLowerCase())
                        || jArr.getJSONObject(i).getString("stb_id").toLowerCase().contains(query.toLowerCase())
                        || jArr.getJSONObject(i).getString("vc_id").toLowerCase().contains(query.toLowerCase() )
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

            // The filtered array is new, so jArr still holds the full list for the next search or
            // for onSearchClear.
            jArrList = filteredArray;
            listAdapter.notifyDataSetChanged();

        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    public void onSearchClear() {
        // The full list is shown again by sharing jArr itself, not a copy.
        jArrList = jArr;

        isSearch = false;
        listAdapter.notifyDataSetChanged();
    }

    /**
     * The task is created on the UI thread because its constructor builds the ProgressDialog from
     * the activity. onDestroy reaches mDialog through the fragment's task field.
     */
    private class DeactivesStbStockTask extends AsyncTask<String, Void, Boolean> {

        private ProgressDialog mDialog;
        private String error_msg = "Server error!";
        private String uDbn;

        protected DeactivesStbStockTask() {
            mDialog = new ProgressDialog(getActivity());
        }

        @Override
        protected void onPreExecute() {
            mDialog.setMessage("Please wait...");
            mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mDialog.setIndeterminate(true);
            // The user cannot dismiss the dialog, so it stays up until the task ends or the
            // fragment is destroyed.
            mDialog.setCancelable(false);
            mDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... args) {
            boolean result = false;
            try{
                JSONObject request = new JSONObject();
                Log.d("LCO_IDREC", app.getAppSettings()._lcoid);
                request.put("lcoid", app.getAppSettings()._lcoid);
                // Status "0" is what separates this request from the in-stock list, which posts
                // "1". The operator id goes out under both "lcoid" and "lcoId" with the same
                // value.
                request.put("status", "0");
                SharedPreferences sharedPreferences = getActivity().getSharedPreferences(Constants.APP_SETTINGS_KEY.APP_SETTINGS.name(), Context.MODE_PRIVATE);
                request.put("lcoId", app.getAppSettings()._lcoid);
                Log.e("Send:" , request.toString());
                // This is a blocking POST made on the background thread. jArr changes here, but
                // the screen is unaffected until onPostExecute repoints jArrList.
                response = HttpClient.SendHttpPost(APIUrl.deactiveSTB.getURL(), request);
                // Success requires the response's "key" to equal 1, and only then does "data"
                // replace the full list. A response without it throws here and ends the task with
                // false.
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
            // The dialog is closed first, whatever the outcome. On success, jArrList points at the
            // new jArr, so any search filter in effect is dropped and the full list shows. Any
            // false result, including a reply whose key is not 1, shows the "You're offline"
            // toast.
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
     * Every call reads jArrList, so swapping that field and calling notifyDataSetChanged is all it
     * takes to change the rows.
     */
    private class DeactiveStbStockFragmentAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return jArrList.length();
        }

        @Override
        public Object getItem(int position) {
            // Returns the record's JSON object, or the position as an Integer if the entry cannot
            // be read.
            try {
                return jArrList.get(position);
            } catch (JSONException e) {
                e.printStackTrace();
                return position;
            }
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A recycled row is reused when one is given, and a new one is inflated only
            // otherwise.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.stbstock_deactive_screen, parent, false);
            }


            TextView cname = convertView.findViewById(R.id.deactive_stbstock_name);
            TextView stb_id = convertView.findViewById(R.id.deactive_stbstock_stb);
            TextView vc_id = convertView.findViewById(R.id.deactive_stbstock_vc);
            // The canid value is shown in the view whose id is deactive_stbstock_date.
            TextView canid = convertView.findViewById(R.id.deactive_stbstock_date);


            Log.d("position", "posiontag" + convertView);

            try {
                vc_id.setText(jArrList.getJSONObject(position).getString("vc_id"));
                stb_id.setText(jArrList.getJSONObject(position).getString("stb_id"));
                canid.setText(jArrList.getJSONObject(position).getString("canid"));
                cname.setText(jArrList.getJSONObject(position).getString("cname"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }



    /**
     * Row taps reach this listener but do nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
}
