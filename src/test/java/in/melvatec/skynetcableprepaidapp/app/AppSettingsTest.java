/*
 * Checks that AppSettings keeps its values in storage shared by every instance on the same
 * context. A saved session is read back, setLogOut clears only the logged-in flag, and clearPref
 * returns each field to its default. The last test checks that App.getInstance returns the running
 * application.
 */
package in.melvatec.skynetcableprepaidapp.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import in.melvatec.skynetcableprepaidapp.ScreenTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AppSettingsTest extends ScreenTest {

    /**
     * Every instance here is built on the one Robolectric application, so a new AppSettings reads
     * what an earlier one wrote.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aStoredSessionIsReadBackByANewSettings() {
        new AppSettings(context).setLoginSession("agent1", "agent@123", "skynet", "LCO1001");

        AppSettings read = new AppSettings(context);
        assertEquals("agent1", read.__uAgentId);
        assertEquals("agent@123", read.__uPassword);
        assertEquals("skynet", read.__uDbn);
        assertEquals("LCO1001", read._lcoid);
        assertTrue(read.__isLoggedIn);
    }

    @Test
    public void logOutClearsOnlyTheLoggedInFlagAndClearPrefEmptiesTheFile() {
        AppSettings settings = new AppSettings(context);
        settings.setLoginSession("agent1", "agent@123", "skynet", "LCO1001");
        // The list preference and offline path are set first so the test can show that logging out
        // keeps them.
        settings.setListPref(false);
        settings.setOfflineFolderPath("/sdcard/skynet/offline");
        settings.setLogOut();

        AppSettings loggedOut = new AppSettings(context);
        assertFalse(loggedOut.__isLoggedIn);
        assertEquals("agent1", loggedOut.__uAgentId);
        assertEquals("agent@123", loggedOut.__uPassword);
        assertEquals("skynet", loggedOut.__uDbn);
        assertEquals("LCO1001", loggedOut._lcoid);
        assertFalse(loggedOut.__isOutstandingList);
        assertEquals("/sdcard/skynet/offline", loggedOut.__offlineFilePath);

        loggedOut.clearPref();
        AppSettings cleared = new AppSettings(context);
        assertFalse(cleared.__isLoggedIn);
        // After clearPref the defaults differ by field. Agent id and offline path read back as
        // empty text; password, database name and lcoid read back as null; the outstanding-list
        // flag reads back as true.
        assertEquals("", cleared.__uAgentId);
        assertNull(cleared.__uPassword);
        assertNull(cleared.__uDbn);
        assertNull(cleared._lcoid);
        assertTrue(cleared.__isOutstandingList);
        assertEquals("", cleared.__offlineFilePath);
    }

    @Test
    public void theAppHandsOutTheRunningApplication() {
        assertSame(context, App.getInstance());
    }
}
