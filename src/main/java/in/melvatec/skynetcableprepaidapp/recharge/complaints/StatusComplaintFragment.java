/*
 * Shows the customer's complaints as a list: each time the fragment resumes with a connection,
 * RechargeTask posts the lcoid and customer id and stores the returned support array. Two arrays
 * are kept: jArr holds the last fetched list and jArrList the one shown. RechargeAdapter reads
 * jArrList on every call, so swapping that reference and calling notifyDataSetChanged changes the
 * rows. onSearch narrows jArrList to matching entries and onSearchClear points it back at jArr;
 * the customer id comes from the hosting ComplaintListActivity, so the fragment works only inside
 * that activity.
 */
package in.melvatec.skynetcableprepaidapp.recharge.complaints;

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

    ListView listView;
    public static final String MyPREFERENCES = "MyPrefs";
    public static final String date = "dateKey";
    public static final String amount = "totalKey";
    String customterid;
    private boolean isSearch = false;

    private boolean reach = true;
    public boolean reching = true;
    private NetworkConnection connection;
    private App app;
    private String customerid;
    private ImageLoader imageLoader;
    int num = 1;
    private JSONArray jArrList = new JSONArray();
    private JSONArray jArr = new JSONArray();
    private JSONObject response = new JSONObject();
    ArrayList<HashMap<String, String>> collection_list = new ArrayList<HashMap<String, String>>();

    private NotificationManager mNotificationManager;
    private RechargeAdapter listAdapter;

    SharedPreferences sharedPrefs;
    SharedPreferences.Editor editor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        connection = new NetworkConnection(getActivity());
        app = (App) getActivity().getApplication();
        app.setAppSettings(new AppSettings(getActivity()));
        listAdapter = new RechargeAdapter();

        imageLoader = new ImageLoader(getActivity());

        Bundle data = ((ComplaintListActivity) getActivity()).getMyData();
        // Only the customer id, under val2, is needed for the status request.
        customerid = data.getString("val2");

        jArr = new JSONArray();
        connection = new NetworkConnection(getActivity());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = null;
        try{
            v = inflater.inflate(R.layout.debit_listview_layout, container, false);
            // This local list view is the one shown; the adapter made here replaces the one from
            // onCreate and is the one later notified.
            ListView listView = v.findViewById(R.id.task_list);
            listAdapter = new RechargeAdapter();
            listView.setAdapter(listAdapter);
            listView.setOnItemClickListener(this);
                }catch(Exception ex){
            ex.printStackTrace();
        }
        return v;
    }

    /**
     * Holds the latest fetch so onDestroy can cancel it; each resume with a connection replaces it
     * with a new task.
     */
    private RechargeTask task;

    @Override
    public void onResume() {
        super.onResume();
        // The list is fetched again on every resume, so returning to the tab refreshes it; with no
        // connection only a toast is shown and the old rows stay.
        if (prepareExecuteAsync()) {
            task = new RechargeTask();
            task.execute(app.getAppSettings().__uAgentId, app.getAppSettings().__uDbn);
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

    /**
     * Returns true only when a network is connected; while connecting it reports the connection as
     * temporarily unavailable, and otherwise as offline.
     */
    private boolean prepareExecuteAsync() {
        if (connection.isNetworkConnected()) {
            return true;
        } else if (connection.isNetworkConnectingOrConnected()) {
            Toast.makeText(getActivity(), "Connection temporarily unavailable", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity(), "You're offline", Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    /**
     * Keeps entries whose addedDate, status, subject or description contains the query, ignoring
     * case. For example, the query "open" keeps an entry whose status is "Open". The filter works on
     * jArrList, so repeated searches narrow the list further. An entry missing a field that is
     * checked is logged and left out.
     */
    public void onSearch(String query) throws JSONException {
        // Matches go into a new array, so jArr, where the full list lives, is left untouched and
        // onSearchClear can restore it.
        JSONArray matches = new JSONArray();
        try {
            for (int i = 0; i < jArrList.length(); i++) {
                try {
                    if (jArrList.getJSONObject(i).getString("addedDate").toLowerCase().contains(query.toLowerCase()) ||
                            (jArrList.getJSONObject(i).getString("status")).toLowerCase().contains(query.toLowerCase()) ||
                            (jArrList.getJSONObject(i).getString("subject")).toLowerCase().contains(query.toLowerCase()) ||
                            (jArrList.getJSONObject(i).getString("description")).toLowerCase().contains(query.toLowerCase())) {
                        Log.e("Search:", "Query: " + query + "\nJsonObject: " + jArrList.getJSONObject(i).toString());
                        matches.put(jArrList.getJSONObject(i));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            isSearch = true;
            jArrList = matches;
            listAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Points the shown list back at the full fetched array; because onSearch never changes jArr,
     * every entry comes back, whatever searches came before.
     */
    public void onSearchClear() {
        jArrList = jArr;
        isSearch = false;
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Each task runs one status request; its ProgressDialog is built from the fragment's context
     * in the constructor, so the task must be created while the fragment is attached, as onResume
     * does.
     */
    private class RechargeTask extends AsyncTask<String, Void, Boolean> {

        private ProgressDialog mDialog;
        private String uDbn, error_msg = "Server error!";


        public RechargeTask() {
            mDialog = new ProgressDialog(getContext());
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
                Log.d("LCO_IDREC", app.getAppSettings()._lcoid);
                // getActivity() is called on the background thread; if the fragment has been
                // detached by then it is null, and the NullPointerException is caught below,
                // giving false.
                SharedPreferences prefs = getActivity().getSharedPreferences(
                        Constants.APP_SETTINGS_KEY.APP_SETTINGS.name(), Context.MODE_PRIVATE);

                param.put("lcoid", app.getAppSettings()._lcoid);
                param.put("customer_id", customerid);
                Log.e("Send:", param.toString());


                // The reply goes into the shared response field; a null reply makes the next line
                // throw NullPointerException, which the catch turns into false.
                response = HttpClient.SendHttpPost(APIUrl.StatusComplain.getURL(), param);
                // getJSONArray throws when support is absent or not an array, so reaching the
                // return means a list arrived; for example a reply of {"support": []} gives true
                // with zero rows.
                jArr = response.getJSONArray("support");

                return jArr != null;

            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
                mDialog.dismiss();
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            mDialog.dismiss();
            if (result) {
                // The shown list becomes the fetched array itself, not a copy, until a search
                // replaces jArrList with a new array.
                jArrList = jArr;
                Log.d("prepaidneha", "prepaidneha");

                listAdapter.notifyDataSetChanged();
            } else {

                // Any false result, whether from no reply, a reply without a support array or a
                // detached fragment, shows the offline toast.
                Toast.makeText(getContext(), "You're offline", Toast.LENGTH_SHORT).show();
            }


        }
    }

    /**
     * Rows are built from jArrList at call time, so the adapter holds no data of its own and must
     * be notified after jArrList is reassigned.
     */
    private class RechargeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return jArrList.length();
        }

        @Override
        public Object getItem(int position) {
            try {
                return jArrList.get(position);
            } catch (JSONException e) {
                e.printStackTrace();
                // On a bad index the position itself is returned as an Integer instead of a JSON
                // object.
                return position;
            }
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so row ids cannot tell entries apart.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a view is inflated from status_complain_new only when the list
            // has none to reuse.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(R.layout.status_complain_new, parent, false);

            }
            TextView status_status = convertView.findViewById(R.id.status_status);
            TextView status_date = convertView.findViewById(R.id.status_date);
            TextView status_subject = convertView.findViewById(R.id.status_subject);
            TextView status_description = convertView.findViewById(R.id.status_description);
            TextView status_subscriber = convertView.findViewById(R.id.status_subscriber);
            TextView status_department = convertView.findViewById(R.id.status_department);
            TextView status_canid = convertView.findViewById(R.id.status_canid);

            Log.d("position", "posiontag"+ convertView);
            try {

                // Each of the seven fields is read by key; getString throws on the first missing
                // key, which stops the filling there and leaves the remaining fields with their
                // previous text.
                status_date.setText((jArrList.getJSONObject(position).getString("addedDate")));
                status_status.setText((jArrList.getJSONObject(position).getString("status")));
                status_subject.setText((jArrList.getJSONObject(position).getString("subject")));
                status_description.setText((jArrList.getJSONObject(position).getString("description")));
                status_subscriber.setText((jArrList.getJSONObject(position).getString("subscriber")));
                status_department.setText((jArrList.getJSONObject(position).getString("department")));
                status_canid.setText((jArrList.getJSONObject(position).getString("canid")));


            } catch (JSONException e) {
                e.printStackTrace();
            }

            return convertView;

        }
    }

}
