/*
 * Preference names: AppSettings uses each value's name() as the file name or as a key.
 */
package in.melvatec.skynetcableprepaidapp.app;

public class Constants {
    public static enum APP_SETTINGS_KEY {
        APP_SETTINGS, APP_AGENT_ID, APP_AGENT_PASSWORD,APP_DBN_NAME,APP_LCOID,
        APP_CustomerId, APP_OFFLINE_FILE_PATH, APP_USER_IS_LOGGED_IN, APP_IS_OUTSTANDING_LIST
    }
}
