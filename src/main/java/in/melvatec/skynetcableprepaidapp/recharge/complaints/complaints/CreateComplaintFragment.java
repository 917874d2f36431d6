/*
 * Lets a subscriber file a complaint: they pick a department from a fixed spinner, type a subject
 * and description, confirm in a dialog, and the request is posted to the create-complaint endpoint
 * on a background task. The identifiers come from the host ComplaintListActivity in onCreate. The
 * chosen department label is held in a field until the request is built. The reply's key decides
 * the outcome: 1 shows a success dialog and opens RechargeActivity three seconds later, 0 shows a
 * failure dialog, and any other reply shows a "You're offline" toast. onResume only checks
 * connectivity and warns the user; it sends nothing.
 */
package in.melvatec.skynetcableprepaidapp.recharge.complaints.complaints;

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

import androidx.appcompat.app.AlertDialog;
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

public class CreateComplaintFragment extends Fragment implements AdapterView.OnItemClickListener, Spinner.OnItemSelectedListener{

    private App app;
    private NetworkConnection connection;
    private boolean isSearch = false;
    private ImageLoader imageLoader;
    private boolean reach = true;
    public boolean reching = true;
    ListView listView;
    private String customerid;
    Spinner spinner;
    String spinneritem,spinnerDepartment;
    EditText subject, des;
    String sub,description,customerId,vcid,stbid,serviceid;
    int num = 1;
    SharedPreferences sharedPrefs;

    public static final String MyPREFERENCES = "MyPrefs" ;
    public static final String date = "dateKey";
    public static final String amount = "totalKey";
    SharedPreferences.Editor editor;

    private NotificationManager mNotificationManager;
    private JSONArray jArrList = new JSONArray();
    private JSONArray jArr = new JSONArray();
    /**
     * Written by the task's background step and read again in onPostExecute to tell a refusal from
     * a failure. It starts as an empty object, so if no reply was ever stored, getInt("key") there
     * throws and the catch shows the offline toast.
     */
    private JSONObject response = new JSONObject();
    ArrayList<HashMap<String, String>> collection_list = new ArrayList<HashMap<String, String>>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        connection = new NetworkConnection(getActivity());
        app = (App)getActivity().getApplication();
        app.setAppSettings(new AppSettings(getActivity()));
        // The cast requires the host to be ComplaintListActivity. Of the bundle, val1 is the
        // service id, val2 the customer id, val3 the STB id and val4 the VC id.
        Bundle data = ((ComplaintListActivity) getActivity()).getMyData();
        serviceid = data.getString("val1");
        customerId =  data.getString("val2");
        vcid = data.getString("val4");
        stbid = data.getString("val3");

        imageLoader=new ImageLoader(getActivity());
        jArr = new JSONArray();
        connection =new NetworkConnection(getActivity());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        try{
            view = inflater.inflate(R.layout.createcomplain, container, false);

            spinner = view.findViewById(R.id.create_spinner);

            //Creating the ArrayAdapter instance having the department list
            List<String> categories = new ArrayList<String>();
            categories.add("Technicals");
            categories.add("Accounts");
            categories.add("New Connection");
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getContext(),android.R.layout.simple_spinner_item,categories);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            //Setting the ArrayAdapter data on the Spinner
            spinner.setAdapter(dataAdapter);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // spinneritem holds the label of the current choice and is the value later
                    // sent as the department. spinnerDepartment copies it for the three known
                    // labels only.
                    spinneritem = parent.getItemAtPosition(position).toString();

