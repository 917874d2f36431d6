/*
 * Checks that the profile screen, opened for service S1 and customer C1001, fills its twenty text
 * fields from the stub's customer record. It also checks that with the stub stopped the screen
 * toasts the offline message and leaves the fields empty.
 */
package in.melvatec.skynetcableprepaidapp.recharge.profile;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import in.melvatec.skynetcableprepaidapp.R;
import in.melvatec.skynetcableprepaidapp.ScreenTest;

import lcoapi.LcoApiStub;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ProfileActivityTest extends ScreenTest {

    /**
     * Logs in first, since the screen is opened straight with the service and customer ids.
     */
    private static ProfileActivity openProfile() {
        loggedIn();
        return open(ProfileActivity.class, extras("service_id", "S1", "customer_id", "C1001"));
    }

    private static String text(ProfileActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theCustomersTwentyFieldsShow() {
        ProfileActivity activity = openProfile();
        // Waits on pro_area, the last field in the list, as the sign that the reply has been
        // shown.
        waitUntil(() -> text(activity, R.id.pro_area).length() > 0);
        int[] ids = {R.id.pro_canid, R.id.pro_company, R.id.pro_firstname, R.id.pro_lastnamename, R.id.pro_dob,
                R.id.pro_gender, R.id.pro_resident, R.id.pro_property, R.id.pro_pincode, R.id.pro_mobile,
                R.id.pro_landline, R.id.pro_floor, R.id.pro_flat, R.id.pro_wing, R.id.pro_state, R.id.pro_society,
                R.id.pro_email, R.id.pro_city, R.id.pro_building, R.id.pro_area};
        // Paired by index with ids, so both arrays must keep the same order and length of twenty.
        String[] values = {"CAN1001", "Kumar Electricals", "Ravi", "Kumar", "1984-03-12", "Male", "Owner",
                "Residential", "400059", "9876500001", "022-28500001", "2", "204", "A", "Maharashtra", "Sai Krupa CHS",
                "ravi.kumar@example.com", "Mumbai", "Sai Krupa", "Andheri East"};
        for (int i = 0; i < ids.length; i++) assertEquals(values[i], text(activity, ids[i]));
    }

    @Test
    public void withoutAReplyTheProfileSaysOffline() {
        // The stub is stopped before opening, so the profile request gets no reply.
        LcoApiStub.stop();
        ProfileActivity activity = openProfile();
        waitUntil(() -> "You're offline".equals(ShadowToast.getTextOfLatestToast()));
        // The CAN ID field stays empty because no record reached the screen.
        assertEquals("", text(activity, R.id.pro_canid));
    }
}
