/*
 * Drives the two-tab pack screen for one box against the stubbed API. Tab 0 lists packs to add and
 * tab 1 lists the box's packs to recharge, each with a validity spinner, and both keep a running
 * total of ticked prices. packsOf opens the screen with a box's ids and waits until both tabs show
 * rows. The helpers find rows by pack name, tick them, pick a validity and confirm. Adds and
 * recharges change the stub's data, so a later packsOf shows their effect. screen keeps the
 * controller so tests can pause, restart or destroy the activity.
 */
package in.melvatec.skynetcableprepaidapp.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import in.melvatec.skynetcableprepaidapp.R;
import in.melvatec.skynetcableprepaidapp.ScreenTest;
import in.melvatec.skynetcableprepaidapp.home.MainActivity;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import lcoapi.LcoApiStub;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A 2000dp tall screen lets every row be laid out at once, which rows and row depend on because
 * they read only the child views.
 */
@Config(qualifiers = "h2000dp")
public class RechargeTabNewActivityTest extends ScreenTest {

    /**
     * Each box holds the service id, customer id, VC id and STB id, in the order packsOf reads
     * them.
     */
    static final String[] RAVI = {"S1", "C1001", "VC0001", "STB0001"};
    static final String[] ANITA_LAPSED = {"S3", "C1002", "VC0003", "STB0003"};

    /** The last screen opened, to take it through its life as the system does. */
    static ActivityController<RechargeTabNewActivity> screen;

    static RechargeTabNewActivity packsOf(String[] box) {
        loggedIn();
        // setup takes the activity through create to resume and makes it visible. The controller
        // is kept in screen for later lifecycle steps.
        screen = Robolectric.buildActivity(RechargeTabNewActivity.class,
                extras("service_id", box[0], "customer_id", box[1], "vc_id", box[2], "stb_id", box[3])).setup();
        RechargeTabNewActivity activity = screen.get();
        idle();
        // Each tab loads its own list, so the wait lasts until both have rows.
        waitUntil(() -> !rows(tab(activity, 0)).isEmpty() && !rows(tab(activity, 1)).isEmpty());
        return activity;
    }

