/*
 * Lists active set-top box stock for the current _lcoid and lets the host screen filter it by
 * text. Each onResume checks connectivity and then runs ActivesStbStockTask, which posts lcoid
 * with status "1" to the ActiveSTB endpoint and, when key is 1, replaces the full list jArr.
 * onPostExecute points jArrList at jArr and refreshes the adapter, which reads rows only from
 * jArrList. onSearch and onSearchClear switch jArrList between a filtered copy and jArr, so the
 * list shows whichever one was set last.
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

public class ActiveFragment extends Fragment implements AdapterView.OnItemClickListener {

    public static final String MyPREFERENCES = "MyPrefs";
    public static final String amount = "totalKey";
    public static final String date = "dateKey";
    private ActiveStbStockFragmentAdapter listAdapter;
    private NetworkConnection connection;
    ListView listView;

    private boolean isSearch = false;
    private boolean reach = true;

    public boolean reching = true;
    int num = 1;
    /**
     * jArrList is what the adapter shows; jArr holds the full list from the last successful fetch.
     * Both start empty, so the list has no rows until a fetch succeeds.
     */
    private JSONArray jArrList = new JSONArray();
    private JSONArray jArr = new JSONArray();
    private JSONObject response = new JSONObject();
    private App app;
    ArrayList<HashMap<String, String>> collection_list = new ArrayList<>();
    private NotificationManager mNotificationManager;
    private String customerid;
    private ImageLoader imageLoader;
    SharedPreferences sharedPrefs;
    SharedPreferences.Editor editor;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        connection = new NetworkConnection(getActivity());
        app = (App) getActivity().getApplication();
        app.setAppSettings(new AppSettings(getActivity()));
        // onCreateView replaces this adapter with the one it binds to the ListView, so later
        // notifyDataSetChanged calls reach the list that is on screen.
        listAdapter = new ActiveStbStockFragmentAdapter();
        imageLoader = new ImageLoader(getActivity());


        jArr = new JSONArray();
        connection = new NetworkConnection(getActivity());


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        // Any exception while inflating or binding is caught and printed, and the method then
        // returns a null view.
        try {

            view = inflater.inflate(R.layout.debit_listview_layout, container, false);
            ListView listView = view.findViewById(R.id.task_list);
            listAdapter = new ActiveStbStockFragmentAdapter();
            listView.setAdapter(listAdapter);
            listView.setOnItemClickListener(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }


    private ActivesStbStockTask task;

    @Override
    public void onResume() {
        super.onResume();
        // The list is reloaded each time the fragment resumes. The task is kept in a field so
        // onDestroy can cancel it and close its dialog.
        if (prepareExecuteAsync())
            (task = new ActivesStbStockTask()).execute(app.getAppSettings().__uAgentId, app.getAppSettings().__uDbn);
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
        if (connection.isNetworkConnectingOrConnected())
            Toast.makeText(getActivity(), "Connection temporarily unavailable", Toast.LENGTH_SHORT).show();
        else Toast.makeText(getActivity(), "You're offline", Toast.LENGTH_SHORT).show();

        return false;
    }


    /**
     * Keeps entries whose vc_id, canid, stb_id, cname or society contains the query, ignoring
     * case. It filters the full list jArr, so shortening the query widens the result again. An
     * empty query keeps every entry, since contains("") is true.
     */
    public void onSearch(String query) throws JSONException {
        JSONArray filteredArray = new JSONArray();

        try {
            for (int i = 0; i < jArr.length(); i++) {

                try {
                    // The || checks stop at the first match. For example, the query "AB" matches a
                    // vc_id of "xab12" without reading the other fields. A field that is missing
                    // throws JSONException, which the inner catch handles, so that entry is left
                    // out and the loop continues with the next one.
                    if (jArr.getJSONObject(i).getString("vc_id").toLowerCase().contains(query.toLowerCase()) ||
                            jArr.getJSONObject(i).getString("canid").toLowerCase().contains(query.toLowerCase()) ||
                            jArr.getJSONObject(i).getString("stb_id").toLowerCase().contains(query.toLowerCase()) ||
                            jArr.getJSONObject(i).getString("cname").toLowerCase().contains(query.toLowerCase()) ||
                            jArr.getJSONObject(i).getString("society").toLowerCase().contains(query.toLowerCase())
                            ) {
                        Log.e("Search:", "Query: " + query + "\nJsonObject: " + jArr.getJSONObject(i).toString());
                        filteredArray.put(jArr.getJSONObject(i));
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
            isSearch = true;
            // Only the displayed list is replaced; jArr stays whole, so a later query is always
            // matched against every entry.
            jArrList = filteredArray;
            listAdapter.notifyDataSetChanged();
        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    /**
     * Restores the full list from memory without sending a new request.
     */
    public void onSearchClear() {
        jArrList = jArr; /* now jArr is same as that of jArrList */
        isSearch = false;
        listAdapter.notifyDataSetChanged();

    }


    private class ActivesStbStockTask extends AsyncTask<String, Void, Boolean> {
        private String error_msg = "Server error!";
        /**
         * The dialog is tied to the fragment's activity as it is when the task object is built.
         */
        private ProgressDialog mDialog = new ProgressDialog(getActivity());
        private String  uDbn;


@Override
protected void onPreExecute() {
        super.onPreExecute();
        mDialog.setMessage("Please wait...");
        mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mDialog.setIndeterminate(true);
        mDialog.setCancelable(false);
        mDialog.show();
        }

@Override
protected Boolean doInBackground(String... args) {
        boolean result = false;
        try {
        JSONObject request = new JSONObject();
        request.put("lcoid", app.getAppSettings()._lcoid);
        // The request carries the current _lcoid and a fixed status of "1"; the reply is kept in
        // the fragment's response field.
        request.put("status", "1");
        Log.d("LCO_IDREC", app.getAppSettings()._lcoid);

        getActivity().getSharedPreferences(Constants.APP_SETTINGS_KEY.APP_SETTINGS.name(), Context.MODE_PRIVATE);
        Log.e("Send:", request.toString());
        response = HttpClient.SendHttpPost(APIUrl.ActiveSTB.getURL(), request);

            // "data" replaces the full list only when key is 1. A response without "data" then
            // throws and counts as failure, and a null response is a failure as well.
            boolean accepted = response != null && response.getInt("key") == 1;
            if (accepted) jArr = response.getJSONArray("data");
        Log.d("activestock", "activestock1234" + String.valueOf(response));

        // Any exception skips this line, so the task returns false.
        result = accepted;

        } catch (JSONException | NullPointerException e) {
        e.printStackTrace();
        mDialog.dismiss();
        }
        return result;
        }


@Override
protected void onPostExecute(Boolean result) {
        mDialog.dismiss();

        if (result) {

        // jArrList is pointed at the newly fetched full list, so any filter that was active before
        // the fetch is no longer applied.
        jArrList = jArr;
        Log.d("prepaidneha", "prepaidneha");
        listAdapter.notifyDataSetChanged();

        }
        else
{
    // Every failure, whether there is no reply, the key is not 1, or the reply can't be parsed,
    // shows this same toast, and the list keeps its earlier contents.
    Toast.makeText(getContext(), "You're offline", Toast.LENGTH_SHORT).show();
            }
            }

            }


    /**
     * Taps on list rows do nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }


    /**
     * Every method reads the jArrList field on each call, so assigning a new array to the field
     * and calling notifyDataSetChanged is enough to redraw the list.
     */
    private class ActiveStbStockFragmentAdapter extends BaseAdapter {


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
            }
            // When get fails, the Integer position is returned in place of the row object.
            return position;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports an id of 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row view is reused, and a new one is inflated only when none is passed
            // in.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext())
                        .inflate(R.layout.stbstoc_active_screen, parent, false);
            }
            TextView cname = convertView.findViewById(R.id.active_stbstock_name);
            TextView stb_id = convertView.findViewById(R.id.active_stbstock_stb);
            TextView vc_id = convertView.findViewById(R.id.active_stbstock_vc);
            // The view with the _date id shows the canid value.
            TextView canid = convertView.findViewById(R.id.active_stbstock_date);


            Log.d("position", "posiontag" + convertView);


            // If a key is missing, the fields after it in this block are not set and keep the text
            // they already had.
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


}
