/*
 * Fetches the list of customers whose packs expire within five days and shows it in a ListView
 * with a local search filter. On every resume with a network connection, RechargeTask posts the
 * stored lcoid to the five-day expiry endpoint under a blocking dialog and reads the "fiveDaysExp"
 * array. jArr keeps the full fetched list and jArrList is what the adapter shows: either the same
 * array or a filtered copy built by onSearch. ExpiryListActivity calls onSearch and onSearchClear
 * as the query changes. onDestroy cancels a fetch still in flight.
 */
package in.melvatec.skynetcableprepaidapp.expiry;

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

public class FiveDaysFragment extends Fragment implements AdapterView.OnItemClickListener{


    private RechargeAdapter listAdapter;
    private boolean isSearch = false;
    private boolean reach = true;
    public boolean reching = true;
    int num = 1;
    private App app;

    private String customerid;

    private NotificationManager mNotificationManager;

    /**
     * The rows the adapter shows: the same array as jArr, or the filtered result of onSearch.
     */
    private JSONArray jArrList = new JSONArray();
    /**
     * The full list from the last successful fetch; searches always filter this array, never
     * jArrList.
     */
    private JSONArray jArr = new JSONArray();
    private JSONObject response = new JSONObject();
    ArrayList<HashMap<String, String>> collection_list = new ArrayList<HashMap<String, String>>();


    private ImageLoader imageLoader;

    public static final String MyPREFERENCES = "MyPrefs";
    public static final String amount = "totalKey";
    public static final String date = "dateKey";

    ListView listView;
    SharedPreferences sharedPrefs;
    SharedPreferences.Editor editor;

    private NetworkConnection connection;

