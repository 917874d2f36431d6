/*
 * Robolectric tests for the pack-cancel screen, run against LcoApiStub, which the last test stops
 * and restarts. Each test opens the screen for one service through packsOfRavi. It then ticks
 * packs by name with tick and confirms with cancel, which presses CANCEL, answers YES and checks
 * that the subscription screen follows. Rows are read back from the ListView's laid-out child
 * views as one-line strings, so the expected text follows the row layout's order of labels and
 * values. Opening the screen again afterwards shows which packs the stub still holds.
 */
package in.melvatec.skynetcableprepaidapp.recharge.cancel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import in.melvatec.skynetcableprepaidapp.R;
import in.melvatec.skynetcableprepaidapp.ScreenTest;
import in.melvatec.skynetcableprepaidapp.recharge.RechargeActivity;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import lcoapi.LcoApiStub;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The tall screen lets every row be laid out as a ListView child, since rows and tick only see
 * attached children.
 */
@Config(qualifiers = "h2000dp")
public class CancelActivityTest extends ScreenTest {

    /**
     * Logs in and opens the screen with the four ids. The rows come from a reply, so it waits
     * until at least one is laid out.
     */
    private static CancelActivity packsOfRavi() {
        loggedIn();
        CancelActivity activity = open(CancelActivity.class,
                extras("service_id", "S1", "customer_id", "C1001", "vc_id", "VC0001", "stb_id", "STB0001"));
        waitUntil(() -> !rows(activity).isEmpty());
        return activity;
    }

    /**
     * A row's label and value lines become one space-joined string, e.g. "Basic Pack VC VC0001 STB
     * STB0001 Start … End …".
     */
    private static List<String> rows(CancelActivity activity) {
        ListView list = activity.findViewById(R.id.dash_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(shown(list.getChildAt(i)).trim().replace('\n', ' '));
        return rows;
    }

    /**
     * Clicks the checkbox of every laid-out row whose pack name matches exactly, so ticking the
     * same pack twice unticks it. idle runs the work the clicks queued.
     */
    private static void tick(CancelActivity activity, String pack) {
        ListView list = activity.findViewById(R.id.dash_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.cancel_pack)).getText().toString().equals(pack)) {
                row.findViewById(R.id.cancel_check).performClick();
            }
        }
        idle();
    }

    /**
     * Finds the CANCEL button by id among the list's siblings and clicks it; it does not wait for
     * the confirmation dialog.
     */
    private static void pressCancel(CancelActivity activity) {
        ViewGroup screen = (ViewGroup) activity.findViewById(R.id.dash_list).getParent();
        for (int i = 0; i < screen.getChildCount(); i++) {
            if (screen.getChildAt(i).getId() == R.id.can_cancel) screen.getChildAt(i).performClick();
        }
    }

    /** CANCEL, YES: the result's title, once the subscription screen has been started 3 s later. */
    private static String cancel(CancelActivity activity) {
        pressCancel(activity);
        String title = answerYes();
        // The subscription screen is started after a delay, so the clock is moved 3 s before the
        // started intent is read.
        wait(Duration.ofSeconds(3));
        assertEquals(RechargeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        return title;
    }

    /**
     * ISO date relative to today; day(-10) is the date ten days ago, matching the stub's relative
     * start and end dates.
     */
    private static String day(int offset) {
        return LocalDate.now().plusDays(offset).toString();
    }

    @Test
    public void cancellingTheTickedPacksTakesThemOffTheBox() {
        CancelActivity activity = packsOfRavi();
        assertEquals(List.of("Basic Pack VC VC0001 STB STB0001 Start " + day(-10) + " End " + day(20),
                "Sports Bouquet VC VC0001 STB STB0001 Start " + day(-27) + " End " + day(3),
                "News 24 VC VC0001 STB STB0001 Start " + day(-20) + " End " + day(10)), rows(activity));

        // Basic Pack is ticked twice, so it ends unticked and only Sports Bouquet and News 24 are
        // sent for cancelling.
        tick(activity, "Basic Pack");
        tick(activity, "Sports Bouquet");
        tick(activity, "News 24");
        tick(activity, "Basic Pack");
        assertEquals("Cancel pack successfully", cancel(activity));

        // A new screen shows what the stub kept: only the unticked Basic Pack.
        assertEquals(List.of("Basic Pack VC VC0001 STB STB0001 Start " + day(-10) + " End " + day(20)), rows(packsOfRavi()));
    }

    @Test
    public void eachCancelReplyShowsItsOwnResult() {
        CancelActivity activity = packsOfRavi();
        // Basic Pack alone is refused, and the second cancel, on a fresh screen with nothing
        // ticked, fails.
        tick(activity, "Basic Pack");
        assertEquals("Please deactive A-la-carte & bouquet first!", cancel(activity));

        assertEquals("Cancel pack has been failed", cancel(packsOfRavi()));
        assertEquals(3, rows(packsOfRavi()).size());
    }

    @Test
    public void aRowViewHandedToAnotherPackShowsThatPacksTickAndACancelWithoutAReplySaysOffline() {
        CancelActivity activity = packsOfRavi();
        tick(activity, "News 24");
        ListView list = activity.findViewById(R.id.dash_list);
        // Row 2's view (News 24, ticked) is reused for position 0 and must show position 0's
        // unticked state. Handed back to position 2, it must show the tick again, so ticks are
        // held per position, not per view.
        View reused = list.getAdapter().getView(0, list.getChildAt(2), list);
        assertFalse(((CheckBox) reused.findViewById(R.id.cancel_check)).isChecked());
        assertTrue(((CheckBox) list.getAdapter().getView(2, reused, list).findViewById(R.id.cancel_check)).isChecked());

        // With the stub stopped, the confirmation's YES gets no reply and the screen must toast
        // the offline message.
        LcoApiStub.stop();
        pressCancel(activity);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> "You're offline".equals(ShadowToast.getTextOfLatestToast()));

        // News 24 is still ticked from before, so the retry succeeds and two packs remain.
        startApi();
        assertEquals("Cancel pack successfully", cancel(activity));
        assertEquals(2, rows(packsOfRavi()).size());
    }
}
