/*
 * Renders each complaint tab fragment, from both the complaints and complaints.complaints
 * packages, on its own. It then compares the visible text with a fixed string: the status card's
 * labels for the open tab and the form's buttons for the closed one.
 */
package in.melvatec.skynetcableprepaidapp.recharge.complaints;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import in.melvatec.skynetcableprepaidapp.ScreenTest;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ComplaintFragmentsTest extends ScreenTest {

    /**
     * Hosts the fragment in a bare FragmentActivity's content view. commitNow attaches it
     * synchronously, so getView is set when this returns.
     */
    private static View show(Fragment fragment) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        idle();
        return fragment.getView();
    }

    @Test
    public void openShowsTheStatusCardAndClosedTheComplaintFormInBothPackages() {
        // Only the labels show, each ending in a newline, because no complaint data is loaded into
        // the card.
        String card = "CAN ID\nDate\nStatus\nSubject\nDescription\nSubscriber\nDepartment\n";
        assertEquals(card, shown(show(new OpenActivity())));
        assertEquals("CLOSE\nCREATE\n", shown(show(new ClosedActivity())));
        assertEquals(card, shown(show(new in.melvatec.skynetcableprepaidapp.recharge.complaints.complaints.OpenActivity())));
        assertEquals("CLOSE\nCREATE\n", shown(show(new in.melvatec.skynetcableprepaidapp.recharge.complaints.complaints.ClosedActivity())));
    }
}
