/*
 * Shows the customer's complaints as a list and lets a caller filter them by text. Each time the
 * fragment resumes with a network connection, a background task posts the LCO id and customer id
 * to the complaint-status endpoint and stores the reply's "support" array in jArr. On success,
 * jArrList is pointed at that array and the adapter redraws its rows from jArrList. onSearch
 * replaces jArrList with a filtered copy, and onSearchClear points it back at jArr. onDestroy
 * cancels any fetch still running.
 */
package in.melvatec.skynetcableprepaidapp.recharge.complaints.complaints;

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

public class StatusComplaintFragment extends Fragment implements AdapterView.OnItemClickListener {

    private App app;
    private NetworkConnection connection;
    private boolean isSearch = false;
    private ImageLoader imageLoader;
    private boolean reach = true;
    public boolean reching = true;
    ListView listView;
    String customterid;
    private String customerid;
    int num = 1;
    SharedPreferences sharedPrefs;

    public static final String MyPREFERENCES = "MyPrefs" ;
    public static final String date = "dateKey";
    public static final String amount = "totalKey";
    SharedPreferences.Editor editor;

    private NotificationManager mNotificationManager;
    /**
     * jArrList is what the adapter shows; jArr holds the full list from the last successful fetch.
     * Both start empty, so the list has zero rows until a fetch succeeds.
     */
    private JSONArray jArrList = new JSONArray();
    private JSONArray jArr = new JSONArray();
    private JSONObject response = new JSONObject();
    ArrayList<HashMap<String, String>> collection_list = new ArrayList<HashMap<String, String>>();
    /**
     * Replaced by a new instance in onCreateView. That later instance is the one bound to the
     * ListView and the one that notifyDataSetChanged reaches.
     */
    private RechargeAdapter listAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        connection = new NetworkConnection(getActivity());
        app = (App)getActivity().getApplication();
        app.setAppSettings(new AppSettings(getActivity()));
        listAdapter = new RechargeAdapter();

        imageLoader=new ImageLoader(getActivity());
        // Get customer id from Activity
        Bundle data = ((ComplaintListActivity) getActivity()).getMyData();
        // Only the customer id (val2) is needed here to ask for that customer's complaints.
        customerid = data.getString("val2");

