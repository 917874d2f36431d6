/*
 * Exercises the login screen against the stubbed API. It covers field checks, the storage
 * permission request, connection checks, and a successful login that saves the agent's settings
 * and starts MainActivity. login grants storage first so the click goes straight to the request,
 * and submit fills both fields and clicks. answerPermission plays the part of the system
 * permission screen. The seed agent is agent1 with agent@123, and a successful login stores the id
 * LCO1001.
 */
package in.melvatec.skynetcableprepaidapp.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import in.melvatec.skynetcableprepaidapp.R;
import in.melvatec.skynetcableprepaidapp.ScreenTest;
import in.melvatec.skynetcableprepaidapp.app.AppSettings;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends ScreenTest {

    private static final String STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;

    private LoginActivity login(String agent, String password) {
        // With the permission granted up front, the click skips the permission request and
        // proceeds.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        return submit(open(LoginActivity.class, new Intent()), agent, password);
    }

    private static LoginActivity submit(LoginActivity activity, String agent, String password) {
        ((EditText) activity.findViewById(R.id.et_agent_id)).setText(agent);
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
        return activity;
    }

    /**
     * Returns the error text set on the field, or null when the field shows none.
     */
    private static String error(LoginActivity activity, int field) {
        CharSequence error = ((EditText) activity.findViewById(field)).getError();
        return error == null ? null : error.toString();
    }

    /** Checks that the system's permission dialog was opened for storage, and answers it. */
    private static void answerPermission(LoginActivity activity, int answer) {
        // Robolectric records the permission request as a started activity. Its names extra must
        // list storage and nothing else.
        Intent dialog = shadowOf(activity).getNextStartedActivity();
        String[] asked = dialog.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        assertArrayEquals(new String[] {STORAGE}, asked);
        // Granting before the result is delivered keeps the shadow's permission state consistent
        // with the answer being sent.
        if (answer == PackageManager.PERMISSION_GRANTED) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        }
        // receiveResult delivers the answer as the system screen would: the names asked for, and
        // one result per name.
        shadowOf(activity).receiveResult(dialog, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {answer}));
    }

    @Test
    public void theSeedAgentLogsInAndReachesTheDashboard() {
        // The spaces around the agent id are dropped before saving, as the stored agent1 shows,
        // while the password is saved exactly as typed.
        LoginActivity activity = login(" agent1 ", "agent@123");
        // The reply arrives asynchronously, so the test waits for a started activity before
        // reading it.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        AppSettings settings = new AppSettings(activity);
        assertEquals("agent1", settings.__uAgentId);
        assertEquals("agent@123", settings.__uPassword);
        assertEquals("LCO1001", settings._lcoid);
        assertEquals(true, settings.__isLoggedIn);
    }

    @Test
    public void aWrongPasswordIsRefused() {
        LoginActivity activity = login("agent1", "nope");
        // A refused password shows a toast and starts no screen.
        waitUntil(() -> "Invalid credentials".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theAgentIdIsCheckedFirstAndAPasswordOfSpacesCounts() {
        // An id of one space counts as empty. While the id fails, the password is not checked, so
        // its error stays unset.
        LoginActivity activity = login(" ", "");
        assertEquals("Please enter username", error(activity, R.id.et_agent_id));
        assertNull(error(activity, R.id.et_password));

        submit(activity, "agent1", "");
        assertNull(error(activity, R.id.et_agent_id));
        assertEquals("Please enter password", error(activity, R.id.et_password));
        // No dialog shows that no request went out while a field was empty.
        assertNull("no request while a field is empty", ShadowDialog.getLatestDialog());

        // The password is not trimmed: three spaces pass the check, are sent, and the stub rejects
        // them.
        submit(activity, "agent1", "   ");
        assertNull(error(activity, R.id.et_password));
        waitUntil(() -> "Invalid credentials".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theStoragePermissionIsAskedForAndTheLoginGoesOnOnceGranted() {
        // The screen is opened without the permission, so the click asks for storage first.
        // Denying it shows a toast and sends nothing. The fields keep their text, so a second
        // click asks again, and a grant lets the login finish.
        LoginActivity activity = submit(open(LoginActivity.class, new Intent()), "agent1", "agent@123");
        answerPermission(activity, PackageManager.PERMISSION_DENIED);
        assertEquals("Oops you just denied the permission", ShadowToast.getTextOfLatestToast());
        assertNull("no request without the permission", ShadowDialog.getLatestDialog());

        submit(activity, "agent1", "agent@123");
        answerPermission(activity, PackageManager.PERMISSION_GRANTED);
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("LCO1001", new AppSettings(activity)._lcoid);
    }

    @Test
    public void withoutAConnectionTheLoginSendsNoRequest() {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no network at all the toast reads You're offline.
        shadowOf(network).setActiveNetworkInfo(null);
        LoginActivity activity = login("agent1", "agent@123");
        assertEquals("You're offline", ShadowToast.getTextOfLatestToast());

        // A network that is still connecting gives a different toast from having none.
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
        submit(activity, "agent1", "agent@123");
        assertEquals("Connection temporarily unavailable", ShadowToast.getTextOfLatestToast());

        // In both offline cases there is no dialog and no started screen, and the logged-in flag
        // stays false.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(new AppSettings(activity).__isLoggedIn);
    }
}
