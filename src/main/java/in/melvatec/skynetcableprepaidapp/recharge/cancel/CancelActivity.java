/*
 * Lists the packs active on one stb_id and vc_id and lets the user tick packs and deactivate them.
 * onCreate reads the ids from the launching Intent and wires the cancel button to a confirmation
 * dialog. onResume checks connectivity and runs RechargeTask, which posts the ids to the
 * cancel-list endpoint and hands the packdata array to RechargeAdapter through jArrList. The
 * adapter's checkboxes keep selectedPackIds in step. Confirming runs CheckButtonRechargeTask,
 * which posts those pack ids, shows a dialog chosen by the reply's key and opens RechargeActivity
 * three seconds later.
 */
package in.melvatec.skynetcableprepaidapp.recharge.cancel;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import in.melvatec.skynetcableprepaidapp.R;
import in.melvatec.skynetcableprepaidapp.api.APIUrl;
import in.melvatec.skynetcableprepaidapp.app.App;
import in.melvatec.skynetcableprepaidapp.app.AppSettings;
import in.melvatec.skynetcableprepaidapp.app.Constants;
import in.melvatec.skynetcableprepaidapp.network.HttpClient;
import in.melvatec.skynetcableprepaidapp.network.NetworkConnection;
import in.melvatec.skynetcableprepaidapp.recharge.RechargeActivity;
import in.melvatec.skynetcableprepaidapp.recharge.RechargeTabNewActivity;
import in.melvatec.skynetcableprepaidapp.utility.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public class CancelActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    public static final String MyPREFERENCES = "MyPrefs";
    static int x;
    public static final String amount = "totalKey";
    public static final String date = "dateKey";
    TextView tvcancel;
    TextView tv_stb;
    TextView tv_vc;
    CheckBox checkBox;

    private boolean isSearch = false;
    SharedPreferences sharedPrefs;
    SharedPreferences.Editor editor;
    private NetworkConnection connection;
    private App app;
    private RechargeAdapter listAdapter;
    private String customerId;
    JSONObject innerElem;



    int num = 1;
    ArrayList<String> stbid = new ArrayList<>();
    ArrayList<String> vcid = new ArrayList<>();



    private String stbId;

    private String vcId;


    private NotificationManager mNotificationManager;
    private ImageLoader imageLoader;
    /**
     * Rows the adapter draws. It starts empty, so the list shows nothing until RechargeTask
     * succeeds, and it is replaced only on the main thread in onPostExecute.
     */
    private JSONArray jArrList = new JSONArray();
    /**
     * RechargeTask writes the packdata array here on its background thread, and onPostExecute
     * later copies it into jArrList.
     */
    private JSONArray jArr = new JSONArray();
    private JSONArray jArr1 = new JSONArray();
    ArrayList<String> stbdate = new ArrayList<>();
    ArrayList<String> vcdate = new ArrayList<>();

    private JSONArray jArr2 = new JSONArray();
    private JSONObject response = new JSONObject();
    /**
     * Last reply from the deactivate call. onPostExecute reads its key again to pick the failure
     * dialog, so the reply must live between the two task steps.
     */
    private JSONObject cancelResponse = new JSONObject();


    public static String getData() {
        return customerdata;
    }

    private static String customerdata;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_bar_cancel);
        connection = new NetworkConnection(CancelActivity.this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        app = (App) getApplication();
        app.setAppSettings(new AppSettings(this));
        listAdapter = new RechargeAdapter();
        imageLoader = new ImageLoader(this);


        jArr = new JSONArray();

        new RechargeTabNewActivity().getMyData();
        // getExtras() is null when the launching Intent has no extras, and that would throw here.
        // The four ids read below are sent by every request on this screen.
        serviceid = getIntent().getExtras().getString("service_id");
        customerId = getIntent().getExtras().getString("customer_id");
        vcId = getIntent().getExtras().getString("vc_id");
        stbId = getIntent().getExtras().getString("stb_id");


        connection = new NetworkConnection(CancelActivity.this);

        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        listView = findViewById(R.id.dash_list);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(this);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        tvcancel = findViewById(R.id.can_cancel);
        // The button only asks for confirmation, and the request starts from the YES handler.
        tvcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                AlertDialog.Builder alertDialog = new AlertDialog.Builder(CancelActivity.this);
                alertDialog.setTitle("Confirm Pack Deactivation...");
                alertDialog.setIcon(R.drawable.ic_receipt_black_24dp);
                alertDialog.setMessage("Are you sure you want to Deactivate?");


                alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {

                    public void onClick(final DialogInterface dialog, int which) {
                        // doInBackground builds the request from the activity's serviceid, stbId,
                        // vcId and selectedPackIds when it runs. The request therefore carries
                        // whichever packs are ticked at that moment.
                        new CheckButtonRechargeTask(app.getAppSettings()._lcoid, serviceid, stbId, vcId, selectedPackIds.toString()).execute();
                        dialog.cancel();
                    }
                });

                alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }


                });


                alertDialog.show();
            }
        });

    }


    /**
     * Fetches the packs that can be deactivated for this stb_id and vc_id and publishes them to
     * the adapter.
     */
    private class RechargeTask extends AsyncTask<String, Void, Boolean> {

        private String error_msg = "Server error!", uDbn;
        private ProgressDialog mDialog = new ProgressDialog(CancelActivity.this);


        @Override
        protected void onPreExecute() {
            mDialog.setMessage("Please wait...");
            mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mDialog.setIndeterminate(true);
            // Back presses can't dismiss the spinner, so only onPostExecute or the failure path
            // closes it.
            mDialog.setCancelable(false);
            mDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {

            try {
                JSONObject json = new JSONObject();
                Log.d("LCO_IDREC", app.getAppSettings()._lcoid);


                SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(
                        Constants.APP_SETTINGS_KEY.APP_SETTINGS.name(), Context.MODE_PRIVATE);

                json.put("lcoId", app.getAppSettings()._lcoid);
                json.put("service_id", serviceid);
                Log.d("serviceservice", serviceid);
                json.put("stb_id", stbId);
                json.put("vc_id", vcId);
                Log.e("Send:", json.toString());


                // SendHttpPost blocks this background thread. A null reply makes the next line
                // throw NullPointerException, and the catch turns that into false.
                response = HttpClient.SendHttpPost(APIUrl.CancelList.getURL(), json);


                // getJSONArray throws when packdata is absent or isn't an array, so reaching the
                // return means the array was found.
                jArr = response.getJSONArray("packdata");

                Log.d("paidpaid", "paidpaid");

                return jArr != null;


            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();

                mDialog.dismiss();
            }
            return false;

        }

        @Override
        protected void onPostExecute(Boolean result) {
            mDialog.dismiss();
            // Every failure shows the offline toast, including a bad reply from a reachable
            // server.
            if (result) {

                // The swap happens on the main thread just before notifyDataSetChanged, because
                // the adapter reads jArrList while drawing.
                jArrList = jArr;
                Log.d("prepaidneha", "prepaidneha");

                listAdapter.notifyDataSetChanged();
            } else
                Toast.makeText(getApplicationContext(), "You're offline", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // This runs after onCreate and again each time the screen comes back to the foreground, so
        // the pack list is fetched again every time. When offline, prepareExecuteAsync has already
        // shown a toast and nothing loads.
        if (prepareExecuteAsync())
            new RechargeTask().execute(
                    app.getAppSettings().__uAgentId,
                    app.getAppSettings().__uDbn
            );
    }

    /**
     * Returns true only for a live connection. Otherwise it tells the user whether the network is
     * still connecting or absent, then returns false.
     */
    private boolean prepareExecuteAsync() {

        if (connection.isNetworkConnected()) {

            return true;
        } else {

            if (connection.isNetworkConnectingOrConnected()) {

                Toast.makeText(CancelActivity.this, "Connection temporarily unavailable", Toast.LENGTH_SHORT).show();
            } else {

                Toast.makeText(CancelActivity.this, "You're offline", Toast.LENGTH_SHORT).show();
            }
            return false;
        }
    }


    /**
     * Draws one row per entry of jArrList, and each row's checkbox adds or removes that row's
     * pack_id in selectedPackIds.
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
                // If the index can't be read, the item falls back to the position number itself.
                return position;
            }
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }


        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            // Rows are recycled: an existing view is filled again rather than inflated, which is
            // why the checkbox state is reset for each position.
            if (view == null)
                view = getLayoutInflater().inflate(R.layout.cancel_screen_layout, viewGroup, false);



            TextView pack = view.findViewById(R.id.cancel_pack);
            TextView vc = view.findViewById(R.id.can_vcnew);
            TextView stb = view.findViewById(R.id.cancel_stb);

            TextView start = view.findViewById(R.id.can_start);
            TextView end = view.findViewById(R.id.can_end);

            tvcancel = view.findViewById(R.id.can_cancel);
            final CheckBox checkBox = view.findViewById(R.id.cancel_check);

            // A recycled row shows whether its own pack is ticked, not the last pack it showed.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(selectedPackIds.contains(jArrList.optJSONObject(position).optString("pack_id")));
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                    try {
                        if (isChecked) {
                            checkBox.setChecked(true);
                            // Ticking adds the row's pack_id and unticking removes one copy of it.
                            // For example, ticking rows with P1 and P3 leaves [P1, P3], and
                            // unticking the first leaves [P3].
                            selectedPackIds.add(jArrList.getJSONObject(position).getString("pack_id"));
                        } else {
                            selectedPackIds.remove(jArrList.getJSONObject(position).getString("pack_id"));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });


            Log.d("position", "posiontag" + view);


            try {
                // Every row shows the same vcId and stbId from the launching Intent. Only the
                // dates and package name come from the row's own JSON.
                vc.setText(vcId);
                stb.setText(stbId);
                // If a row lacks startdate, enddate or package, filling stops at that field and
                // the later text views keep their previous text.
                start.setText(jArrList.getJSONObject(position).getString("startdate"));
                end.setText(jArrList.getJSONObject(position).getString("enddate"));

                pack.setText(jArrList.getJSONObject(position).getString("package"));

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return view;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }


    /**
     * Up behaves like back and returns to the previous screen.
     */
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }





    private String serviceid;
    ListView listView;
    String[] strArr = new String[jArrList.length()];
    /**
     * The pack_id strings of the ticked rows. The adapter's checkbox listeners and the deactivate
     * request both use this list.
     */
    ArrayList<String> selectedPackIds = new ArrayList<>();
    ArrayList<HashMap<String, String>> collection_list = new ArrayList<>();


    /**
     * Sends the deactivate request for the ticked packs, shows the outcome and then opens
     * RechargeActivity.
     */
    private class CheckButtonRechargeTask extends AsyncTask<String, Void, Boolean> {

        private String Customerid, Lcoid, Serviceid, Stb, Vc, Packid;
        private String error_msg = "Server error!";
        private ProgressDialog mDialog = new ProgressDialog(CancelActivity.this);

        public CheckButtonRechargeTask(String Lcoid, String Serviceid, String Stb, String Vc, String Packid) {
            this.Lcoid = Lcoid;
            this.Serviceid = Serviceid;
            this.Stb = Stb;
            this.Vc = Vc;
            this.Packid = Packid;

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
                JSONObject json = new JSONObject();
                Log.d("LCO_IDREC", app.getAppSettings()._lcoid);


                json.put("lcoId", app.getAppSettings()._lcoid);
                json.put("service_id", serviceid);
                json.put("stb_id", stbId);
                json.put("vc_id", vcId);
                // JSONArray takes the list's values into the pack field, so ticked P1 and P3
                // become a two-element array.
                json.put("pack", new JSONArray(selectedPackIds));
                Log.e("Send:", json.toString());


                cancelResponse = HttpClient.SendHttpPost(APIUrl.CANCELButton.getURL(), json);


                Log.d("custrest","cust1"+ cancelResponse);


                    // Only key 1 counts as success. Other keys return false, and onPostExecute
                    // tells them apart.
                    return cancelResponse != null && cancelResponse.getInt("key") ==1;


            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();

                mDialog.dismiss();
            }
            return false;

        }

        @Override
        protected void onPostExecute(Boolean result) {
            mDialog.dismiss();
            try {
                if (result) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(CancelActivity.this);

                    alertDialog.setIcon(R.drawable.ic_check_circle_black_24dp);
                    alertDialog.setTitle(Html.fromHtml("<font color='#269700'>Cancel pack successfully</font>"));
                    alertDialog.show();



                    // show the message for a while, then go back to the recharge screen
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            Intent intent = new Intent(App.getContext(), RechargeActivity.class);
                            startActivity(intent);
                        }
                    }, 3000);

                } else if (cancelResponse.getInt("key") == 0)

                {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(CancelActivity.this);

                    alertDialog.setIcon(R.drawable.ic_highlight_off_black_24dp);
                    alertDialog.setTitle(Html.fromHtml("<font color='#FF0000'>Please deactive A-la-carte & bouquet first!</font>"));
                    alertDialog.show();

                    // show the message for a while, then go back to the recharge screen
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {

                            Intent intent = new Intent(App.getContext(), RechargeActivity.class);
                            startActivity(intent);
                        }
                    }, 3000);

                }
                else if (cancelResponse.getInt("key") == 2)

                {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(CancelActivity.this);
                    alertDialog.setTitle(Html.fromHtml("<font color='#FF4500'>Cancel pack has been failed</font>"));
                    alertDialog.setIcon(R.drawable.ic_highlight_off_black_24dp);
                    alertDialog.show();


                    // show the message for a while, then go back to the recharge screen
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {


                            Intent intent = new Intent(App.getContext(), RechargeActivity.class);
                            startActivity(intent);
                        }
                    }, 3000);
                }

                else if (cancelResponse.getInt("key") == 3)

                {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(CancelActivity.this);
                    alertDialog.setTitle(Html.fromHtml("<font color='#FF4500'>Some thing went wrong!</font>"));
                    alertDialog.setIcon(R.drawable.ic_highlight_off_black_24dp);
                    alertDialog.show();


                    // show the message for a while, then go back to the recharge screen
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {


                            Intent intent = new Intent(App.getContext(), RechargeActivity.class);
                            startActivity(intent);
                        }
                    }, 3000);
                }


                } catch (JSONException | NullPointerException ex) {
                // No reply at all, or one without a key.
                ex.printStackTrace();
                Toast.makeText(CancelActivity.this, "You're offline", Toast.LENGTH_SHORT).show();


            }
        }


    }

    /**
     * Joins the arrays in argument order, so [a, b] and [c] give [a, b, c]. Each entry goes
     * through optJSONObject, so an entry that isn't an object is put as null.
     */
    public static JSONArray mergeMultiJsonArray(JSONArray... jArr) {
        JSONArray merged = new JSONArray();
        for (JSONArray array : jArr) {
            for (int i = 0; i < array.length(); i++) {
                merged.put(array.optJSONObject(i));
            }
        }
        return merged;
    }


}
