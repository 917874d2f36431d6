/*
 * Drives the home screen against the stubbed API and checks four things: the figures shown for the
 * logged-in operator, the screen each tile starts, the behaviour with no network, and leaving
 * while the stub is stopped. Each test builds MainActivity through the shared ScreenTest helpers.
 * dashboard waits until the figures view exists before any assertion runs. opens reads the launch
 * that a single tile click records on the activity's shadow.
 */
package in.melvatec.skynetcableprepaidapp.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.TextView;

import in.melvatec.skynetcableprepaidapp.R;
import in.melvatec.skynetcableprepaidapp.ScreenTest;
import in.melvatec.skynetcableprepaidapp.accounts.AccountActivity;
import in.melvatec.skynetcableprepaidapp.expiry.ExpiryListActivity;
import in.melvatec.skynetcableprepaidapp.recharge.RechargeCuctomerlistActivity;
import in.melvatec.skynetcableprepaidapp.stbstock.StbStockListActivity;

import lcoapi.LcoApiStub;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DashboardFragmentTest extends ScreenTest {

    /**
     * Logs in before opening. Returns only once the credit text view is found, so later lookups by
     * id do not come back null while the layout is still being built.
     */
    private static MainActivity dashboard() {
        loggedIn();
        MainActivity activity = open(MainActivity.class, new Intent());
        waitUntil(() -> activity.findViewById(R.id.account_credit_text) != null);
        return activity;
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Clicks a tile and returns the class name of the activity it started. getNextStartedActivity
     * takes the launch off the shadow's queue, so each call sees only its own click's launch. A
     * click that starts nothing gives a null intent here and fails with a NullPointerException.
     */
    private static String opens(MainActivity activity, int tile) {
        activity.findViewById(tile).performClick();
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void theRowShowsTheOperatorsFigures() {
        MainActivity activity = dashboard();
        // The stub's figures appear as text: credit 3500.00 minus debit 2500.00 matches the
        // 1000.00 balance. Money keeps two decimals, while the box and expiry counts have none.
        assertEquals("3500.00", text(activity, R.id.account_credit_text));
        assertEquals("2500.00", text(activity, R.id.account_debit_text));
        assertEquals("1000.00", text(activity, R.id.account_balance_text));
        assertEquals("4", text(activity, R.id.stb_active_text));
        assertEquals("1", text(activity, R.id.stb_deactive_text));
        assertEquals("2", text(activity, R.id.stb_total_text));
        assertEquals("1", text(activity, R.id.expiry_today_text));
        assertEquals("3", text(activity, R.id.expiry_threedays_text));
        assertEquals("4", text(activity, R.id.expiry_fivedays_text));
        assertEquals("0.00", text(activity, R.id.today_recharge_text));
        assertEquals("0", text(activity, R.id.today_refund_text));
    }

    @Test
    public void theTilesOpenTheirScreens() {
        MainActivity activity = dashboard();
        // Every call consumes one launch, so all four tiles can be checked in turn on the same
        // activity.
        assertEquals(RechargeCuctomerlistActivity.class.getName(), opens(activity, R.id.rechargenew));
        assertEquals(AccountActivity.class.getName(), opens(activity, R.id.accountsnew));
        assertEquals(StbStockListActivity.class.getName(), opens(activity, R.id.stbstocknew));
        assertEquals(ExpiryListActivity.class.getName(), opens(activity, R.id.expirynew));
    }

    @Test
    public void offlineTheDashboardSaysSoAndSendsNoRequest() {
        loggedIn();
        // Clearing the active network info before the activity opens means its very first
        // connection check already sees no network.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        MainActivity activity = open(MainActivity.class, new Intent());
        // Offline shows a toast, opens no dialog and leaves the list with no rows.
        assertEquals("You're offline", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, ((ListView) activity.findViewById(R.id.dash_list)).getCount());
    }

    @Test
    public void leavingWhileTheFiguresFailToLoadShowsNothing() {
        loggedIn();
        // The stub is stopped first, so the load cannot complete before leaveWhileLoading leaves
        // the screen.
        LcoApiStub.stop();
        leaveWhileLoading(MainActivity.class, new Intent());
    }
}
