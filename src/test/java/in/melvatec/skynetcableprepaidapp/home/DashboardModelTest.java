/*
 * Checks how the dashboard model stores lists by key. A list that is set and persisted is read
 * back by a new instance, and removal clears both memory and the stored copy. A key that was never
 * set reads as empty defaults. fresh clears the singleton field by reflection, so the next
 * getInstance must build a new model, which is how these tests imitate a restarted process.
 */
package in.melvatec.skynetcableprepaidapp.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import in.melvatec.skynetcableprepaidapp.ScreenTest;
import in.melvatec.skynetcableprepaidapp.app.Constant;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;

public class DashboardModelTest extends ScreenTest {

    /** The model as a newly started process gets it: built afresh from the private file. */
    private static DashboardModel fresh() throws ReflectiveOperationException {
        // The field is looked up by its exact name. Setting it to null forces getInstance to
        // construct a new model rather than return the old one.
        Field instance = DashboardModel.class.getDeclaredField("sDashBoardModel");
        instance.setAccessible(true);
        instance.set(null, null);
        return DashboardModel.getInstance();
    }

    @Test
    public void aPersistedListIsReadBackByAFreshModelUntilRemoved() throws Exception {
        DashboardModel model = fresh();
        DashboardVO figures = new DashboardVO();
        figures.setAccountbalance("1000.00");
        figures.stbactive = "4";
        List<DashboardVO> list = new ArrayList<>();
        list.add(figures);
        model.setDashboardList(Constant.DASHBOARD_KEY, list);
        // The timestamp is read right after the set, so the reloaded model must return this same
        // Date rather than the time of loading.
        Date updated = model.getLastUpdate(Constant.DASHBOARD_KEY);
        model.persistData();

        DashboardModel reread = fresh();
        assertNotSame(model, reread);
        List<DashboardVO> back = reread.getDashBoardList(Constant.DASHBOARD_KEY);
        assertEquals(1, back.size());
        assertEquals("1000.00", back.get(0).getAccountbalance());
        assertEquals("4", back.get(0).stbactive);
        assertEquals(updated, reread.getLastUpdate(Constant.DASHBOARD_KEY));
        // The refresh flag is not restored from storage: a reloaded model reads false.
        assertFalse(reread.getLastRefresh(Constant.DASHBOARD_KEY));

        // removeModel empties the in-memory list and, as the following fresh read shows, the
        // stored copy too.
        reread.removeModel();
        assertTrue(reread.getDashBoardList(Constant.DASHBOARD_KEY).isEmpty());
        assertTrue(fresh().getDashBoardList(Constant.DASHBOARD_KEY).isEmpty());
    }

    @Test
    public void anUnknownKeyReadsAsAnEmptyListNeverUpdatedAndNotRefreshingUntilMarked() throws Exception {
        DashboardModel model = fresh();
        assertTrue(model.getDashBoardList("no.such.key").isEmpty());
        // A key that was never set reads as the epoch, Date(0), rather than null.
        assertEquals(new Date(0), model.getLastUpdate("no.such.key"));
        assertFalse(model.getLastRefresh("no.such.key"));

        // The refresh flag can be set on a key that has no list behind it.
        model.setLastRefresh("another.key", true);
        assertTrue(model.getLastRefresh("another.key"));
    }
}
