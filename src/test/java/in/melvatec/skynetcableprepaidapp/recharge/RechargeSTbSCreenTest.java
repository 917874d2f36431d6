/*
 * Opens the box recharge screen with no extras and checks two things: the action bar title reads
 * Recharge, and clicking the box row starts the recharge tabs screen, as read from the launch
 * queue on the shadow.
 */
package in.melvatec.skynetcableprepaidapp.recharge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import in.melvatec.skynetcableprepaidapp.R;
import in.melvatec.skynetcableprepaidapp.ScreenTest;

import org.junit.Test;

public class RechargeSTbSCreenTest extends ScreenTest {

    @Test
    public void itOpensAndItsBoxRowStartsTheRechargeTabs() {
        RechargeSTbSCreen activity = open(RechargeSTbSCreen.class, new Intent());
        assertEquals("Recharge", activity.getSupportActionBar().getTitle().toString());

        activity.findViewById(R.id.stb_layout).performClick();
        assertEquals(RechargeTabNewActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