    public FiveDaysFragment(){

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        connection = new NetworkConnection(getActivity());
        app = (App) getActivity().getApplication();
        // Builds fresh settings from preferences and puts them on App, so app.getAppSettings() is
        // not null when onResume and the fetch read it.
        app.setAppSettings(new AppSettings(getActivity()));
        listAdapter = new RechargeAdapter();
        imageLoader = new ImageLoader(getActivity());
        jArr = new JSONArray();

        connection = new NetworkConnection(getActivity());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = null;
        try {


            view = inflater.inflate(R.layout.debit_listview_layout, container, false);
            final ListView taskList = view.findViewById(R.id.task_list);
            // Replaces the adapter made in onCreate; this newer one is the one onPostExecute
            // notifies.
            listAdapter = new RechargeAdapter();
            taskList.setAdapter(listAdapter);
            taskList.setOnItemClickListener(this);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // Null if inflating or finding the list threw.
        return view;
    }


    private RechargeTask task;

    @Override
    public void onResume(){
        super.onResume();
        // Runs a new fetch on every resume, so returning to the screen reloads the list; the
        // request itself sends only lcoid.
        if(prepareExecuteAsync()){
            (task = new RechargeTask()).execute(app.getAppSettings().__uAgentId,app.getAppSettings().__uDbn);
        }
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

    private boolean prepareExecuteAsync(){
        // Fetches only when isNetworkConnected reports true; otherwise the toast text depends on
        // isNetworkConnectingOrConnected.
        if(!connection.isNetworkConnected()){
            if(connection.isNetworkConnectingOrConnected()){
                Toast.makeText(getActivity(), "Connection temporarily unavailable", Toast.LENGTH_SHORT).show();
            }
            else{
                Toast.makeText(getActivity(), "You're offline", Toast.LENGTH_SHORT).show();
            }
            return false;
        }
        return true;
    }


    private class RechargeTask extends AsyncTask<String, Void, Boolean> {
        private String error_msg = "Server error!";
        private String uDbn;
        /**
         * Built with the host activity when the task is constructed in onResume, on the main
         * thread.
         */
        private ProgressDialog mDialog = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {


            mDialog.setMessage("Please wait...");
            mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mDialog.setIndeterminate(true);
            // The user cannot close the dialog; it closes only in onPostExecute, onDestroy or a
            // failure branch.
            mDialog.setCancelable(false);
            mDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try
            {
                JSONObject jObj = new JSONObject();

                Log.d("LCO_IDREC",app.getAppSettings()._lcoid);

                getActivity().getSharedPreferences(Constants.APP_SETTINGS_KEY.APP_SETTINGS.name(), Context.MODE_PRIVATE);
                // The lcoid from the settings is the whole request body.
                jObj.put("lcoid", app.getAppSettings()._lcoid);
                Log.e("Send:", jObj.toString());

                //Send the request to the server
                response = HttpClient.SendHttpPost(APIUrl.ExpiryListFive.getURL(), jObj);

                //Parse the response from the server
                jArr = response.getJSONArray("fiveDaysExp");
                Log.d("paidpaid","paidpaid");

                // getJSONArray throws rather than returning null, so reaching this line means the
                // array was found.
                return jArr != null;

            }catch (JSONException e) {
                e.printStackTrace();
                // Reached when the reply lacks "fiveDaysExp" or is not valid JSON; a null response
                // reaches the next catch instead.
                mDialog.dismiss();
            } catch (NullPointerException npe) {
                npe.printStackTrace();
                mDialog.dismiss();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            mDialog.dismiss();

            if(result){
                // Points the shown list at the full array; any filter applied before the fetch
                // finished is dropped.
                jArrList = jArr;
                Log.d("prepaidneha","prepaidneha");
                listAdapter.notifyDataSetChanged();
            }else {
                // Every failure path ends here with the same toast.
                Toast.makeText(getContext(), "You're offline", Toast.LENGTH_SHORT).show();
            }

        }
    }


    private class RechargeAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // Row count follows jArrList, so it changes with each search or clear.
            return jArrList.length();
        }

        @Override
        public Object getItem(int position) {
            try {
                return jArrList.get(position);
            }catch (JSONException e){
                e.printStackTrace();
                // Falls back to the position as an Integer when the index is out of range.
                return position;
            }
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows get every field set again below; a missing key shows as empty text.
            if(convertView == null){
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.expiry_today_pack_screen, parent, false);
            }

            TextView exp_canid = convertView.findViewById(R.id.exp_canid);
            TextView exp_mobile = convertView.findViewById(R.id.exp_mobile);
            TextView exp_name = convertView.findViewById(R.id.exp_name);
            TextView exp_stb = convertView.findViewById(R.id.exp_stb);
            TextView exp_vc = convertView.findViewById(R.id.exp_vc);
            TextView exp_enddate = convertView.findViewById(R.id.exp_enddate);
            TextView exp_pack = convertView.findViewById(R.id.exp_pack);
            TextView exp_recharge = convertView.findViewById(R.id.exp_recharge);

            Log.d("position", "posiontag" + convertView);
            try {
                exp_canid.setText(jArrList.getJSONObject(position).optString("canid"));
                exp_name.setText(jArrList.getJSONObject(position).optString("CustomerName"));
                exp_stb.setText(jArrList.getJSONObject(position).optString("stb_id"));
                exp_vc.setText(jArrList.getJSONObject(position).optString("vc_id"));
                exp_mobile.setText(jArrList.getJSONObject(position).optString("mobileNo"));
                exp_pack.setText(jArrList.getJSONObject(position).optString("package"));
                exp_enddate.setText(jArrList.getJSONObject(position).optString("enddate"));


            } catch (JSONException e) {
                e.printStackTrace();
            }

            return convertView;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    public void onSearch(String query) throws JSONException{
        JSONArray filteredSample = new JSONArray();
        try {
            // filter the full list so that shortening the query widens the results again
            for (int row = 0; row < jArr.length(); row++) {
                try {
                    // Matches when any of the seven fields contains the query, ignoring case; for
                    // example "ab" matches CustomerName "Abel". Checks stop at the first match,
                    // but a row that lacks a key checked before a match throws and is skipped.
                    if ((jArr.getJSONObject(row).getString("canid").toLowerCase().contains(query.toLowerCase())) ||
                            (jArr.getJSONObject(row).getString("CustomerName").toLowerCase().contains(query.toLowerCase())) ||
                            (jArr.getJSONObject(row).getString("stb_id").toLowerCase().contains(query.toLowerCase())) ||
                            (jArr.getJSONObject(row).getString("vc_id").toLowerCase().contains(query.toLowerCase())) ||
                            (jArr.getJSONObject(row).getString("enddate").toLowerCase().contains(query.toLowerCase())) ||
                            (jArr.getJSONObject(row).getString("mobileNo").toLowerCase().contains(query.toLowerCase())) ||
                            (jArr.getJSONObject(row).getString("package").toLowerCase().contains(query.toLowerCase()))
                            ) {
                        Log.e("Search:", "Query: " + query + "\nJsonObject: " + jArr.getJSONObject(row).toString());
                        filteredSample.put(jArr.getJSONObject(row));
                    }
                } catch (JSONException e) {
                    // Drops only this row; the remaining rows are still checked.
                    e.printStackTrace();
                }
            }
            isSearch = true;
            // Before any fetch completes jArr is empty, so every search shows no rows.
            jArrList = filteredSample;
            listAdapter.notifyDataSetChanged();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
    public void onSearchClear() {
        // Shows the full fetched array again without a new request.
        jArrList = jArr;
        isSearch = false;
        listAdapter.notifyDataSetChanged();
    }
}
