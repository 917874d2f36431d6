/*
 * Keeps one process-wide model that maps a string key to an entry holding a list of DashboardVO, a
 * last-update Date and a refresh flag. The model is saved to and restored from a private app file
 * by Java serialization. The first getInstance call builds the instance, and its constructor reads
 * the file. Every getter and setter except setDashboardList first calls checkIfKeyExists, so the
 * entry it reads or changes always exists. Constant.CONTEXT must be set before the first
 * getInstance call.
 */
package in.melvatec.skynetcableprepaidapp.home;

import android.content.Context;
import android.util.Log;

import in.melvatec.skynetcableprepaidapp.app.Constant;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class DashboardModel implements Serializable {

    private static final long serialVersionUID = -4047227889881088072L;
    private static DashboardModel sDashBoardModel;
    private static String TAG = DashboardModel.class.getSimpleName();
    /**
     * Name of the private app-storage file that holds the serialized model.
     */
    private static String FILENAME = "DashboardModel.spp";

    /**
     * Key to an entry with "list", "lastUpdate" and "isRefresh" values.
     */
    private HashMap<String, HashMap<String, Object>> dashboardList = new HashMap<>();

    private DashboardModel() {
        loadData();
    }

    /**
     * returns the single instance of the model
     */
    public static DashboardModel getInstance() {
        // Double-checked so that only one thread constructs the instance, and the lock is skipped
        // once it exists.
        if (sDashBoardModel == null) {
            synchronized (DashboardModel.class) {
                if (sDashBoardModel == null)
                    sDashBoardModel = new DashboardModel();
            }
        }

        return sDashBoardModel;
    }

    /**
     * load the data from file and initialize model
     */
    private void loadData() {
        // Constant.CONTEXT must be set before the first getInstance call. Both streams are closed
        // however the read ends.
        try (FileInputStream fis = Constant.CONTEXT.openFileInput(FILENAME);
             ObjectInputStream is = new ObjectInputStream(fis)) {
            // getInstance reassigns the static field once the constructor returns, so the instance
            // kept is the new one, holding the map read from the file.
            sDashBoardModel = (DashboardModel) is.readObject();
            dashboardList = sDashBoardModel.dashboardList;
        } catch (IOException e) {
            // On first run there is no file yet; the open then throws FileNotFoundException and
            // the map stays empty.
            Log.e(TAG, "Error while reading the file ");
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Error while deserializing");
            e.printStackTrace();
        }
    }

    /**
     * persist data in the file
     */
    public void persistData() {
        // The file is closed even when writing fails.
        try (FileOutputStream fos = Constant.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE)) {
            ObjectOutputStream os = null;
            try {
                os = new ObjectOutputStream(fos);
                // Writes the singleton, which is the object getInstance returns, together with its
                // whole map.
                os.writeObject(sDashBoardModel);
                // Closing the object stream flushes its buffered bytes into the file stream before
                // the outer block closes it.
                os.close();
            } catch (IOException e) {
                Log.e(TAG, "Error while writing the file ");
                e.printStackTrace();
            }
        } catch (IOException e) {
            Log.e(TAG, "Error while writing the file ");
            e.printStackTrace();
        }
    }

    /**
     * truncates the file and clears the model
     */
    public void removeModel() {
        try {
            // Opening in MODE_PRIVATE truncates the file, and the new stream writes only a header.
            // A later loadData then hits the end of the stream while reading and keeps an empty
            // map.
            FileOutputStream fos = Constant.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.reset();
            os.close();
            // The map is cleared only when the file write succeeds; any exception is logged and
            // swallowed.
            this.dashboardList.clear();
        } catch (Exception e) {
            Log.e(TAG, "Error trying delete file ");
        }
    }

    /**
     * Replaces any existing entry for dbn with a new one stamped with the current time and with
     * the refresh flag false.
     */
    public void setDashboardList(String dbn, List<DashboardVO> dashboardList) {
        HashMap<String, Object> dashboardMap = new HashMap<>();
        dashboardMap.put("list", dashboardList);
        dashboardMap.put("lastUpdate", new Date());
        dashboardMap.put("isRefresh", false);
        this.dashboardList.put(dbn, dashboardMap);
    }

    public List<DashboardVO> getDashBoardList(String dbn) {
        checkIfKeyExists(dbn);
        List<DashboardVO> dashboardList = (List<DashboardVO>) this.dashboardList.get(dbn).get("list");
        // A default entry stores null for the list, so a new empty list is returned. Items added
        // to that empty list are not stored in the model.
        if (dashboardList != null)
            return dashboardList;
        else
            return new ArrayList<>();
    }

    public Date getLastUpdate(String dbn) {
        checkIfKeyExists(dbn);
        // A key never updated returns new Date(0), the epoch.
        return (Date) this.dashboardList.get(dbn).get("lastUpdate");
    }

    public void setLastUpdate(String dbn) {
        checkIfKeyExists(dbn);
        this.dashboardList.get(dbn).put("lastUpdate", new Date());
    }

    public void setLastRefresh(String dbn, Boolean isRefresh) {
        checkIfKeyExists(dbn);
        this.dashboardList.get(dbn).put("isRefresh", isRefresh);
    }

    public boolean getLastRefresh(String dbn) {
        checkIfKeyExists(dbn);
        // Unboxes the stored flag, so a null passed to setLastRefresh makes this throw a
        // NullPointerException.
        return (Boolean) this.dashboardList.get(dbn).get("isRefresh");
    }

    private void checkIfKeyExists(String key) {
        // create a new entry if it is not there
        if (!dashboardList.containsKey(key)) {
            HashMap<String, Object> dashboardMap = new HashMap<>();
            // The epoch is earlier than any real update time, so a new key compares as the oldest.
            dashboardMap.put("lastUpdate", new Date(0));
            dashboardMap.put("list", null);
            dashboardMap.put("isRefresh", false);
            dashboardList.put(key, dashboardMap);
        }
    }
}
