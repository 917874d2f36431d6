/*
 * Shows a summary dashboard and four navigation tiles. On every resume, if the device is online, a
 * background task posts the saved lcoid to the dashboard endpoint and takes the reply's "result"
 * array. The array is swapped into jArrList on the main thread, and the inner adapter then draws
 * one summary row per element: credit, debit, balance, set-top box counts, expiry counts and
 * today's recharges. jArrList is shared between the task and the adapter, which reads it each time
 * it draws. onCreate must run before onCreateView and onResume, because it sets up the adapter,
 * app settings and connection checker that they use.
 */
package in.melvatec.skynetcableprepaidapp.home;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import in.melvatec.skynetcableprepaidapp.R;
import in.melvatec.skynetcableprepaidapp.accounts.AccountActivity;
import in.melvatec.skynetcableprepaidapp.api.APIUrl;
import in.melvatec.skynetcableprepaidapp.app.App;
import in.melvatec.skynetcableprepaidapp.app.AppSettings;
import in.melvatec.skynetcableprepaidapp.expiry.ExpiryListActivity;
import in.melvatec.skynetcableprepaidapp.network.HttpClient;
import in.melvatec.skynetcableprepaidapp.network.NetworkConnection;
import in.melvatec.skynetcableprepaidapp.recharge.RechargeCuctomerlistActivity;
import in.melvatec.skynetcableprepaidapp.stbstock.StbStockListActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashboardFragment extends Fragment implements AdapterView.OnItemClickListener {

    public App app;
    ListView listView;
    List<DashboardVO> mItems;
    private DashBaordAdapter listAdapter;
    private NetworkConnection connection;
    AppSettings appSettings;
    ArrayList<HashMap<String, String>> dashboard_list;
    /**
     * The array the adapter reads. It starts empty, so the list shows no rows until a fetch
     * succeeds, and it is only reassigned on the main thread in onPostExecute.
     */
    private JSONArray jArrList = new JSONArray();
    /**
     * Written by the background fetch and copied into jArrList only after the fetch succeeds.
     */
    private JSONArray jArr = new JSONArray();
    private JSONObject response = new JSONObject();
    private LinearLayout rechargeTile;
    private LinearLayout stbStockTile;
    private LinearLayout newCafTile;
    private LinearLayout expiryTile;
    private LinearLayout accountTile;
    private NotificationManager mNotificationManager;


    public DashboardFragment() {
        // Required empty public constructor

        dashboard_list = new ArrayList<HashMap<String, String>>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hosting activity's application must be an App, or this cast throws.
        app = ((App) getActivity().getApplication());
        new DashBoardTTask();
        // Settings are rebuilt on each creation, before onResume reads the agent id and dbn from
        // them.
        app.setAppSettings(new AppSettings(getActivity()));

        // The first getInstance call reads the saved model from app storage, and asking for a key
        // adds a default entry for it when it is absent.
        DashboardModel dashModel = DashboardModel.getInstance();
        dashModel.getDashBoardList("in.melvatec.ccndigitallcoprepaidapp.home");

        // Created here, before onCreateView runs, because that method attaches this adapter to the
        // list.
        listAdapter = new DashBaordAdapter();
        connection = new NetworkConnection(getActivity());

    }

    private DashBoardTTask task;

    @Override
    public void onResume() {
        super.onResume();
        // A new task starts on every resume, so coming back from a tile screen reloads the
        // figures. Keeping it in task lets onDestroy cancel it, and when offline only a toast is
        // shown.
        if (prepareExecuteAsync()) {
            (task = new DashBoardTTask()).execute(app.getAppSettings().__uAgentId, app.getAppSettings().__uDbn);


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

        // Returns true only when connected; otherwise the toast tells a connection still being set
        // up apart from no connection at all.
        if (connection.isNetworkConnected()) return true;

        if (connection.isNetworkConnectingOrConnected()) {
            Toast.makeText(getActivity(), "Connection temporarily unavailable", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity(), "You're offline", Toast.LENGTH_SHORT).show();
        }

        return false;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View v = null;
        // Any failure while inflating or wiring is only printed, and whatever view exists at that
        // point is returned, which is null if inflation failed.
        try {
            v = inflater.inflate(R.layout.dashboard_listview_layout, container, false);
            listView = v.findViewById(R.id.dash_list);
            listView.setAdapter(listAdapter);
            listView.setOnItemClickListener(this);

            rechargeTile = v.findViewById(R.id.rechargenew);
            stbStockTile = v.findViewById(R.id.stbstocknew);
            newCafTile = v.findViewById(R.id.homenew);
            expiryTile = v.findViewById(R.id.expirynew);

            accountTile = v.findViewById(R.id.accountsnew);

            // Each tile listener starts its own activity from this fragment's context.
            rechargeTile.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(getContext(), RechargeCuctomerlistActivity.class);

                    startActivity(intent);

                }
            });

            accountTile.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(getContext(), AccountActivity.class);

                    startActivity(intent);

                }
            });
            stbStockTile.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(getContext(), StbStockListActivity.class);
                    startActivity(intent);

                }
            });

            expiryTile.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(getContext(), ExpiryListActivity.class);
                    startActivity(intent);

                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }

        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


    }

    /**
     * One row per element of jArrList, read at draw time, so replacing jArrList and calling
     * notifyDataSetChanged is all a refresh needs.
     */
    public class DashBaordAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            return jArrList.length();

        }

        @Override
        public Object getItem(int position) {
            try {
                // JSONArray.get throws for an index out of range, and in that case the position
                // itself is returned as an Integer.
                return jArrList.get(position);
            } catch (JSONException e) {
                e.printStackTrace();
                return position;
            }
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled row is reused as is, and a new one is inflated only when none is passed
            // in.
            if (convertView == null) {

                LayoutInflater inflater = LayoutInflater.from(getActivity());
                convertView = inflater.inflate(R.layout.fragment_home, parent, false);

            }
            TextView accountcredited, accountdebited, accountbalance;
            TextView stbactive, stbdeactive, stbinstock;
            TextView expirytoday, expirythreedays, expiryfivedays;
            TextView todayrecharge, todayrefund;

            LinearLayout active;
            LinearLayout inactive;
            LinearLayout instock;
            LinearLayout lcredit;
            LinearLayout ldebit;

            accountcredited = convertView.findViewById(R.id.account_credit_text);
            accountdebited = convertView.findViewById(R.id.account_debit_text);
            accountbalance = convertView.findViewById(R.id.account_balance_text);
            stbactive = convertView.findViewById(R.id.stb_active_text);
            stbdeactive = convertView.findViewById(R.id.stb_deactive_text);
            stbinstock = convertView.findViewById(R.id.stb_total_text);
            expiryfivedays = convertView.findViewById(R.id.expiry_fivedays_text);
            expirythreedays = convertView.findViewById(R.id.expiry_threedays_text);
            expirytoday = convertView.findViewById(R.id.expiry_today_text);
            todayrecharge = convertView.findViewById(R.id.today_recharge_text);
            todayrefund = convertView.findViewById(R.id.today_refund_text);
            active = convertView.findViewById(R.id.stbsctive_layout);
            inactive = convertView.findViewById(R.id.stbdeactive_layout);
            instock = convertView.findViewById(R.id.stbinstock_layout);

            lcredit = convertView.findViewById(R.id.account_credit);
            ldebit = convertView.findViewById(R.id.account_debit);
            // The first missing key or non-object element throws and skips the setText calls after
            // it, so those fields keep the reused row's old text. For example, without "instock"
            // the first five fields update and the last six do not.
            try {
                accountcredited.setText(jArrList.getJSONObject(position).getString("totalcredit"));
                accountdebited.setText(jArrList.getJSONObject(position).getString("totaldebit"));
                accountbalance.setText(jArrList.getJSONObject(position).getString("totalbalance"));
                stbactive.setText(jArrList.getJSONObject(position).getString("activebox"));
                stbdeactive.setText(jArrList.getJSONObject(position).getString("deactivebox"));
                stbinstock.setText(jArrList.getJSONObject(position).getString("instock"));
                expiryfivedays.setText(jArrList.getJSONObject(position).getString("expday5"));
                expirythreedays.setText(jArrList.getJSONObject(position).getString("expday3"));
                expirytoday.setText(jArrList.getJSONObject(position).getString("expday0"));
                todayrecharge.setText(jArrList.getJSONObject(position).getString("todayrecharge"));
                // The refund field shows the server's todayrechargecount value.
                todayrefund.setText(jArrList.getJSONObject(position).getString("todayrechargecount"));


            } catch (JSONException e) {
                e.printStackTrace();
            }


            return convertView;
        }

    }

    public class DashBoardTTask extends AsyncTask<String, Void, Boolean> {


        private String error_msg = "Server error!";
        /**
         * The dialog is built from getActivity() when the task is constructed, so the task must be
         * created while the fragment is attached.
         */
        private ProgressDialog mDialog = new ProgressDialog(getActivity());
        private JSONObject response;
        private String uDbn;
        HashMap<String, String> map;

        @Override
        protected void onPreExecute() {

            mDialog.setMessage("Please wait...");
            mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mDialog.setIndeterminate(true);
            // Not cancelable, so the spinner blocks the screen until onPostExecute dismisses it.
            mDialog.setCancelable(false);
            mDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                JSONObject send = new JSONObject();

                // The request body carries only the lcoid saved in the app settings.
                send.put("lcoid", app.getAppSettings()._lcoid);

                Log.e("Send:", send.toString());

                // A null reply makes the following getJSONArray call throw a NullPointerException,
                // which the catch turns into a false result.
                response = HttpClient.SendHttpPost(APIUrl.DashBoard.getURL(),send);

                Log.d("nehahere", "neha" + response);

                // getJSONArray throws when "result" is missing or is not an array, so getting past
                // this line means jArr holds the reply's array.
                jArr = response.getJSONArray("result");

                Log.d("paidpaid", "paidpaid");

                return jArr == null ? false : true;
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
                mDialog.dismiss();
            }
            return false;
        }

        /**
         * Runs on the main thread. After cancel(true) from onDestroy, AsyncTask calls onCancelled
         * instead, so a destroyed screen gets neither a list update nor a toast.
         */
        @Override
        protected void onPostExecute(Boolean resultData) {
            mDialog.dismiss();
            if (resultData) {

                // The array is swapped here, on the main thread, so the adapter never sees it
                // change while drawing.
                jArrList = jArr;

                Log.d("prepaidneha", "prepaidneha");
                listAdapter.notifyDataSetChanged();


            } else {

                // Every failure, whether no reply, bad JSON or no result array, shows this same
                // toast.
                Toast.makeText(getContext(), "You're offline", Toast.LENGTH_SHORT).show();
            }
        }

    }


}
