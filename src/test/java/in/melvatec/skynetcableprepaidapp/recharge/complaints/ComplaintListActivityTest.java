/*
 * Robolectric tests for the complaint screen, which has a CREATE tab and a STATUS tab in a
 * ViewPager, against the stub API. A complaint is filled in on the CREATE tab and confirmed. The
 * outcome dialog's title is returned, and the stub's complaints are then read back on the STATUS
 * tab. Several tests run the same steps on both the complaints and complaints.complaints screens.
 * status switches to page 1 and waits for the seeded complaint "No signal on sports channels"
 * before handing back the tab's fragment.
 */
package in.melvatec.skynetcableprepaidapp.recharge.complaints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import in.melvatec.skynetcableprepaidapp.R;
import in.melvatec.skynetcableprepaidapp.ScreenTest;
import in.melvatec.skynetcableprepaidapp.recharge.RechargeActivity;

import java.time.Duration;
import java.time.LocalDate;
import java.util.List;

import org.json.JSONException;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class ComplaintListActivityTest extends ScreenTest {

    /** The ids the subscription screen's Complaint tile passes. */
    private static Intent ids() {
        return extras("service_id", "S1", "customer_id", "C1001", "vc_id", "VC0001", "stb_id", "STB0001");
    }

    /**
     * Logs in first, since the screen is opened straight with the subscription ids.
     */
    private static ComplaintListActivity openComplaints() {
        loggedIn();
        return open(ComplaintListActivity.class, ids());
    }

    /**
     * Works for either package's screen. For ComplaintListActivity it hands over to the
     * four-argument create with department 0 and the same texts, which confirms and waits for the
     * outcome dialog. The other screen is confirmed through answerYes.
     */
    private static String create(FragmentActivity activity, String subject) {
        ((EditText) activity.findViewById(R.id.create_subject)).setText(subject);
        ((EditText) activity.findViewById(R.id.create_description)).setText(subject + " every evening.");
        activity.findViewById(R.id.create_addcomplain).performClick();
        if (activity instanceof ComplaintListActivity) return create((ComplaintListActivity) activity, 0, subject, subject + " every evening.");
        return answerYes();
    }

    /** Fills the CREATE tab, confirms with YES and returns the title of the outcome dialog. */
    private static String create(ComplaintListActivity activity, int department, String subject, String description) {
        ((Spinner) activity.findViewById(R.id.create_spinner)).setSelection(department);
        ((EditText) activity.findViewById(R.id.create_subject)).setText(subject);
        ((EditText) activity.findViewById(R.id.create_description)).setText(description);
        activity.findViewById(R.id.create_addcomplain).performClick();
        // The confirmation is the latest alert dialog right after the click; its title is checked
        // so that a different dialog is not confirmed by mistake.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Confirm to Create Complaint...", shadowOf(confirm).getTitle().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The outcome is the first showing alert dialog that is neither the confirmation nor a
        // ProgressDialog. ProgressDialog is an AlertDialog subclass, so without that check the
        // loading spinner would count.
        waitUntil(() -> {
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            return latest != confirm && !(latest instanceof ProgressDialog) && latest.isShowing();
        });
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    @Test
    public void aCreatedComplaintIsListedOnTheStatusTab() {
        ComplaintListActivity activity = openComplaints();
        // Department index 1 is expected to appear as "Accounts" on the status card.
        assertEquals("Complain created successfully",
                create(activity, 1, "Bill shows twice", "The March bill was charged twice."));

        // A freshly opened screen reads the complaints again from the stub, so the new one must
        // have been stored there.
        ComplaintListActivity reopened = openComplaints();
        ((ViewPager) reopened.findViewById(R.id.view_pager)).setCurrentItem(1);
        waitForText(screen(reopened), "Bill shows twice");
        String status = shown(screen(reopened));
        // Values follow their labels line by line; the CAN ID and the subscriber come from the
        // logged-in customer's record, and the date is today.
        assertTrue(status, status.contains("CAN ID\nCAN1001\nDate\n" + LocalDate.now() + "\nStatus\nOpen\nSubject\nBill shows twice\n"
                + "Description\nThe March bill was charged twice.\nSubscriber\nRavi Kumar\nDepartment\nAccounts\n"));
        // The seeded complaint is still listed beside the new one.
        assertTrue(status, status.contains("Subject\nNo signal on sports channels\n"));
    }

    @Test
    public void aRefusalStaysOnTheFormAndASuccessReturnsToTheSubscription() {
        ComplaintListActivity activity = openComplaints();
        // An empty subject is refused. After 3 s no activity has been started, so the screen stays
        // on the form.
        assertEquals("Complain not created successfully", create(activity, 0, "", "Picture freezes every evening."));
        wait(Duration.ofSeconds(3));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The same screen then succeeds and, 3 s later, starts the subscription screen.
        assertEquals("Complain created successfully", create(activity, 0, "Picture freezes", "Picture freezes every evening."));
        wait(Duration.ofSeconds(3));
        assertEquals(RechargeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void inBothPackagesLeavingRightAfterACreatedComplaintStaysLeft() {
        loggedIn();
        for (Class<? extends FragmentActivity> type : List.of(ComplaintListActivity.class,
                in.melvatec.skynetcableprepaidapp.recharge.complaints.complaints.ComplaintListActivity.class)) {
            ActivityController<? extends FragmentActivity> screen = Robolectric.buildActivity(type, ids()).setup();
            assertEquals("Complain created successfully", create(screen.get(), "Picture freezes"));
            // The screen is destroyed within the delay, so the check after 3 s proves the pending
            // return to the subscription screen is dropped.
            screen.pause().stop().destroy();
            wait(Duration.ofSeconds(3));
            assertNull(shadowOf(screen.get()).getNextStartedActivity());
        }
    }

    @Test
    public void inBothPackagesTheStatusTabSearchesTheComplaintsItShowsAndLeavingItWhileItLoadsShowsNothing() throws JSONException {
        loggedIn();
        FragmentActivity first = open(ComplaintListActivity.class, ids());
        StatusComplaintFragment status = status(first, StatusComplaintFragment.class);
        // "SIGNAL" finds "No signal on sports channels" regardless of case, while "bill" matches
        // nothing and leaves the tab showing no text.
        status.onSearch("SIGNAL");
        idle();
        assertTrue(shown(status.getView()).contains("No signal on sports channels"));
        status.onSearch("bill");
        idle();
        assertEquals("", shown(status.getView()));

        FragmentActivity second = open(in.melvatec.skynetcableprepaidapp.recharge.complaints.complaints.ComplaintListActivity.class, ids());
        in.melvatec.skynetcableprepaidapp.recharge.complaints.complaints.StatusComplaintFragment copy =
                status(second, in.melvatec.skynetcableprepaidapp.recharge.complaints.complaints.StatusComplaintFragment.class);
        // In the other package, "open" also keeps the seeded complaint, whose status is Open.
        copy.onSearch("open");
        idle();
        assertTrue(shown(copy.getView()).contains("No signal on sports channels"));
        copy.onSearch("bill");
        idle();
        assertEquals("", shown(copy.getView()));

        leaveWhileLoading(ComplaintListActivity.class, ids());
        leaveWhileLoading(in.melvatec.skynetcableprepaidapp.recharge.complaints.complaints.ComplaintListActivity.class, ids());
    }

    /** The STATUS tab, once its list has come. */
    private static <T extends Fragment> T status(FragmentActivity activity, Class<T> type) {
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(1);
        // The STATUS list comes from a reply, so this waits for the seeded complaint before
        // looking for the fragment.
        waitForText(screen(activity), "No signal on sports channels");
        // Returns the first fragment of the requested class; the ViewPager's fragments are all
        // held by the activity's fragment manager.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no STATUS tab");
    }
}
