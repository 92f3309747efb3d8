package xin.sparkle.wechatlite.app;

import android.app.Application;
import android.content.Context;

/**
 * Holds the application context. CoreInit sets it before every other start-up task.
 */
public class AppContext {
    private static Application sApplication;

    public static void init(Application application) {
        sApplication = application;
    }

    public static Context get() {
        return sApplication;
    }

    public static Context getContext() {
        return sApplication;
    }

    public static Context getInstance() {
        return sApplication;
    }
}
