/*
 * Checks the subscription screen opened for one box. It shows the customer and box details passed
 * in as extras, and each tile starts its screen with only the ids that screen needs. opens renders
 * a launch as its short class name followed by its sorted extras, so a whole launch compares as
 * one string.
 */
package in.melvatec.skynetcableprepaidapp.recharge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import in.melvatec.skynetcableprepaidapp.R;
import in.melvatec.skynetcableprepaidapp.ScreenTest;

import java.util.TreeMap;

import org.junit.Test;

public class RechargeActivityTest extends ScreenTest {

    /** What the customer list passes for Anita Sharma's second box. */
    private static RechargeActivity subscription() {
        // These are the same keys and values the customer list sends for the box STB0003.
        return open(RechargeActivity.class, extras("service_id", "S3", "stb_id", "STB0003", "vc_id", "VC0003",
                "canid", "CAN1002", "customer_id", "C1002", "customername", "Anita Sharma", "mobileno", "9876500002"));
    }

    private static String text(RechargeActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The screen a tile starts, with the extras it passes. */
    private static String opens(RechargeActivity activity, int tile) {
        activity.findViewById(tile).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // A TreeMap orders the keys, so the string is the same whatever order the Bundle returns
        // them in; customer_id always comes before service_id.
        TreeMap<String, Object> extras = new TreeMap<>();
        for (String key : started.getExtras().keySet()) extras.put(key, started.getExtras().get(key));
        // getShortClassName is relative to the app package, so it starts with a dot, as in
        // .recharge.cancel.CancelActivity.
        return started.getComponent().getShortClassName() + " " + extras;
    }

    @Test
    public void itShowsTheCustomerAndBoxItWasOpenedWith() {
        RechargeActivity activity = subscription();
        assertEquals("Anita Sharma", text(activity, R.id.rec_name));
        assertEquals("VC0003", text(activity, R.id.rec_vc));
        assertEquals("STB0003", text(activity, R.id.rec_stb));
        assertEquals("9876500002", text(activity, R.id.rec_phone));
        assertEquals("CAN1002", text(activity, R.id.rec_canid));
    }

    @Test
    public void eachTileOpensItsScreenWithTheIdsItNeeds() {
        RechargeActivity activity = subscription();
        // The recharge, cancel, reset and complaint tiles pass all four box ids. History, receipt
        // and KYC pass only the customer id, and profile passes the customer and service ids.
        String box = " {customer_id=C1002, service_id=S3, stb_id=STB0003, vc_id=VC0003}";
        assertEquals(".recharge.RechargeTabNewActivity" + box, opens(activity, R.id.online_recharge));
        assertEquals(".recharge.cancel.CancelActivity" + box, opens(activity, R.id.cancelnew));
        assertEquals(".recharge.stbreset.RefreshActivity" + box, opens(activity, R.id.stbresetnew));
        assertEquals(".recharge.complaints.ComplaintListActivity" + box, opens(activity, R.id.Complaintnew));
        assertEquals(".recharge.history.HistoryActivity {customer_id=C1002}", opens(activity, R.id.historynew));
        assertEquals(".recharge.receipt.ReceiptActivity {customer_id=C1002}", opens(activity, R.id.receiptnew));
        assertEquals(".recharge.profile.ProfileActivity {customer_id=C1002, service_id=S3}",
                opens(activity, R.id.profilenew));
        assertEquals(".recharge.kyc.KYCActivity {customer_id=C1002}", opens(activity, R.id.kycnew));
    }
}
