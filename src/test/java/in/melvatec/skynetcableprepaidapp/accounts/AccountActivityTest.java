package in.melvatec.skynetcableprepaidapp.accounts;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import in.melvatec.skynetcableprepaidapp.R;
import in.melvatec.skynetcableprepaidapp.ScreenTest;

import java.time.LocalDate;

import org.junit.Test;

public class AccountActivityTest extends ScreenTest {

    /** Selects the tab with that title and returns its list's rows, a field a line. */
    private static String tab(AccountActivity activity, String title, int rows) {
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // A title that matches no tab selects nothing, and the current page is read instead.
            if (title.equals(String.valueOf(tabs.getTabAt(i).getText()))) tabs.getTabAt(i).select();
        }
        idle();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // The page is found under the tag that FragmentPagerAdapter gives it, built from the pager
        // id and the current position.
        View page = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + pager.getCurrentItem()).getView();
        // Waiting for the expected row count holds the test until the reply has been drawn.
        waitUntil(() -> ((ListView) page.findViewById(R.id.task_list)).getChildCount() == rows);
        return shown(page);
    }

    private static String day(int offset) {
        // Dates are counted from today, e.g. day(-10) is ten days back as yyyy-mm-dd, so the
        // expected text doesn't depend on the day the test runs.
        return LocalDate.now().plusDays(offset).toString();
    }

    @Test
    public void theTabsListTheOperatorsCreditAndDebitEntries() {
        loggedIn();
        AccountActivity activity = open(AccountActivity.class, new Intent());
        assertEquals(day(-10) + "\n1500.00\n3500.00\nBank transfer (NEFT)\n"
                + day(-30) + "\n2000.00\n2000.00\nCash deposit\n", tab(activity, "CREDIT", 2));
        assertEquals(day(-5) + "\n2160.00\n1000.00\nRecharges STB0002, STB0004, STB0005\n"
                + day(-10) + "\n340.00\n3160.00\nRecharge STB0001 (C1001)\n", tab(activity, "DEBIT", 2));
    }
}
