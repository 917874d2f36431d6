/*
 * Tests the customer list behind the recharge tile. After login it shows each customer row
 * followed by that customer's box rows. A search narrows the list, a box row's details start the
 * subscription screen for that box, and offline the list sends nothing. rows walks every position
 * through row, which scrolls that position into view first, so the whole list can be read however
 * few rows fit on screen.
 */
package in.melvatec.skynetcableprepaidapp.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import in.melvatec.skynetcableprepaidapp.R;
import in.melvatec.skynetcableprepaidapp.ScreenTest;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RechargeCuctomerlistActivityTest extends ScreenTest {

    private static RechargeCuctomerlistActivity customers() {
        loggedIn();
        RechargeCuctomerlistActivity activity = open(RechargeCuctomerlistActivity.class, new Intent());
        // The list fills only after its request returns, so this waits until at least one row is
        // laid out.
        waitUntil(() -> list(activity).getChildCount() > 0);
        return activity;
    }

    private static ListView list(RechargeCuctomerlistActivity activity) {
        return activity.findViewById(R.id.dash_list);
    }

    /** Scrolls the list to the row and returns it as shown. */
    private static View row(ListView list, int position) {
        // setSelection brings the position on screen, and idle lets the layout run. The child
        // index is the position minus the first visible one, so position 6 with first visible 3 is
        // child 3.
        list.setSelection(position);
        idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Each row in a line: a customer's name, CAN id and mobile, or a box's STB/VC, customer and service id. */
    private static List<String> rows(RechargeCuctomerlistActivity activity) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list(activity).getCount(); i++) {
            View row = row(list(activity), i);
            // Customer rows have a name view and box rows do not, which is how the two layouts are
            // told apart.
            rows.add(row.findViewById(R.id.rec_name) != null
                    ? text(row, R.id.rec_name) + " " + text(row, R.id.rec_canid) + " " + text(row, R.id.rec_phone)
                    : text(row, R.id.rec_stb) + "/" + text(row, R.id.rec_vc) + " " + text(row, R.id.rec_custid)
                            + " " + text(row, R.id.rec_service_id));
        }
        return rows;
    }

    @Test
    public void everyCustomerIsFollowedByItsBoxes() {
        // Nine rows for four customers, one of whom has two boxes. Each customer's boxes come
        // directly after it, before the next customer.
        assertEquals(List.of(
                "Ravi Kumar CAN1001 9876500001", "STB0001/VC0001 C1001 S1",
                "Anita Sharma CAN1002 9876500002", "STB0002/VC0002 C1002 S2", "STB0003/VC0003 C1002 S3",
                "Mohan Das CAN1003 9876500003", "STB0004/VC0004 C1003 S4",
                "Sunita Rao CAN1004 9876500004", "STB0005/VC0005 C1004 S5"), rows(customers()));
    }

    @Test
    public void theSearchNarrowsTheList() {
        RechargeCuctomerlistActivity activity = customers();
        ((EditText) activity.findViewById(R.id.search_icon)).setText("sharma");
        activity.findViewById(R.id.searchbutton).performClick();
        waitUntil(() -> list(activity).getCount() == 3);
        assertEquals(List.of("Anita Sharma CAN1002 9876500002", "STB0002/VC0002 C1002 S2", "STB0003/VC0003 C1002 S3"),
                rows(activity));
    }

    @Test
    public void aBoxRowsDetailsOpenTheSubscriptionScreenForThatBox() {
        RechargeCuctomerlistActivity activity = customers();
        // Position 4 is the second box of the second customer: customer, box, customer, box, box.
        row(list(activity), 4).findViewById(R.id.customerdetails_rechrge).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(RechargeActivity.class.getName(), started.getComponent().getClassName());
        TreeMap<String, Object> extras = new TreeMap<>();
        for (String key : started.getExtras().keySet()) extras.put(key, started.getExtras().get(key));
        // The extras combine the box's ids with its customer's name, CAN id and mobile number, in
        // key order from the TreeMap.
        assertEquals("{canid=CAN1002, customer_id=C1002, customername=Anita Sharma, mobileno=9876500002,"
                + " service_id=S3, stb_id=STB0003, vc_id=VC0003}", extras.toString());
    }

    @Test
    public void offlineTheListSaysSoAndSendsNoRequest() {
        loggedIn();
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        // Offline, the list shows a toast, opens no dialog and stays empty.
        RechargeCuctomerlistActivity activity = open(RechargeCuctomerlistActivity.class, new Intent());
        assertEquals("You're offline", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, list(activity).getCount());
    }
}
