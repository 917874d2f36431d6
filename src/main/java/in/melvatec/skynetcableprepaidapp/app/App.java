/*
 * Keeps the running application and its context in static fields, set in onCreate, and holds one
 * AppSettings object that screens store and read back.
 */
package in.melvatec.skynetcableprepaidapp.app;

import android.app.Application;
import android.content.Context;

public class App extends Application {

    private static App instance;
    private AppSettings mAppSettings = null;
    private static final boolean ACTIVE_TRACKER = true;
    private static Context context;


    @Override
    public void onCreate() {

        super.onCreate();
        // getInstance hands out the running application from here on.
        instance = this;
        context = getApplicationContext();
    }

    public void setAppSettings(AppSettings mAppSettings) {
        this.mAppSettings = mAppSettings;
    }

    public AppSettings getAppSettings() {
        return mAppSettings;
    }

    /**
     * Returns the object stored by onCreate; if called before then, it builds and stores a plain
     * new App, and getContext stays null until onCreate runs.
     */
    public static App getInstance() {
        if (instance == null) {
            synchronized (App.class) {
                instance = new App();
            }
        }
        return instance;
    }

    public static Context getContext() {
        return context;
    }
}
