/*
 * Tests the STB stock screen's three tabs (active, deactive, in stock) and its search box. Each
 * test opens the screen logged in. tab() moves the ViewPager, records which fragment class is
 * current and waits for that page to show a box id. boxes() reduces the page's text to the STB ids
 * in order, and search() sets the query and reads them again. The field current is shared, so
 * page() and boxes() only work after tab() has set it.
 */
package in.melvatec.skynetcableprepaidapp.stbstock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import in.melvatec.skynetcableprepaidapp.R;
import in.melvatec.skynetcableprepaidapp.ScreenTest;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

@Config(qualifiers = "h1000dp") // tall enough for every row of a tab to be laid out
public class StbStockListActivityTest extends ScreenTest {

    /**
     * Written in List.toString form because boxes() returns found.toString().
     */
    private static final String ALL_ACTIVE = "[STB0001, STB0002, STB0004, STB0005]";

    private StbStockListActivity stock;
    private Class<? extends Fragment> current;

    @Before
    public void openStock() {
        loggedIn();
        stock = open(StbStockListActivity.class, new Intent());
    }

    private View page() {
        for (Fragment f : stock.getSupportFragmentManager().getFragments()) {
            // The first attached fragment of the current class is the tab shown. Null until the
            // pager has created it, which is why tab() waits for a non-null page.
            if (current.isInstance(f)) return f.getView();
        }
        return null;
    }

    /** The set-top boxes listed on the tab shown. */
    private String boxes() {
        List<String> found = new ArrayList<>();
        // The digits are required, so a bare "STB" label does not count as a box; the ids come out
        // in screen order.
        Matcher m = Pattern.compile("STB\\d+").matcher(shown(page()));
        while (m.find()) found.add(m.group());
        return found.toString();
    }

    private String tab(int position, Class<? extends Fragment> type) {
        ((ViewPager) stock.findViewById(R.id.view_pager)).setCurrentItem(position);
        current = type;
        // Both conditions matter: the fragment may exist before its rows are filled.
        waitUntil(() -> page() != null && shown(page()).contains("STB"));
        return boxes();
    }

    private String search(String query) {
        ((SearchView) stock.findViewById(R.id.search_icon)).setQuery(query, false);
        // setQuery is called with submit false, so any filtering comes from the text change alone.
        // Posted work is run before the ids are read.
        idle();
        return boxes();
    }

    @Test
    public void eachTabListsTheOperatorsBoxesInThatStateAndTheSearchNarrowsIt() {
        assertEquals(ALL_ACTIVE, tab(0, ActiveFragment.class));
        assertTrue(shown(page()).contains("Ravi Kumar\nSTB0001\nVC0001\nCAN1001\n"));
        // Lower-case "anita" still matches, so the search is expected to ignore case.
        assertEquals("[STB0002]", search("anita"));
        assertEquals(ALL_ACTIVE, search(""));

        assertEquals("[STB0003]", tab(1, DeactiveFragment.class));
        assertEquals("[STB0101, STB0102]", tab(2, InStockFragment.class));
        assertTrue(shown(page()).contains("STB0101\nVC0101\n"));
    }

    @Test
    public void editingTheQueryFiltersTheWholeTabAgainAndClearingRestoresIt() {
        tab(0, ActiveFragment.class);
        assertEquals("[STB0001]", search("STB0001"));
        // "STB000" is a prefix of every active id, so all four come back. "STB0009" then matches
        // none, giving "[]".
        assertEquals(ALL_ACTIVE, search("STB000"));
        assertEquals("[]", search("STB0009"));
        assertEquals(ALL_ACTIVE, search(""));

        tab(1, DeactiveFragment.class);
        // "Sharmaa" fails where "Sharma" matches, so the query must be contained in a field, not
        // the other way round.
        assertEquals("[]", search("Sharmaa"));
        assertEquals("[STB0003]", search("Sharma"));
        assertEquals("[STB0003]", search(""));

        tab(2, InStockFragment.class);
        // "vc0102" finds VC0102 on the in-stock tab, so card ids are also matched regardless of
        // case.
        assertEquals("[STB0102]", search("vc0102"));
        assertEquals("[STB0101, STB0102]", search("VC01"));
        assertEquals("[STB0101, STB0102]", search(""));
    }

    @Test
    public void leavingWhileTheListsLoadShowsNothing() {
        leaveWhileLoading(StbStockListActivity.class, new Intent());
    }
}
