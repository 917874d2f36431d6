package in.melvatec.skynetcableprepaidapp.recharge.complaints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.viewpager.widget.ViewPager;

import in.melvatec.skynetcableprepaidapp.R;
import in.melvatec.skynetcableprepaidapp.ScreenTest;
import in.melvatec.skynetcableprepaidapp.recharge.RechargeActivity;

import java.time.Duration;
import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ComplaintListActivityTest extends ScreenTest {

    /** Opened from the subscription screen's Complaint tile, with the ids it passes. */
    private static ComplaintListActivity openComplaints() {
        loggedIn();
        return open(ComplaintListActivity.class,
                extras("service_id", "S1", "customer_id", "C1001", "vc_id", "VC0001", "stb_id", "STB0001"));
    }

    /** Fills the CREATE tab, confirms with YES and returns the title of the outcome dialog. */
    private static String create(ComplaintListActivity activity, int department, String subject, String description) {
        ((Spinner) activity.findViewById(R.id.create_spinner)).setSelection(department);
        ((EditText) activity.findViewById(R.id.create_subject)).setText(subject);
        ((EditText) activity.findViewById(R.id.create_description)).setText(description);
        activity.findViewById(R.id.create_addcomplain).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Confirm to Create Complaint...", shadowOf(confirm).getTitle().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> {
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            return latest != confirm && !(latest instanceof ProgressDialog) && latest.isShowing();
        });
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    @Test
    public void aCreatedComplaintIsListedOnTheStatusTab() {
        ComplaintListActivity activity = openComplaints();
        assertEquals("Complain created successfully",
                create(activity, 1, "Bill shows twice", "The March bill was charged twice."));

        ComplaintListActivity reopened = openComplaints();
        ((ViewPager) reopened.findViewById(R.id.view_pager)).setCurrentItem(1);
        waitForText(screen(reopened), "Bill shows twice");
        String status = shown(screen(reopened));
        assertTrue(status, status.contains("CAN ID\nCAN1001\nDate\n" + LocalDate.now() + "\nStatus\nOpen\nSubject\nBill shows twice\n"
                + "Description\nThe March bill was charged twice.\nSubscriber\nRavi Kumar\nDepartment\nAccounts\n"));
        assertTrue(status, status.contains("Subject\nNo signal on sports channels\n"));
    }

    @Test
    public void aRefusalStaysOnTheFormAndASuccessReturnsToTheSubscription() {
        ComplaintListActivity activity = openComplaints();
        assertEquals("Complain not created successfully", create(activity, 0, "", "Picture freezes every evening."));
        wait(Duration.ofSeconds(3));
        assertNull(shadowOf(activity).getNextStartedActivity());

        assertEquals("Complain created successfully", create(activity, 0, "Picture freezes", "Picture freezes every evening."));
        wait(Duration.ofSeconds(3));
        assertEquals(RechargeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