        jArr = new JSONArray();
        connection =new NetworkConnection(getActivity());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        try{
            view = inflater.inflate(R.layout.debit_listview_layout, container, false);
            // locate listview in xml
            ListView listview = view.findViewById(R.id.task_list);
            listAdapter = new RechargeAdapter();

            listview.setAdapter(listAdapter);
            listview.setOnItemClickListener(this);
        }catch (Exception e){
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Holds the most recently started fetch so that onDestroy can cancel it. Each resume
     * overwrites it, so after two resumes only the second task is referenced.
     */
    private RechargeTask task;

    @Override
    public void onResume() {
        super.onResume();

        // A new fetch starts on every resume that finds a connection. Its result replaces any
        // search filter then in effect.
        if (prepareExecuteAsync()) {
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

    private boolean prepareExecuteAsync() {
        if (connection.isNetworkConnected()) {
            return true;
        }
        if (connection.isNetworkConnectingOrConnected()) {
            Toast.makeText(getActivity(), "Connection temporarily unavailable", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity(), "You're offline", Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    /**
     * Matches the query as a case-insensitive substring of addedDate, status, subject or
     * description.
     * Because jArrList is replaced with the result, a second search narrows the first. Only
     * onSearchClear brings back the full list.
     */
    public void onSearch(String query) throws JSONException {
        JSONArray matches = new JSONArray();
        try {
            for(int i= 0; i < jArrList.length(); i++){

                try {
                    // getString throws when a checked key is missing before a match is found, and
                    // that row is skipped. For example, a row without addedDate never matches.
                    if(jArrList.getJSONObject(i).getString("addedDate").toLowerCase().contains(query.toLowerCase()) ||
                            jArrList.getJSONObject(i).getString("status").toLowerCase().contains(query.toLowerCase()) ||
                            jArrList.getJSONObject(i).getString("subject").toLowerCase().contains(query.toLowerCase()) ||
                            jArrList.getJSONObject(i).getString("description").toLowerCase().contains(query.toLowerCase())
                    ) {

                        Log.e("Search:","Query: "+query+"\nJsonObject: "+jArrList.getJSONObject(i).toString());

                        matches.put(jArrList.getJSONObject(i));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            isSearch = true;
            jArrList = matches;
            // The adapter reads jArrList in getCount and getView, so this redraw shows only the
            // matches. An empty query matches every row that has addedDate, because every string
            // contains "". A null query throws from toLowerCase inside the inner try, and that row
            // is skipped, so the list is emptied.
            listAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onSearchClear() {
        // onSearch always builds a new array and never edits jArr, so jArr still holds the full
        // fetched list when this restores it.
        jArrList = jArr;
        isSearch = false;
        listAdapter.notifyDataSetChanged();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Fetches the complaint list once per instance. It writes the result to jArr, and
     * onPostExecute publishes it to the adapter.
     */
    private class RechargeTask extends AsyncTask<String, Void, Boolean> {

        private ProgressDialog mDialog;
        private String uDbn;
        private String error_msg = "Server error!";

        public RechargeTask() {

            this.mDialog = new ProgressDialog(getActivity());

        }

        @Override
        protected void onPreExecute() {
            mDialog.setMessage("Please wait...");
            mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mDialog.setIndeterminate(true);
            mDialog.setCancelable(false);
            mDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                JSONObject param = new JSONObject();
                Log.d("LCO_IDREC",app.getAppSettings()._lcoid);

                SharedPreferences sharedPreferences = getActivity().getSharedPreferences(
                        Constants.APP_SETTINGS_KEY.APP_SETTINGS.name(), Context.MODE_PRIVATE);

                param.put("lcoid",app.getAppSettings()._lcoid);
                param.put("customer_id",customerid);

                Log.e("Send:", param.toString());

                // A null reply makes the next line throw a NullPointerException, which the catch
                // below turns into false.
                response = HttpClient.SendHttpPost(APIUrl.StatusComplain.getURL(), param);

                // getJSONArray throws when "support" is missing or is not an array. Any reply that
                // carries the array, even an empty one, counts as success.
                jArr = response.getJSONArray("support");



                if (jArr != null)
                    return true;

            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
                mDialog.dismiss();
                return false;
            }
            return false;
        }

        /**
         * A cancelled AsyncTask runs onCancelled instead of this method, so the cancel in
         * onDestroy keeps this from touching a screen that is gone. Every failure, whatever its
         * cause, shows the same offline toast.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            mDialog.dismiss();
            if (result) {
                // Pointing jArrList at the fresh jArr drops any active search filter, so the full
                // list is shown again.
                jArrList = jArr;
                Log.d("prepaidneha","prepaidneha");
                listAdapter.notifyDataSetChanged();
            }
            else {
                Toast.makeText(getContext(), "You're offline", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Renders whichever array jArrList currently refers to, so swapping that reference and
     * notifying the adapter is enough to change the rows.
     */
    private class RechargeAdapter extends BaseAdapter {

        @Override
        public int getCount(){return jArrList.length();}

        @Override
        public Object getItem(int position) {
            // Returns the row object at position, or the position itself as an Integer if the
            // lookup throws.
            Object item = null;

            try {
                item = jArrList.get(position);
            } catch (JSONException e) {
                e.printStackTrace();
                item = position;
            }

            return item;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so row ids cannot tell one complaint from another.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {


            // A recycled row view is reused as is, and its text views are looked up again on every
            // call.
            if(convertView == null ) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.status_complain_new,parent,false);

            }
            TextView canid = convertView.findViewById(R.id.status_canid);
            TextView date = convertView.findViewById(R.id.status_date);
            TextView status = convertView.findViewById(R.id.status_status);
            TextView subject = convertView.findViewById(R.id.status_subject);
            TextView department = convertView.findViewById(R.id.status_department);
            TextView description = convertView.findViewById(R.id.status_description);
            TextView subscriber = convertView.findViewById(R.id.status_subscriber);
            Log.d("position","posiontag"+convertView);
            // The fields are filled in this order, and the first missing key stops the rest. For
            // example, a row without "subject" gets its date and status set, while on a recycled
            // view its subject, description, subscriber, department and canid keep the previous
            // row's text.
            try {
                date.setText(jArrList.getJSONObject(position).getString("addedDate"));
                status.setText(jArrList.getJSONObject(position).getString("status"));
                subject.setText(jArrList.getJSONObject(position).getString("subject"));
                description.setText(jArrList.getJSONObject(position).getString("description"));
                subscriber.setText(jArrList.getJSONObject(position).getString("subscriber"));
                department.setText(jArrList.getJSONObject(position).getString("department"));
                canid.setText(jArrList.getJSONObject(position).getString("canid"));

            } catch (JSONException e) {
                e.printStackTrace();
            }



            return convertView;
        }
    }
}
