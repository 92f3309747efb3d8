/*
 * Application entry: it stores itself in a static field before InitManager.initAll runs, so
 * getInstance already works during initialization; before onCreate it returns null.
 */
package xin.sparkle.wechatlite;

import android.app.Application;

import xin.sparkle.wechatlite.init.InitManager;

public class LiteApplication extends Application {
    private static LiteApplication sInstance;

    public static Application getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        InitManager.getInstance().initAll();
    }
}