                    if (spinneritem.equals("Technicals")){
                        spinnerDepartment = "Technicals";
                    } else if (spinneritem.equals("Accounts")){
                        spinnerDepartment = "Accounts";
                    } else if (spinneritem.equals("New Connection")){
                        spinnerDepartment = "New Connection";
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            subject = view.findViewById(R.id.create_subject);
            des = view.findViewById(R.id.create_description);


            TextView close = view.findViewById(R.id.create_close);
            TextView addComp = view.findViewById(R.id.create_addcomplain);

            addComp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Subject and description are read at tap time rather than at view creation,
                    // so they hold whatever the user has typed by then.
                    sub = subject.getText().toString();
                    Log.e("subjectme","subjectme"+sub);
                    description = des.getText().toString();
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Confirm to Create Complaint...");
                    builder.setIcon(R.drawable.ic_receipt_black_24dp);
                    builder.setMessage("Are you sure you want to create Complaint!");
                    builder.setPositiveButton("YES",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // A fresh task is created on each YES, because an AsyncTask
                                    // instance can be executed only once. Its constructor receives
                                    // the LCO id from app settings, customerId, the spinner label,
                                    // the subject and the description.
                                    new RechargeTask(app.getAppSettings()._lcoid,customerId,spinneritem,sub,description).execute(app.getAppSettings().__uAgentId,app.getAppSettings().__uDbn);
                                    dialog.cancel();
                                }
                            });

                    builder.setNegativeButton("NO",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert = builder.show();
                }
            });

            // At creation these fields hold only the layout's initial text. The add button's
            // handler reads them again before each request.
            sub = subject.getText().toString();
            Log.e("subjectme","subjectme"+sub);
            description = des.getText().toString();



        }catch (Exception e){
            e.printStackTrace();
        }

        return view;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Sends one create-complaint request per instance. The wait dialog is built in the constructor
     * on the UI thread, shown before the background step and dismissed in onPostExecute.
     */
    private class RechargeTask extends AsyncTask<String, Void, Boolean> {

        private ProgressDialog mDialog;
        private String error_msg = "Server error!";
        private String Lcoid, Customerid,Description,Subject,Department;



        public RechargeTask(String lcoid, String customerid, String department, String subject, String description) {
            this.mDialog = new ProgressDialog(getActivity());
            this.Lcoid = lcoid;
            this.Customerid = customerid;
            this.Department = department;
            this.Subject = subject;
            this.Description = description;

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

                SharedPreferences sharedPreferences = app.getSharedPreferences(
                        Constants.APP_SETTINGS_KEY.APP_SETTINGS.name(), Context.MODE_PRIVATE);

                // The body's lcoid is read from app settings. customer_id and department are taken
                // from the fragment's customerId and spinneritem fields at send time, while
                // subject and description come from the constructor.
                param.put("lcoid",app.getAppSettings()._lcoid);
                param.put("customer_id",customerId);
                param.put("department", spinneritem);
                param.put("subject",Subject);
                param.put("description",Description);

                Log.e("Send:", param.toString());

                response = HttpClient.SendHttpPost(APIUrl.CreateComplain.getURL(), param);

                // Success requires a non-null reply whose key is exactly 1; any other key returns
                // false. A reply without a key makes getInt throw, and the method then returns
                // false through the catch.
                if (response != null && response.getInt("key") == 1)
                    return true;

            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
                mDialog.dismiss();
                return false;
            }
            return false;
        }

        /**
         * Chooses among three outcomes. For example, a reply {"key":2} comes back as false, its
         * key is not 0, so the else branch shows the offline toast. A null reply also lands there.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            // A fragment already gone from its screen shows nothing.
            if (getActivity() == null) return;
            mDialog.dismiss();
            try {
                if (result) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setIcon(R.drawable.ic_check_circle_black_24dp);
                    String title = "<font color='#269700'>Complain created successfully</font>";
                    builder.setTitle(Html.fromHtml(title));
                    builder.show();
                    // RechargeActivity is opened 3000 ms after the success dialog appears, unless
                    // the user has left the screen. The dialog itself is not dismissed first.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            // isAdded guards against starting an activity from a fragment that has
                            // been detached during the three-second wait.
                            if (!isAdded()) return;
                            // Go back to the recharge screen after 3 seconds
                            Intent rechargeIntent=new Intent(getContext(), RechargeActivity.class);
                            startActivity(rechargeIntent);
                        }
                    }, 3000);
                } else if (!result && response != null && response.getInt("key") == 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setIcon(R.drawable.ic_highlight_off_black_24dp);
                    String title = "<font color='#FF0000'>Complain not created successfully</font>";
                    builder.setTitle(Html.fromHtml(title));
                    builder.show();
                }
                else {
                    Toast.makeText(getContext(), "You're offline", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                // A reply without a key.
                e.printStackTrace();
                Toast.makeText(getContext(), "You're offline", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        prepareExecuteAsync();
    }

    /**
     * Returns true only when connected. Otherwise it shows "Connection temporarily unavailable" if
     * the connecting-or-connected check passes, or "You're offline" if it does not. onResume calls
     * it just for this warning.
     */
    private boolean prepareExecuteAsync() {
        if (connection.isNetworkConnected()) {
            return true;
        }
        if (connection.isNetworkConnectingOrConnected()) {
            Toast.makeText(getContext(), "Connection temporarily unavailable", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getContext(), "You're offline", Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
