/*
 * Signs an agent in. A click on the login button checks that both fields are filled, that the
 * device is online, and that read-external-storage permission is held. If the permission is held,
 * LoginTask starts at once; otherwise it is requested, and onRequestPermissionsResult starts the
 * task once it is granted, using the id and password saved before the request. LoginTask posts uid
 * and password, treats a reply "key" of 1 as success and reads "lcoId". On success it saves the
 * session in AppSettings and opens MainActivity as a fresh task. Any failure shows "Invalid
 * credentials".
 */
package in.melvatec.skynetcableprepaidapp.home;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import in.melvatec.skynetcableprepaidapp.R;
import in.melvatec.skynetcableprepaidapp.api.APIUrl;
import in.melvatec.skynetcableprepaidapp.app.App;
import in.melvatec.skynetcableprepaidapp.app.AppSettings;
import in.melvatec.skynetcableprepaidapp.network.HttpClient;
import in.melvatec.skynetcableprepaidapp.network.NetworkConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText etAgentId;
    private EditText etPassword;
    private App application;
    private NetworkConnection connection;
    private String customerid;
    /**
     * Request code that onRequestPermissionsResult matches to recognise this screen's storage
     * request.
     */
    private int STORAGE_PERMISSION_CODE = 1;
    private String agentID;
    private String password;
    private String lcoid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_screen);
        this.application = (App) getApplication();
        application.setAppSettings(new AppSettings(this));
        connection = new NetworkConnection(this);
        etAgentId = findViewById(R.id.et_agent_id);
        etPassword = findViewById(R.id.et_password);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_login) {
            if (validateLogin()) {
                if (prepareExecuteAsync()) {
                    // Kept in fields so that the permission callback can start the same login
                    // after the user answers.
                    agentID = etAgentId.getText().toString().trim();
                    password = etPassword.getText().toString();

                    if(isReadStorageAllowed()){
                        new LoginTask().execute(agentID, password);
                    } else {
                        //If the app has not the permission then asking for the permission
                        requestStoragePermission();
                    }
                }
            }
        }
    }

    /*
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == STORAGE_PERMISSION_CODE) {

            // grantResults can be empty when the request is interrupted, so the length is checked
            // before the first result is read.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                new LoginTask().execute(agentID, password);
            } else {
                Toast.makeText(LoginActivity.this,"Oops you just denied the permission",Toast.LENGTH_LONG).show();
            }
        }
    }



    //We are calling this method to check the permission status
    private boolean isReadStorageAllowed() {
        //Getting the permission status
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);

        //If permission is granted returning true
        if (result == PackageManager.PERMISSION_GRANTED)
            return true;

        //If permission is not granted returning false
        return false;
    }

    //Requesting permission
    private void requestStoragePermission() {

        ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE);

        //And finally ask for the permission
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_PERMISSION_CODE);
    }

    public boolean validateLogin() {
        // The agent id is trimmed, so a field of only spaces counts as empty. The password is not
        // trimmed, so spaces count as input.
        if (etAgentId.getText().toString().trim().length() == 0) {
            etAgentId.setError("Please enter username");
            return false;
        }
        // Errors are cleared as each field passes, and validation stops at the first empty field,
        // so at most one error shows.
        etAgentId.setError(null);
        if (etPassword.getText().toString().length() == 0) {
            etPassword.setError("Please enter password");
            return false;
        }
        etPassword.setError(null);
        return true;
    }

    public boolean prepareExecuteAsync() {
        // Returns true only when connected; otherwise the toast tells a connection still being set
        // up apart from no connection at all.
        if (connection.isNetworkConnected()) return true;

        if (connection.isNetworkConnectingOrConnected()) {
            Toast.makeText(this, "Connection temporarily unavailable", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "You're offline", Toast.LENGTH_SHORT).show();
        }

        return false;
    }

    public class LoginTask extends AsyncTask<String, Void, Boolean> {

        /**
         * Built with the activity as context when the task is created, so the task must be created
         * while the activity is alive.
         */
        private ProgressDialog mDialog = new ProgressDialog(LoginActivity.this);
        private JSONObject response;
        private String uDbn;

        @Override
        protected void onPreExecute() {
            mDialog.setMessage("Please wait...");
            mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mDialog.setIndeterminate(true);
            mDialog.setCancelable(false);
            mDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... args) {
            try {
                JSONObject send = new JSONObject();
                send.put("uid", args[0]);
                send.put("password", args[1]);

                // Only the uid is logged; the password is not written to the log.
                Log.e("Send:", "uid " + args[0]);

                response = HttpClient.SendHttpPost(APIUrl.LOGIN.getURL(), send);

                Log.d("Response:", response.toString());
                // A null reply, or a reply without lcoId or key, throws here or below and ends in
                // the catch as a failed login.
                Log.d("LCO_ID", "LCO_ID " + response.getString("lcoId"));

                // Success needs the reply's "key" to equal exactly 1.
                boolean keyfound = (response != null && response.getInt("key") == 1);

                lcoid = response.getString("lcoId");
                Log.d("lcoid", "lcoid " + lcoid);

                return keyfound;
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
                mDialog.dismiss();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean resultData) {
            mDialog.dismiss();
            if (resultData) {
                Log.e("LOGIN", "Login success");

                Log.d("lcoid", "lcoid " + lcoid);
                // The session is saved before MainActivity starts.
                application.getAppSettings().setLoginSession(agentID, password, uDbn, lcoid);

                // NEW_TASK with CLEAR_TASK clears the back stack, so pressing back from
                // MainActivity does not return to this login screen.
                startActivity(new Intent(LoginActivity.this, MainActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            } else {
                // Every failure, including no network reply or malformed JSON, shows this same
                // message.
                Toast.makeText(LoginActivity.this, "Invalid credentials", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
