/*
 * Opens the expiry screen with the seeded session, moves its pager to each tab and reads the
 * listed rows as box and pack. It then types queries into the search view to check that the tab's
 * list narrows and that an empty query brings the whole tab back. The last test leaves the screen
 * while its lists are still loading.
 */
package in.melvatec.skynetcableprepaidapp.expiry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import in.melvatec.skynetcableprepaidapp.R;
import in.melvatec.skynetcableprepaidapp.ScreenTest;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

@Config(qualifiers = "h1200dp") // tall enough for every row of a tab to be laid out
public class ExpiryListActivityTest extends ScreenTest {

    private ExpiryListActivity expiry;
    /**
     * The fragment class of the tab last selected through tab(); page() uses it to find the shown
     * tab's view.
     */
    private Class<? extends Fragment> current;

    @Before
    public void openExpiry() {
        loggedIn();
        expiry = open(ExpiryListActivity.class, new Intent());
    }

    private View page() {
        for (Fragment f : expiry.getSupportFragmentManager().getFragments()) {
            if (current.isInstance(f)) return f.getView();
        }
        // This stays null until the pager has created that tab's fragment.
        return null;
    }

    /** The rows on the tab shown, as "box pack". */
    private String rows() {
        List<String> found = new ArrayList<>();
        // Each row's text is box id, VC id, then pack name on successive lines, e.g.
        // "STB0002\nVC0002\nFamily Pack\n" gives "STB0002 Family Pack".
        Matcher m = Pattern.compile("(STB\\d+)\nVC\\d+\n([^\n]+)\n").matcher(shown(page()));
        while (m.find()) found.add(m.group(1) + " " + m.group(2));
        return found.toString();
    }

    private String tab(int position, Class<? extends Fragment> type) {
        ((ViewPager) expiry.findViewById(R.id.view_pager)).setCurrentItem(position);
        current = type;
        // A page with "STB" on it means the tab's request has come back and its rows are drawn.
        waitUntil(() -> page() != null && shown(page()).contains("STB"));
        return rows();
    }

    private String search(String query) {
        ((SearchView) expiry.findViewById(R.id.search_icon)).setQuery(query, false);
        idle();
        return rows();
    }

    @Test
    public void eachTabListsThePacksEndingByThenAndTheSearchNarrowsIt() {
        assertEquals("[STB0002 Family Pack]", tab(0, TodayExpiryFragment.class));
        assertTrue(shown(page()).contains("Anita Sharma\nCAN1002\n9876500002\nSTB0002\nVC0002\nFamily Pack\n" + LocalDate.now() + "\n"));

        String threeDays = tab(1, ThreeDaysFragment.class);
        assertEquals("[STB0002 Family Pack, STB0004 Kids Bouquet, STB0001 Sports Bouquet]", threeDays);
        assertEquals("[STB0004 Kids Bouquet]", search("kids"));
        assertEquals(threeDays, search(""));

        assertEquals("[STB0002 Family Pack, STB0004 Kids Bouquet, STB0001 Sports Bouquet, STB0004 Basic Pack]",
                tab(2, FiveDaysFragment.class));
    }

    @Test
    public void editingTheQueryFiltersTheWholeTabAgainAndClearingRestoresIt() {
        tab(0, TodayExpiryFragment.class);
        // Each query filters the whole tab, not the rows left by the last query: "Anitaa" finds
        // nothing, yet "Anita" right after it finds the row again.
        assertEquals("[]", search("Anitaa"));
        assertEquals("[STB0002 Family Pack]", search("Anita"));
        assertEquals("[STB0002 Family Pack]", search(""));

        String threeDays = tab(1, ThreeDaysFragment.class);
        assertEquals("[STB0004 Kids Bouquet]", search("Kids Bouquet"));
        assertEquals("[STB0004 Kids Bouquet, STB0001 Sports Bouquet]", search("Bouquet"));
        assertEquals(threeDays, search(""));

        String fiveDays = tab(2, FiveDaysFragment.class);
        assertEquals("[STB0004 Kids Bouquet, STB0004 Basic Pack]", search("STB0004"));
        // A prefix shared by every box id matches all rows, so the result equals the unfiltered
        // tab.
        assertEquals(fiveDays, search("STB000"));
        assertEquals(fiveDays, search(""));
    }

    @Test
    public void leavingWhileTheListsLoadShowsNothing() {
        leaveWhileLoading(ExpiryListActivity.class, new Intent());
    }
}
