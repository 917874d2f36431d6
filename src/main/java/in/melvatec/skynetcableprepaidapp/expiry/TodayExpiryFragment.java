/*
 * Shows the list that the today expiry endpoint returns, with a text filter the host can drive. On
 * each resume with a connection, RechargeTask shows a blocking spinner, posts the stored lcoid and
 * stores the reply's array in jArr. On the UI thread it then makes jArrList refer to that array.
 * RechargeAdapter draws rows from jArrList alone, so filtering and clearing just reassign that
 * field and notify the adapter. A search run before any fetch finishes filters the empty initial
 * jArr and shows nothing.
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

public class TodayExpiryFragment extends Fragment implements AdapterView.OnItemClickListener {
    public static final String MyPREFERENCES = "MyPrefs";
    public static final String date = "dateKey";
    public static final String amount = "totalKey";
    ListView listView;
    private App app;
    private RechargeAdapter listAdapter;
    private NetworkConnection connection;
    private NotificationManager mNotificationManager;
    private ImageLoader imageLoader;
    private String customerid;
    private boolean isSearch = false;
    private boolean reach = true;
    public boolean reching = true;
    int num = 1;
    /**
     * The rows currently shown. This is either jArr itself or a filtered array from onSearch. It
     * is reassigned by onPostExecute, onSearch and onSearchClear.
     */
    private JSONArray jArrList = new JSONArray();
    /**
     * The unfiltered result of the last successful fetch. onSearch always filters this array, so a
     * shorter query can bring rows back.
     */
    private JSONArray jArr = new JSONArray();
    private JSONObject response = new JSONObject();
    ArrayList<HashMap<String, String>> collection_list = new ArrayList<HashMap<String, String>>();
    SharedPreferences sharedPrefs;
    SharedPreferences.Editor editor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        connection = new NetworkConnection(getActivity());
        app = (App) getActivity().getApplication();
        // Each creation puts a new AppSettings on the shared App. doInBackground reads _lcoid from
        // it.
        app.setAppSettings(new AppSettings(getActivity()));
        listAdapter = new RechargeAdapter();
        imageLoader = new ImageLoader(getActivity());
        jArr = new JSONArray();
        connection = new NetworkConnection(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        try {
            view = layoutInflater.inflate(R.layout.debit_listview_layout, container, false);
            ListView lv = view.findViewById(R.id.task_list);
            // Supersedes the adapter from onCreate, so the field points at the adapter bound to
            // this ListView. notifyDataSetChanged calls on the field then refresh the visible
            // rows.
            listAdapter = new RechargeAdapter();
            lv.setAdapter(listAdapter);
            lv.setOnItemClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    private RechargeTask task;

    @Override
    public void onResume() {
        super.onResume();
        // The fetch repeats on every resume. Its result replaces whatever filtered view was
        // showing.
        if (prepareExecuteAsync()) {
            (task = new RechargeTask()).execute(
                    app.getAppSettings().__uAgentId,
                    app.getAppSettings().__uDbn
            );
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
     * Returns true only for an established connection. A connecting network and no network both
     * return false with different toasts, and the fetch is retried on the next resume.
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
     * Filters the full fetch, so shortening the query widens the result again. Each of seven
     * fields is tested as a case-insensitive substring. An empty query keeps every row that has a
     * canid.
     */
    public void onSearch(String newText) throws JSONException {
        JSONArray filteredSample = new JSONArray();

        try {
            // The seven tests run left to right and stop at the first match. A missing key makes
            // getString throw, and the inner catch skips the row. For example, a row lacking
            // stb_id is kept for a query matching its canid, but not for one matching only its
            // enddate. Both sides are lowercased, so the query "RA" matches the package "Gold
            // Ravi".
            for (int i = 0; i < jArr.length(); i++) {
                try {
                    // Search filter
                    if (
                            (jArr.getJSONObject(i).getString("canid").toLowerCase().contains(newText.toLowerCase())) ||
                                    (jArr.getJSONObject(i).getString("CustomerName").toLowerCase().contains(newText.toLowerCase())) ||
                                    (jArr.getJSONObject(i).getString("stb_id").toLowerCase().contains(newText.toLowerCase())) ||
                                    (jArr.getJSONObject(i).getString("vc_id").toLowerCase().contains(newText.toLowerCase())) ||
                                    (jArr.getJSONObject(i).getString("enddate").toLowerCase().contains(newText.toLowerCase())) ||
                                    (jArr.getJSONObject(i).getString("mobileNo").toLowerCase().contains(newText.toLowerCase())) ||
                                    (jArr.getJSONObject(i).getString("package").toLowerCase().contains(newText.toLowerCase()))
                            ) {
                        Log.e("Search:", "Query: " + newText + "\nJsonObject: " + jArr.getJSONObject(i).toString());
                        filteredSample.put(jArr.getJSONObject(i));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // From here jArrList is the filtered array, not jArr. The full list returns only via
            // onSearchClear or the next fetch.
            isSearch = true;
            jArrList = filteredSample;
            listAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onSearchClear() {
        // Shows every fetched row again by reusing the jArr object, without copying it.
        jArrList = jArr;
        isSearch = false;
        listAdapter.notifyDataSetChanged();
    }


    @Override
    public void onItemClick(AdapterView<?> view, View v, int position, long id) {
    }

    private class RechargeTask extends AsyncTask<String, Void, Boolean> {
        private String error_msg = "Server error!";
        /**
         * Kept as a field so onDestroy can dismiss it if the screen closes while the fetch runs.
         */
        private ProgressDialog mDialog = new ProgressDialog(getActivity());
        private String uDbn;

        @Override
        protected void onPreExecute() {

            mDialog.setMessage("Please wait...");
            mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mDialog.setIndeterminate(true);
            // The user cannot close the spinner. It closes only in onPostExecute, in the catch
            // below or in onDestroy.
            mDialog.setCancelable(false);
            mDialog.show();

        }

        @Override
        protected Boolean doInBackground(String... arg) {

            try {


                JSONObject jsonObj = new JSONObject();

                Log.d("LCO_IDREC", app.getAppSettings()._lcoid);


                SharedPreferences sharedPref = getActivity().getSharedPreferences(
                        Constants.APP_SETTINGS_KEY.APP_SETTINGS.name(), Context.MODE_PRIVATE);


                // The body carries only the lcoid from settings, here under the key "lcoId". The
                // three-day screen uses "lcoid".
                jsonObj.put("lcoId", app.getAppSettings()._lcoid);


                Log.e("Send:", jsonObj.toString());

                // A network call that blocks until the reply arrives, so it stays in
                // doInBackground.
                response = HttpClient.SendHttpPost(APIUrl.ExpiryListToday.getURL(), jsonObj);

                // getJSONArray throws JSONException if "todayDaysExp" is missing or is not an
                // array, and a null response throws a NullPointerException. Either way the catch
                // returns false. jArr is updated here, but the list keeps showing jArrList until
                // onPostExecute runs.
                jArr = response.getJSONArray("todayDaysExp");
                Log.d("paidpaid", "paidpaid");
                if (jArr != null) {
                    return true;
                }

            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
                mDialog.dismiss();
                return false;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            mDialog.dismiss();
            // A false result stands for any failure, including a malformed reply. Each failure
            // gets the same offline toast.
            if (result) {

                // Displaying the new array discards any filter that onSearch applied.
                jArrList = jArr;
                Log.d("prepaidlist", "prepaidlist");
                listAdapter.notifyDataSetChanged();
            } else {
                Toast.makeText(getContext(), "You're offline", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private class RechargeAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return jArrList.length();
        }

        @Override
        public Object getItem(int position) {
            try {
                // For a position past the end, the caught JSONException leads to returning the
                // boxed position.
                return jArrList.get(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return position;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressWarnings("unused")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Rows are recycled and every field is set again below. A missing key shows as empty
            // text, so no field keeps the recycled row's text.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.expiry_today_pack_screen, parent, false);

            }


            final TextView exp_can_id = convertView.findViewById(R.id.exp_canid);
            final TextView exp_mob_id = convertView.findViewById(R.id.exp_mobile);
            final TextView exp_name = convertView.findViewById(R.id.exp_name);
            final TextView exp_stb = convertView.findViewById(R.id.exp_stb);
            final TextView exp_vc = convertView.findViewById(R.id.exp_vc);
            final TextView exp_end = convertView.findViewById(R.id.exp_enddate);
            final TextView exp_pack = convertView.findViewById(R.id.exp_pack);
            final TextView exp_recharge = convertView.findViewById(R.id.exp_recharge);
            Log.d("position", "posiontag" + convertView);


            try {

                exp_can_id.setText(jArrList.getJSONObject(position).optString("canid"));
                exp_name.setText(jArrList.getJSONObject(position).optString("CustomerName"));
                exp_stb.setText(jArrList.getJSONObject(position).optString("stb_id"));
                exp_vc.setText(jArrList.getJSONObject(position).optString("vc_id"));
                exp_mob_id.setText(jArrList.getJSONObject(position).optString("mobileNo"));
                exp_pack.setText(jArrList.getJSONObject(position).optString("package"));
                exp_end.setText(jArrList.getJSONObject(position).optString("enddate"));


            } catch (JSONException e) {
                e.printStackTrace();

            }

            return convertView;
        }

    }


}
