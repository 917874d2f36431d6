/*
 * Checks that the cancel customer-list screen opens with the action bar title "Cancel". It also
 * checks that tapping its stb_layout row starts CancelActivity, as read from the next intent
 * Robolectric recorded.
 */
package in.melvatec.skynetcableprepaidapp.recharge.cancel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import in.melvatec.skynetcableprepaidapp.R;
import in.melvatec.skynetcableprepaidapp.ScreenTest;

import org.junit.Test;

public class CancelCustomerListACtivityTest extends ScreenTest {

    @Test
    public void itOpensAndItsBoxRowStartsTheCancelScreen() {
        // Opened with an empty Intent and no login, so the screen needs no extras to build.
        CancelCustomerListACtivity activity = open(CancelCustomerListACtivity.class, new Intent());
        assertEquals("Cancel", activity.getSupportActionBar().getTitle().toString());

        activity.findViewById(R.id.stb_layout).performClick();
        assertEquals(CancelActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
