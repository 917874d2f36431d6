/*
 * Lets the customer file a complaint: a department spinner, a subject and a description are filled
 * in, and the create button asks for confirmation before RechargeTask posts them. The ids come
 * from the hosting ComplaintListActivity through getMyData in onCreate, so the fragment must be
 * shown inside that activity or the cast fails. RechargeTask shows a wait dialog and sends the
 * request on a background thread. Back on the main thread it turns the server's key into a success
 * dialog, a failure dialog or an offline toast, using the response field that both halves of the
 * task share.
 */
package in.melvatec.skynetcableprepaidapp.recharge.complaints;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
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
import in.melvatec.skynetcableprepaidapp.recharge.RechargeActivity;
import in.melvatec.skynetcableprepaidapp.utility.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateComplaintFragment extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {

    ListView listView;
    String stbid;
    public static final String MyPREFERENCES = "MyPrefs";
    public static final String date = "dateKey";
    public static final String amount = "totalKey";
    String customerId;
    String vcid;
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
    Spinner spinner;

    String serviceid;
    SharedPreferences sharedPrefs;
    SharedPreferences.Editor editor;
    /**
     * Holds the spinner's selected label; it stays null until the spinner reports a selection, and
     * it is what the task sends as the department.
     */
    String spinneritem;
    String spinnerDepartment;
    EditText subject, des;
    String sub, description;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        connection = new NetworkConnection(getActivity());
        app = (App) getActivity().getApplication();
        app.setAppSettings(new AppSettings(getActivity()));

        // getMyData puts the set-top box id under val3 and the card id under val4, which is why
        // vcid reads val4 and stbid reads val3.
        Bundle data = ((ComplaintListActivity) getActivity()).getMyData();
        serviceid = data.getString("val1");
        customerId = data.getString("val2");
        vcid = data.getString("val4");
        stbid = data.getString("val3");


        imageLoader = new ImageLoader(getActivity());

        jArr = new JSONArray();
        connection = new NetworkConnection(getActivity());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = null;
        try {
            // Everything from inflation to wiring sits in one try, so any failure is printed and
            // the method returns whatever view was built, null if inflation itself failed.
            v = inflater.inflate(R.layout.createcomplain, container, false);
            spinner = v.findViewById(R.id.create_spinner);
            List<String> categories = new ArrayList<String>();

            // These three labels are both what the user sees and what is sent as the department,
            // so renaming one changes the value the server receives.
            categories.add("Technicals");
            categories.add("Accounts");
            categories.add("New Connection");


            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, categories);

            // Drop down layout style - list view with radio button
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            // attaching data adapter to spinner
            spinner.setAdapter(dataAdapter);

            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    // The label is taken from the adapter, so once set, spinneritem is one of the
                    // three category strings.
                    spinneritem = parent.getItemAtPosition(pos).toString();
                    if (spinneritem.equals("Technicals")) {
                        spinnerDepartment = "Technicals";

                    } else if (spinneritem.equals("Accounts")) {
                        spinnerDepartment = "Accounts";
                    } else if (spinneritem.equals("New Connection")) {
                        spinnerDepartment = "New Connection";
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            subject = v.findViewById(R.id.create_subject);
            des = v.findViewById(R.id.create_description);
            TextView close = v.findViewById(R.id.create_close);
            TextView create = v.findViewById(R.id.create_addcomplain);
            create.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Subject and description are read at click time, so the text typed before
                    // pressing create is what the dialog's YES sends.
                    sub = subject.getText().toString();
                    Log.e("subjectme", "subjectme" + sub);
                    description = des.getText().toString();
                    final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle("Confirm to Create Complaint...");
                    builder.setIcon(R.drawable.ic_receipt_black_24dp);
                    builder.setMessage("Are you sure you want to create Complaint!");
                    builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The network call starts only on YES. The constructor copies these
                            // values, but doInBackground reads customerId and spinneritem from the
                            // fragment fields when it runs.
                            RechargeTask task = new RechargeTask(app.getAppSettings()._lcoid, customerId, spinneritem, sub, description);
                            task.execute(app.getAppSettings().__uAgentId, app.getAppSettings().__uDbn);

                            dialog.cancel();
                        }
                    });
                    builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                }
            });
            // These reads run once while the view is built, so the fields start with the layout's
            // initial text; the create button overwrites them before any request.
            sub = subject.getText().toString();
            Log.e("subjectme", "subjectme" + sub);
            description = des.getText().toString();


        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return v;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onResume() {
        super.onResume();

        // The result is not used here, so on each resume this only shows a toast when the device
        // is not connected; sending happens from the create button.
        prepareExecuteAsync();
    }

    /**
     * Returns true only when a network is connected; while one is still connecting it says the
     * connection is temporarily unavailable, and with none it says the device is offline.
     */
    private boolean prepareExecuteAsync() {
        if (connection.isNetworkConnected()) {
            return true;
        } else if (connection.isNetworkConnectingOrConnected()) {
            Toast.makeText(getContext(), "Connection temporarily unavailable", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getContext(), "You're offline", Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * One instance is made per confirmed complaint; the constructor builds the wait dialog from
     * the fragment's context, so it must be created while the fragment is attached.
     */
    private class RechargeTask extends AsyncTask<String, Void, Boolean> {

        private ProgressDialog mDialog;
        private String error_msg = "Server error!", Lcoid, Customerid, Department, Subject, Description;


        public RechargeTask(String Lcoid, String Customerid, String Department, String Subject, String Description) {
            mDialog = new ProgressDialog(getContext());
            this.Lcoid = Lcoid;
            this.Customerid = Customerid;
            this.Department = Department;
            this.Subject = Subject;
            this.Description = Description;

        }

        @Override
        protected void onPreExecute() {

            // The user cannot cancel the dialog, so it stays until onPostExecute or the catch in
            // doInBackground dismisses it.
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
                SharedPreferences prefs = app.getSharedPreferences(
                        Constants.APP_SETTINGS_KEY.APP_SETTINGS.name(), Context.MODE_PRIVATE);

                // The body has five fields: lcoid from the app settings, customer_id and
                // department from the fragment, and subject and description from the task.
                param.put("lcoid", app.getAppSettings()._lcoid);
                param.put("customer_id", customerId);
                param.put("department", spinneritem);
                param.put("subject", Subject);
                param.put("description", Description);
                Log.e("Send:", param.toString());


                // The reply is stored in the shared response field so onPostExecute can tell a
                // server refusal from a failed call.
                response = HttpClient.SendHttpPost(APIUrl.CreateComplain.getURL(), param);
                if (response != null) {
                    // Only key 1 counts as created; a null reply skips this test and returns false
                    // below.
                    return response.getInt("key") == 1;
                }

            } catch (JSONException | NullPointerException e) {
                // Reached when the reply has no key or a null value is met on the way; the task
                // then reports false.
                e.printStackTrace();
                mDialog.dismiss();
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            // Runs for every outcome; any exception caught in the background arrives here as
            // false. A fragment already gone from its screen shows nothing.
            if (getActivity() == null) return;
            mDialog.dismiss();
            try {
                // Worked through: key 1 gives the green dialog; key 0 gives false and the red
                // dialog; key 2 gives false, fails the key 0 test and shows the offline toast; a
                // null reply also shows the toast.
                if (result) {

                    final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setIcon(R.drawable.ic_check_circle_black_24dp);

                    builder.setTitle(Html.fromHtml("<font color='#269700'>Complain created successfully</font>"));
                    builder.show();

                    // After 3000 ms, which is 3 s, RechargeActivity is started unless the user has
                    // left the screen. The success dialog is not dismissed and this fragment is not
                    // finished.
                    new android.os.Handler().postDelayed(
                            new Runnable() {
                                // The no-argument Handler is bound to the looper of the thread
                                // that made it, which for onPostExecute is the main thread, so
                                // this runs on the main thread.
                                public void run() {
                                    if (!isAdded()) return;
                                    Intent rechargeIntent = new Intent(getContext(), RechargeActivity.class);

                                    startActivity(rechargeIntent);
                                }
                            }, 3000);
                } else if (response != null && response.getInt("key") == 0) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setIcon(R.drawable.ic_highlight_off_black_24dp);

                    builder.setTitle(Html.fromHtml("<font color='#FF0000'>Complain not created successfully</font>"));
                    builder.show();


                } else {

                    Toast.makeText(getContext(), "You're offline", Toast.LENGTH_SHORT).show();

                }


            } catch (JSONException e) {
                // A reply without a key.
                e.printStackTrace();
                Toast.makeText(getContext(), "You're offline", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