    static View tab(RechargeTabNewActivity activity, int page) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Fragments are matched by type, not position: page 0 is AddPackScreen and page 1 is
            // RechargePAckScreen. If the matching fragment is not attached, the AssertionError is
            // thrown.
            if (page == 0 ? f instanceof AddPackScreen : f instanceof RechargePAckScreen) return f.getView();
        }
        throw new AssertionError("no tab " + page);
    }

    static View showRecharge(RechargeTabNewActivity activity) {
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(1).select();
        // The recharge tab reloads when it is shown, so its rows are awaited again after selecting
        // it.
        idle();
        waitUntil(() -> !rows(tab(activity, 1)).isEmpty());
        return tab(activity, 1);
    }

    /** Each row as shown: its tick box, then its texts. */
    static List<String> rows(View tab) {
        ListView list = tab.findViewById(R.id.dash_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            boolean ticked = ((CheckBox) row.findViewById(R.id.stb_check)).isChecked();
            // Newlines become spaces so a multi-line row compares as one string, such as [ ] News
            // 24 10.0 503 From <date> To <date> 30 days.
            rows.add((ticked ? "[x] " : "[ ] ") + shown(row).trim().replace('\n', ' '));
        }
        return rows;
    }

    static View row(View tab, String pack) {
        ListView list = tab.findViewById(R.id.dash_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Matching is on the exact pack text. When no row matches, the error lists the rows
            // that were shown.
            if (text(list.getChildAt(i), R.id.addpack_pack).equals(pack)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + pack + " in " + rows(tab));
    }

    static void tick(View tab, String pack) {
        // The click toggles, so a second tick on the same pack unticks it.
        row(tab, pack).findViewById(R.id.stb_check).performClick();
        idle();
    }

    static void validity(View tab, String pack, String days) {
        Spinner spinner = row(tab, pack).findViewById(R.id.addrecharge_validity);
        // Every item equal to the text is selected. If none matches, the spinner keeps its current
        // selection and nothing fails.
        for (int i = 0; i < spinner.getCount(); i++) if (spinner.getItemAtPosition(i).equals(days)) spinner.setSelection(i);
        idle();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String day(int offset) {
        // LocalDate.toString gives yyyy-MM-dd, the format the rows use for their dates. A negative
        // offset gives a start date in the past.
        return LocalDate.now().plusDays(offset).toString();
    }

    static void addPacks(String[] box, String... packs) {
        // Opens a new screen for the box each time, ticks the named packs on tab 0 and adds them,
        // then waits for the success toast.
        View add = tab(packsOf(box), 0);
        for (String pack : packs) tick(add, pack);
        add.findViewById(R.id.addpack_recharge).performClick();
        waitUntil(() -> "Pack added Successfully".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Confirms the recharge, and returns the result's title once the subscription screen is started. */
    static String confirmRecharge(RechargeTabNewActivity activity) {
        // The click opens a confirming dialog, and answerYes accepts it and returns the result
        // title. The subscription screen must have been started within three seconds of that.
        tab(activity, 1).findViewById(R.id.addpack_recharge).performClick();
        String title = answerYes();
        wait(Duration.ofSeconds(3));
        assertEquals(RechargeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        return title;
    }

    static String recharge(String[] box, String pack, String days) {
        RechargeTabNewActivity activity = packsOf(box);
        View rec = showRecharge(activity);
        // A null pack confirms with nothing ticked.
        if (pack != null) {
            validity(rec, pack, days);
            tick(rec, pack);
        }
        return confirmRecharge(activity);
    }

    @Test
    public void addPackListsTheBoxPacksTickedFirstAndAddsTheTickedOnes() {
        RechargeTabNewActivity activity = packsOf(RAVI);
        View add = tab(activity, 0);

        // Packs already on the box come first and are ticked, giving 250 + 80 + 10 = 340.0.
        // Ticking Movie Max adds 20 for 360.0, and unticking News 24 takes 10 off for 350.0.
        // Totals show one decimal, while the add list shows prices with two.
        assertEquals(List.of("[x] Basic Pack 250.00", "[x] Sports Bouquet 80.00", "[x] News 24 10.00",
                "[ ] Family Pack 350.00", "[ ] Kids Bouquet 60.00", "[ ] Movie Max 20.00"), rows(add));
        assertEquals("340.0", text(add, R.id.addpck_total));
        tick(add, "Movie Max");
        assertEquals("360.0", text(add, R.id.addpck_total));
        tick(add, "News 24");
        assertEquals("350.0", text(add, R.id.addpck_total));

        add.findViewById(R.id.addpack_recharge).performClick();
        waitUntil(() -> "Pack added Successfully".equals(ShadowToast.getTextOfLatestToast()));
        // A successful add moves the pager to the recharge tab.
        assertEquals(1, activity.viewPager.getCurrentItem());

        // A new screen shows Movie Max as a fourth row on the box, running 30 days from today.
        List<String> onTheBox = rows(showRecharge(packsOf(RAVI)));
        assertEquals(4, onTheBox.size());
        assertEquals("[ ] Movie Max 20.0 509 From " + day(0) + " To " + day(30) + " 30 days", onTheBox.get(3));
    }

    @Test
    public void addingWithEveryPackUntickedIsRefused() {
        View add = tab(packsOf(ANITA_LAPSED), 0);
        // Basic Pack is the only pre-ticked pack on this box, so one tick leaves 0.0 and nothing
        // to add.
        tick(add, "Basic Pack");
        assertEquals("0.0", text(add, R.id.addpck_total));
        add.findViewById(R.id.addpack_recharge).performClick();
        waitUntil(() -> "Not added Successfully".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void rechargeChargesTheTickedPacksForTheChosenValidity() {
        RechargeTabNewActivity activity = packsOf(RAVI);
        View rec = showRecharge(activity);
        // Recharge rows start unticked at 30 days, with start and end dates relative to today.
        assertEquals(List.of("[ ] Basic Pack 250.0 501 From " + day(-10) + " To " + day(20) + " 30 days",
                "[ ] Sports Bouquet 80.0 502 From " + day(-27) + " To " + day(3) + " 30 days",
                "[ ] News 24 10.0 503 From " + day(-20) + " To " + day(10) + " 30 days"), rows(rec));

        // Choosing 60 days doubles Basic Pack's price from 250.0 to 500.0. Ticking it puts 500.0
        // in the total, and ticking News 24 twice adds and then removes its 10.0.
        validity(rec, "Basic Pack", "60 days");
        assertEquals("500.0", text(row(rec, "Basic Pack"), R.id.addpack_price));
        tick(rec, "Basic Pack");
        assertEquals("500.0", text(rec, R.id.addpck_total));
        tick(rec, "News 24");
        assertEquals("510.0", text(rec, R.id.addpck_total));
        tick(rec, "News 24");
        assertEquals("500.0", text(rec, R.id.addpck_total));

        assertEquals("Pack recharge successfully", confirmRecharge(activity));

        // Recharging 60 days moves Basic Pack's end from day 20 to day 80.
        assertEquals("[ ] Basic Pack 250.0 501 From " + day(-10) + " To " + day(80) + " 30 days",
                rows(showRecharge(packsOf(RAVI))).get(0));
        View dashboard = screen(open(MainActivity.class, extras()));
        // The charge reaches the dashboard: debit 2500.00 + 500.00 = 3000.00, and balance 1000.00
        // - 500.00 = 500.00.
        waitForText(dashboard, "3000.00");
        assertEquals("500.00", text(dashboard, R.id.account_balance_text));
    }

    @Test
    public void eachRechargeReplyShowsItsOwnResult() {
        // 360 days of Basic Pack comes to 3000.0 at 250.0 per 30 days, three times the 1000.00
        // balance. Sports Bouquet's 30 days from day 3 would end on day 33, past the base pack's
        // day 20. With nothing ticked the recharge fails.
        assertEquals("You do not have sufficient balance", recharge(RAVI, "Basic Pack", "360 days"));
        assertEquals("Your Pack expiry date is more than Base pack expiry date!", recharge(RAVI, "Sports Bouquet", "30 days"));
        assertEquals("Pack recharge has been failed", recharge(RAVI, null, null));

        // The lapsed box is given News 24 first, so there is an add-on to recharge while no base
        // pack is active.
        addPacks(ANITA_LAPSED, "News 24");
        assertEquals("Please activate Base Pack first!", recharge(ANITA_LAPSED, "News 24", "30 days"));

        // Adding Family Pack to the first box, which already has Basic Pack, makes the next
        // recharge return the base-pack-exists reply.
        addPacks(RAVI, "Family Pack");
        assertEquals("Base Pack already exist, Deactivate Base Pack first!", recharge(RAVI, "Basic Pack", "30 days"));
    }

    @Test
    public void theRechargeTabReloadsWhenItComesUpAndRechargesOnlyWhatItShowsTicked() {
        RechargeTabNewActivity activity = packsOf(RAVI);
        View add = tab(activity, 0);
        tick(add, "Movie Max");
        add.findViewById(R.id.addpack_recharge).performClick();
        waitUntil(() -> "Pack added Successfully".equals(ShadowToast.getTextOfLatestToast()));
        // The added pack must appear as a fourth row on the recharge tab before it is used.
        waitUntil(() -> rows(tab(activity, 1)).size() == 4);

        // The tick on News 24 does not survive leaving the tab and returning: the row comes back
        // unticked.
        tick(tab(activity, 1), "News 24");
        activity.viewPager.setCurrentItem(0);
        idle();
        View rec = showRecharge(activity);
        assertEquals("[ ] News 24 10.0 503 From " + day(-20) + " To " + day(10) + " 30 days", rows(rec).get(2));
        tick(rec, "Basic Pack");
        assertEquals("250.0", text(rec, R.id.addpck_total));
        // Only Basic Pack's 250.0 is charged, so Basic Pack moves from day 20 to day 50 while News
        // 24 still ends on day 10.
        assertEquals("Pack recharge successfully", confirmRecharge(activity));

        List<String> after = rows(showRecharge(packsOf(RAVI)));
        assertEquals("[ ] Basic Pack 250.0 501 From " + day(-10) + " To " + day(50) + " 30 days", after.get(0));
        assertEquals("[ ] News 24 10.0 503 From " + day(-20) + " To " + day(10) + " 30 days", after.get(2));
    }

    @Test
    public void comingBackReloadsBothTabsWithNothingCountedTwiceOrLeftTicked() {
        RechargeTabNewActivity activity = packsOf(RAVI);
        View add = tab(activity, 0);
        List<String> listed = rows(add);
        tick(add, "Movie Max");
        tick(tab(activity, 1), "News 24");
        assertEquals("10.0", text(tab(activity, 1), R.id.addpck_total));

        // Takes the activity through leaving and returning the way the system does.
        screen.pause().stop().restart().resume();
        // Waits until both tabs have reloaded: tab 0 no longer at the 360.0 that included Movie
        // Max, and tab 1 back to 0.0.
        waitUntil(() -> !"360.0".equals(text(tab(activity, 0), R.id.addpck_total)) && "0.0".equals(text(tab(activity, 1), R.id.addpck_total)));
        assertEquals(listed, rows(tab(activity, 0)));
        // The add total is back to 340.0, so the Movie Max tick is neither kept nor counted twice.
        // The recharge that follows fails because nothing is ticked.
        assertEquals("340.0", text(tab(activity, 0), R.id.addpck_total));
        assertEquals("[ ] News 24 10.0 503 From " + day(-20) + " To " + day(10) + " 30 days", rows(tab(activity, 1)).get(2));
        assertEquals("Pack recharge has been failed", confirmRecharge(activity));
    }

    @Test
    public void theValiditySentIsTheOneTheTickedPacksWereChargedFor() {
        RechargeTabNewActivity activity = packsOf(RAVI);
        View rec = showRecharge(activity);
        validity(rec, "Basic Pack", "60 days");
        tick(rec, "Basic Pack");
        tick(rec, "News 24");
        rec.findViewById(R.id.addpack_recharge).performClick();
        // Ticked packs with different validities, 60 and 30 days, are refused with a toast before
        // any confirming dialog appears.
        assertEquals("Choose the same validity for every ticked pack", ShadowToast.getTextOfLatestToast());
        assertFalse("no confirming dialog", ShadowDialog.getLatestDialog() instanceof AlertDialog);

        validity(rec, "News 24", "60 days");
        // After News 24 is set to 60 days, the second tick unticks it, leaving only Basic Pack's
        // 500.0.
        tick(rec, "News 24");
        assertEquals("500.0", text(rec, R.id.addpck_total));

        ListView list = rec.findViewById(R.id.dash_list);
        ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
        idle();
        assertEquals("[x] Basic Pack 500.0 501 From " + day(-10) + " To " + day(20) + " 60 days", rows(rec).get(0));
        assertEquals("Pack recharge successfully", confirmRecharge(activity));
        assertEquals("[ ] Basic Pack 250.0 501 From " + day(-10) + " To " + day(80) + " 30 days",
                rows(showRecharge(packsOf(RAVI))).get(0));
    }

    @Test
    public void untickingAfterTheValidityChangedTakesTheTickedPriceOff() {
        View rec = showRecharge(packsOf(RAVI));
        tick(rec, "Basic Pack");
        // The total keeps the 250.0 added at tick time when the validity changes to 90 days, even
        // though the row shows 750.0. Unticking then takes 250.0 off, leaving 0.0.
        validity(rec, "Basic Pack", "90 days");
        assertEquals("750.0", text(row(rec, "Basic Pack"), R.id.addpack_price));
        assertEquals("250.0", text(rec, R.id.addpck_total));
        tick(rec, "Basic Pack");
        assertEquals("0.0", text(rec, R.id.addpck_total));
    }

    @Test
    public void aRechargeThatGetsNoReplySaysOfflineAndLeavingBeforeTheResultMovesOnIsSafe() {
        RechargeTabNewActivity activity = packsOf(RAVI);
        View rec = showRecharge(activity);
        tick(rec, "News 24");
        // With the stub stopped, confirming the recharge ends in the offline toast.
        LcoApiStub.stop();
        rec.findViewById(R.id.addpack_recharge).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> "You're offline".equals(ShadowToast.getTextOfLatestToast()));

        // With the stub back, a recharge is confirmed and the screen is destroyed before the three
        // seconds pass. No screen is started after that.
        startApi();
        activity = packsOf(RAVI);
        tick(showRecharge(activity), "Basic Pack");
        tab(activity, 1).findViewById(R.id.addpack_recharge).performClick();
        assertEquals("Pack recharge successfully", answerYes());
        screen.pause().stop().destroy();
        wait(Duration.ofSeconds(3));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
