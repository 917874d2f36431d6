/*
 * Shows the operator's account as two tabs, CREDIT and DEBIT, each an EntriesFragment built with
 * its own endpoint and amount key. Each time a tab resumes, it checks the network. An EntriesTask
 * then posts the stored lcoid to that endpoint off the main thread and reads the reply's "result"
 * array. The array goes to the list on the main thread, and EntriesAdapter draws one row per
 * element. A failed request leaves the old rows in place and shows a toast.
 */
package in.melvatec.skynetcableprepaidapp.accounts;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import in.melvatec.skynetcableprepaidapp.R;
import in.melvatec.skynetcableprepaidapp.api.APIUrl;
import in.melvatec.skynetcableprepaidapp.app.App;
import in.melvatec.skynetcableprepaidapp.app.AppSettings;
import in.melvatec.skynetcableprepaidapp.network.HttpClient;
import in.melvatec.skynetcableprepaidapp.network.NetworkConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The operator's account: a CREDIT tab and a DEBIT tab, each listing the entries of that kind.
 */
public class AccountActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_bar_expiry);

        Toolbar toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);

        ViewPager viewPager = findViewById(R.id.view_pager);
        // FragmentPagerAdapter calls getItem only for a position whose fragment isn't already in
        // the FragmentManager. It files each page under the tag "android:switcher:<pager
        // id>:<position>", so a restored activity reuses its fragments and their arguments.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Position 0 is CREDIT, with amounts from "credit_amt"; position 1 is DEBIT, with
                // amounts from "total". This must stay in step with getPageTitle.
                return position == 0 ? EntriesFragment.of(APIUrl.CrdeitList, "credit_amt")
                        : EntriesFragment.of(APIUrl.DebitList, "total");
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return position == 0 ? "CREDIT" : "DEBIT";
            }
        });
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * One tab: the entries that the endpoint named in its arguments lists for the stored lcoid,
     * with the amount read from the key named there.
     */
    public static class EntriesFragment extends Fragment {

        private App app;
        private NetworkConnection connection;
        private EntriesAdapter listAdapter = new EntriesAdapter();
        /**
         * jArrList is the array the adapter shows. jArr receives each reply on the background
         * thread and is moved into jArrList only in onPostExecute, so the adapter's data changes
         * only on the main thread, together with notifyDataSetChanged.
         */
        private JSONArray jArrList = new JSONArray();
        private JSONArray jArr = new JSONArray();

        static EntriesFragment of(APIUrl url, String amountKey) {
            Bundle args = new Bundle();
            // The enum's name is stored because a Bundle holds strings, and doInBackground turns
            // it back with APIUrl.valueOf. Arguments survive re-creation, so a restored tab keeps
            // its endpoint.
            args.putString("url", url.name());
            args.putString("amount", amountKey);
            EntriesFragment fragment = new EntriesFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            app = (App) getActivity().getApplication();
            // A fresh AppSettings rereads the stored session, so the lcoid sent later is the one
            // saved at the latest login.
            app.setAppSettings(new AppSettings(getActivity()));
            connection = new NetworkConnection(getActivity());
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.debit_listview_layout, container, false);
            ListView listView = view.findViewById(R.id.task_list);
            listView.setAdapter(listAdapter);
            return view;
        }

        @Override
        public void onResume() {
            super.onResume();
            // This runs on every resume, so coming back to the tab fetches the list again.
            if (prepareExecuteAsync()) {
                new EntriesTask().execute();
            }
        }

        /**
         * Returns true only when the active network is connected. A network that is still
         * connecting, or no network at all, gives a toast and false, and no request is sent.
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

        private class EntriesTask extends AsyncTask<String, Void, Boolean> {

            /**
             * The dialog is built with the task, so the task must be created while the fragment is
             * attached to its activity.
             */
            private ProgressDialog mDialog = new ProgressDialog(getActivity());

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
                    JSONObject send = new JSONObject();
                    send.put("lcoid", app.getAppSettings()._lcoid);
                    Log.e("Send:", send.toString());
                    // SendHttpPost returns null on a network or parse failure. The getJSONArray
                    // call then throws NullPointerException, which the catch below turns into
                    // false, as it does for a reply without a "result" array.
                    JSONObject response = HttpClient.SendHttpPost(
                            APIUrl.valueOf(getArguments().getString("url")).getURL(), send);
                    jArr = response.getJSONArray("result");
                    return true;
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                mDialog.dismiss();
                if (result) {
                    // The new array replaces the shown one before the adapter is told, so getCount
                    // and getView read the new rows.
                    jArrList = jArr;
                    listAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(getContext(), "You're offline", Toast.LENGTH_SHORT).show();
                }
            }
        }

        private class EntriesAdapter extends BaseAdapter {

            @Override
            public int getCount() {
                return jArrList.length();
            }

            @Override
            public Object getItem(int position) {
                return jArrList.opt(position);
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.account_entry_screen, parent, false);
                }
                JSONObject entry = jArrList.optJSONObject(position);
                ((TextView) convertView.findViewById(R.id.acc_date)).setText(entry.optString("addedon"));
                ((TextView) convertView.findViewById(R.id.acc_amount)).setText(entry.optString(getArguments().getString("amount")));
                ((TextView) convertView.findViewById(R.id.acc_balance)).setText(entry.optString("balance"));
                ((TextView) convertView.findViewById(R.id.acc_remark)).setText(entry.optString("remark"));
                return convertView;
            }
        }
    }
}
