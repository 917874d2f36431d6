/*
 * Loads the saved login and list settings into public fields when built, and each setter writes
 * the field and then the matching preference key. The file name and the keys are the names of
 * Constants.APP_SETTINGS_KEY values, so a new instance reads back what an earlier one committed.
 * Setters use commit(), which writes to disk before returning. The fields and the stored values
 * can differ after setLogOut or clearPref.
 */
package in.melvatec.skynetcableprepaidapp.app;

import android.content.Context;
import android.content.SharedPreferences;

public class AppSettings {

    public String __uAgentId = "";
    public String __uPassword;
    public String __uDbn;
    public String _lcoid;
    public String _customerid;
    public String __offlineFilePath = "";
    public boolean __isLoggedIn = false;
    public boolean __isOutstandingList = true;
    private SharedPreferences sharedPreferences = null;


    public AppSettings(Context context) {

        sharedPreferences = context.getSharedPreferences(Constants.APP_SETTINGS_KEY.APP_SETTINGS.name(), Context.MODE_PRIVATE);
        // A key that is missing keeps the field's current value: an empty string for the agent id
        // and null for password, dbn, lcoid and customer id.
        __uAgentId = sharedPreferences.getString(Constants.APP_SETTINGS_KEY.APP_AGENT_ID.name(), __uAgentId);
        __uPassword = sharedPreferences.getString(Constants.APP_SETTINGS_KEY.APP_AGENT_PASSWORD.name(), __uPassword);
        __uDbn = sharedPreferences.getString(Constants.APP_SETTINGS_KEY.APP_DBN_NAME.name(), __uDbn);
        _lcoid = sharedPreferences.getString(Constants.APP_SETTINGS_KEY.APP_LCOID.name(), _lcoid);
        _customerid = sharedPreferences.getString(Constants.APP_SETTINGS_KEY.APP_CustomerId.name(), _customerid);

        __offlineFilePath = sharedPreferences.getString(Constants.APP_SETTINGS_KEY.APP_OFFLINE_FILE_PATH.name(), __offlineFilePath);
        // Defaults to true when the key has never been written.
        __isOutstandingList = sharedPreferences.getBoolean(Constants.APP_SETTINGS_KEY.APP_IS_OUTSTANDING_LIST.name(), true);
        __isLoggedIn = sharedPreferences.getBoolean(Constants.APP_SETTINGS_KEY.APP_USER_IS_LOGGED_IN.name(), __isLoggedIn);
    }

    /**
     * Stores the four login values and marks the user as logged in, in one commit; the in-memory
     * __isLoggedIn field is left as it was.
     */
    public void setLoginSession(String uAgentId, String uPassword, String uDbn, String lcoid) {

        this.__uAgentId = uAgentId;
        this.__uPassword = uPassword;
        this.__uDbn = uDbn;
        this._lcoid = lcoid;


        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(Constants.APP_SETTINGS_KEY.APP_AGENT_ID.name(), uAgentId);
        editor.putString(Constants.APP_SETTINGS_KEY.APP_AGENT_PASSWORD.name(), uPassword);
        editor.putString(Constants.APP_SETTINGS_KEY.APP_DBN_NAME.name(), uDbn);
        editor.putString(Constants.APP_SETTINGS_KEY.APP_LCOID.name(), lcoid);
        editor.putBoolean(Constants.APP_SETTINGS_KEY.APP_USER_IS_LOGGED_IN.name(), true);
        editor.commit();
    }

    public void setOfflineFolderPath(String offlineFolderPath) {

        this.__offlineFilePath = offlineFolderPath;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(Constants.APP_SETTINGS_KEY.APP_OFFLINE_FILE_PATH.name(), offlineFolderPath);
        editor.commit();
    }

    /**
     * Runs the same steps as the one-argument overload.
     */
    public void setOfflineFolderPath(Context context, String offlineFolderPath) {

        this.__offlineFilePath = offlineFolderPath;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(Constants.APP_SETTINGS_KEY.APP_OFFLINE_FILE_PATH.name(), offlineFolderPath);
        editor.commit();
    }

    public void setListPref(boolean flag) {

        this.__isOutstandingList = flag;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(Constants.APP_SETTINGS_KEY.APP_IS_OUTSTANDING_LIST.name(), flag);
        editor.commit();
    }

    /**
     * Changes only the stored login flag; the fields, including __isLoggedIn, keep their values
     * until a new AppSettings is built.
     */
    public void setLogOut() {

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(Constants.APP_SETTINGS_KEY.APP_USER_IS_LOGGED_IN.name(), false);
        editor.commit();
    }

    /**
     * Removes every key in this preferences file; the fields in this object keep their current
     * values.
     */
    public void clearPref() {
        sharedPreferences.edit().clear().commit();
    }
}
