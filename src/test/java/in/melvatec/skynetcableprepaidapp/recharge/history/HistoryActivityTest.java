/*
 * Checks that the customer's history lists an STB refresh made through RefreshActivity above the
 * stub's seeded lines, newest first. history opens the screen for customer C1001 and returns its
 * text once the seeded News 24 line has loaded.
 */
package in.melvatec.skynetcableprepaidapp.recharge.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import in.melvatec.skynetcableprepaidapp.R;
import in.melvatec.skynetcableprepaidapp.ScreenTest;
import in.melvatec.skynetcableprepaidapp.recharge.stbreset.RefreshActivity;

import java.time.LocalDate;

import org.junit.Test;

public class HistoryActivityTest extends ScreenTest {

    private static String history() {
        HistoryActivity activity = open(HistoryActivity.class, extras("customer_id", "C1001"));
        waitForText(screen(activity), "News 24");
        return shown(screen(activity));
    }

    @Test
    public void theCustomersLinesIncludeARefreshMadeInTheApp() {
        loggedIn();
        // Each line shows a date, a title and a status on separate lines. The seeded refresh from
        // 3 days ago comes before the recharge from 10 days ago.
        String refreshed = LocalDate.now().minusDays(3) + "\nSTB Refresh\nRefreshed\n";
        String recharged = LocalDate.now().minusDays(10) + "\nNews 24\nRecharged\n";
        String seeded = history();
        assertTrue(seeded, seeded.startsWith(refreshed + recharged));

        RefreshActivity refresh = open(RefreshActivity.class,
                extras("service_id", "S1", "customer_id", "C1001", "vc_id", "VC0001", "stb_id", "STB0001"));
        refresh.findViewById(R.id.rec_refresh).performClick();
        // Refreshing through RefreshActivity must store a new line for today, which then leads the
        // list.
        assertEquals("Refresh STB successfull", answerYes());

        String after = history();
        assertTrue(after, after.startsWith(LocalDate.now() + "\nSTB Refresh\nRefreshed\n" + refreshed + recharged));
    }
}
