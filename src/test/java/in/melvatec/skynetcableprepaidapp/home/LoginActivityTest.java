package in.melvatec.skynetcableprepaidapp.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.EditText;

import in.melvatec.skynetcableprepaidapp.R;
import in.melvatec.skynetcableprepaidapp.ScreenTest;
import in.melvatec.skynetcableprepaidapp.app.AppSettings;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends ScreenTest {

    private LoginActivity login(String agent, String password) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        LoginActivity activity = open(LoginActivity.class, new Intent());
        ((EditText) activity.findViewById(R.id.et_agent_id)).setText(agent);
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
        return activity;
    }

    @Test
    public void theSeedAgentLogsInAndReachesTheDashboard() {
        LoginActivity activity = login(" agent1 ", "agent@123");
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
        waitUntil(() -> "Invalid credentials".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
