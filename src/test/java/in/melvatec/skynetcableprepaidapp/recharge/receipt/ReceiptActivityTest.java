/*
 * Tests the receipt screens for customer C1001. The list screen shows the seed receipt, and its
 * button starts ReceiptScreenActivity carrying the customer and payment ids.
 * detailOfTheSeedReceipt checks that hand-off and returns the started intent, which openDetail
 * uses to open the detail screen. The detail screen is checked for its printed lines, for its
 * download icon (which asks before queuing anything) and for leaving while the list loads.
 */
package in.melvatec.skynetcableprepaidapp.recharge.receipt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import in.melvatec.skynetcableprepaidapp.R;
import in.melvatec.skynetcableprepaidapp.ScreenTest;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

public class ReceiptActivityTest extends ScreenTest {

    /**
     * Ten days before the day the class loads, in LocalDate's yyyy-MM-dd form. Both the list row
     * and the "Date - " line are expected to show it.
     */
    private static final String PAID = LocalDate.now().minusDays(10).toString();

    private static void assertShows(View root, String... lines) {
        // Each expected string must fill whole lines, because it is wrapped in "\n" on both sides
        // and the text gets a leading "\n". So "340.00" does not match inside "1340.00", and
        // "Subtotal\nRs 340.00" checks two consecutive lines. The Refresh test's exact expectation
        // shows shown() ends every line, including the last, with "\n".
        String shown = "\n" + shown(root);
        for (String line : lines) assertTrue(line + " not in\n" + shown, shown.contains("\n" + line + "\n"));
    }

    /** Opens the list as the subscription screen's Receipt tile does and clicks the receipt's button. */
    private static Intent detailOfTheSeedReceipt() {
        loggedIn();
        ReceiptActivity list = open(ReceiptActivity.class, extras("customer_id", "C1001"));
        // The rows only exist once the list's data has arrived, so the assertions below wait for
        // the receipt number first.
        waitForText(screen(list), "RCPT1001");
        assertShows(screen(list), "RCPT1001", PAID, "340.00", "STB0001", "VC0001");

        list.findViewById(R.id.receiptbutton).performClick();
        // The click does not really launch anything here; getNextStartedActivity returns the
        // intent it asked to start, and the ids it carries are checked.
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(ReceiptScreenActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("C1001", detail.getStringExtra("customer_id"));
        assertEquals("P1001", detail.getStringExtra("payment_id"));
        // The intent is returned so openDetail starts the detail screen with exactly the extras
        // the list sent.
        return detail;
    }

    private static ReceiptScreenActivity openDetail() {
        ReceiptScreenActivity receipt = open(ReceiptScreenActivity.class, detailOfTheSeedReceipt());
        // The total is the last value the reply fills in, so seeing "Rs 401.20" means the receipt
        // has been applied before any assertion runs.
        waitForText(screen(receipt), "Rs 401.20");
        return receipt;
    }

    @Test
    @Config(qualifiers = "h1000dp") // tall enough for the pack list to lay out all three rows
    public void aReceiptOpensWithBothPartiesPacksTaxesAndTotal() {
        // Worked numbers: the packs 250.00 + 80.00 + 10.00 make the 340.00 subtotal, and CGST and
        // SGST are each 340 × 0.09 = 30.60. With IGST at 0.00, the total is 340 + 30.60 + 30.60 =
        // 401.20. Addresses are expected split into separate lines, so "Patil" and "Mumbai" stand
        // alone.
        assertShows(screen(openDetail()),
                "Skyline Cable Network", "Date - " + PAID, "GST No - 27ABCPS1234F1Z5",
                "Name : Suresh", "Patil", "Address : Marol Naka", "Military Road", "Andheri East", "Mumbai", "Maharashtra",
                " - 400059", "Support - 9820012345", "emailid - support@skylinecable.example",
                "CAN ID : CAN1001", "Address : Marol", "Church Road", "Mobile : 9876500001", "STB : STB0001", "VC  : VC0001",
                "Basic Pack\n30 days\nRs.250.00", "Sports Bouquet\n30 days\nRs.80.00", "News 24\n30 days\nRs.10.00",
                "Subtotal\nRs 340.00", "CGST\nRs 30.60", "SGST\nRs 30.60", "IGST\nRs 0.00", "Total\nRs 401.20");
    }

    @Test
    public void theDownloadIconAsksAndHandsTheReceiptToTheDownloadManager() {
        ReceiptScreenActivity receipt = openDetail();
        // The shadow counts the requests enqueued on the activity's own DownloadManager, so the
        // assertions see whatever the screen queued.
        ShadowDownloadManager downloads = shadowOf((DownloadManager) receipt.getSystemService(Context.DOWNLOAD_SERVICE));

        receipt.findViewById(R.id.imagebutton).performClick();
        assertEquals("Download Payment Receipt...", dialogTitle());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Posted work is run before counting, so a download queued late by the negative button
        // would still show up.
        idle();
        assertEquals(0, downloads.getRequestCount());

        // The dialog is opened again because the negative button closed the first one.
        receipt.findViewById(R.id.imagebutton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, downloads.getRequestCount());
        // The URL path ends with the customer and payment ids taken from the intent.
        assertEquals("https://portal.example/lcoapi/exportcustomerreceipt/LCO1001/C1001/P1001",
                shadowOf(downloads.getRequest(0)).getUri().toString());
    }

    @Test
    public void leavingWhileTheListLoadsClosesItsDialog() {
        loggedIn();
        leaveWhileLoading(ReceiptActivity.class, extras("customer_id", "C1001"));
    }
}
