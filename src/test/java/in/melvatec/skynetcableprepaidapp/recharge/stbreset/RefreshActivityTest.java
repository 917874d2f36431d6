/*
 * Tests the STB refresh screen. refresh() opens the screen with service, customer, card and box
 * ids, taps refresh and confirms. A known card shows the success dialog, moves to RechargeActivity
 * after the wait and adds "STB Refresh / Refreshed" under today in the history. An unknown card
 * shows the failure dialog and starts nothing. With the server stopped, confirming gives an
 * offline toast.
 */
package in.melvatec.skynetcableprepaidapp.recharge.stbreset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import in.melvatec.skynetcableprepaidapp.R;
import in.melvatec.skynetcableprepaidapp.ScreenTest;
import in.melvatec.skynetcableprepaidapp.recharge.RechargeActivity;
import in.melvatec.skynetcableprepaidapp.recharge.history.HistoryActivity;

import java.time.Duration;
import java.time.LocalDate;

import lcoapi.LcoApiStub;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RefreshActivityTest extends ScreenTest {

    private static RefreshActivity refresh(String stb, String vc) {
        loggedIn();
        RefreshActivity activity = open(RefreshActivity.class,
                extras("service_id", "S1", "customer_id", "C1001", "vc_id", vc, "stb_id", stb));
        activity.findViewById(R.id.rec_refresh).performClick();
        // The refresh button asks first; nothing is sent until this confirmation, as the offline
        // test shows by pressing the positive button itself.
        answerYes();
        return activity;
    }

    @Test
    public void refreshingTheBoxSucceedsAndIsInItsHistory() {
        RefreshActivity activity = refresh("STB0001", "VC0001");
        // The exact text of the whole content view: the ids passed as extras are shown under their
        // labels, followed by the button's label.
        assertEquals("STB\nSTB0001\nVC\nVC0001\nREFRESH\n", shown(activity.findViewById(android.R.id.content)));
        assertEquals("Refresh STB successfull", dialogTitle());
        // The move to the recharge screen is checked only after six seconds of waiting.
        wait(Duration.ofSeconds(6));
        assertEquals(RechargeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        HistoryActivity history = open(HistoryActivity.class, extras("customer_id", "C1001"));
        // The history row is expected with today's date, as LocalDate prints it, followed by the
        // pack and status lines.
        waitForText(screen(history), LocalDate.now() + "\nSTB Refresh\nRefreshed");
    }

    @Test
    public void anUnknownCardFailsAndStaysOnTheScreen() {
        RefreshActivity activity = refresh("STB0001", "VC9999");
        assertEquals("Refresh STB fail", dialogTitle());
        wait(Duration.ofSeconds(6));
        // Null means no screen was started even after the wait, so the user stays here after a
        // failure.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aRefreshWithoutAReplySaysOffline() {
        loggedIn();
        RefreshActivity activity = open(RefreshActivity.class,
                extras("service_id", "S1", "customer_id", "C1001", "vc_id", "VC0001", "stb_id", "STB0001"));
        // The server is stopped after the screen opened, so only the refresh request goes
        // unanswered.
        LcoApiStub.stop();
        activity.findViewById(R.id.rec_refresh).performClick();
        // Posted work is run so the confirmation dialog exists before getLatestDialog fetches it.
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The toast can only appear after the failed request returns, so its text is polled rather
        // than read once.
        waitUntil(() -> "You're offline".equals(ShadowToast.getTextOfLatestToast()));
    }
}
