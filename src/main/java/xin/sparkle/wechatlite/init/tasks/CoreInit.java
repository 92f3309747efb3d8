/*
 * Passes the Application to AppContext in the synchronous step; it is the first task InitManager
 * runs.
 */
package xin.sparkle.wechatlite.init.tasks;

import android.app.Application;

import xin.sparkle.wechatlite.app.AppContext;
import xin.sparkle.wechatlite.init.IInit;

public class CoreInit implements IInit {
    @Override
    public void init(Application application) {
        AppContext.init(application);
    }

    @Override
    public void asyncInit(Application application) {

    }
}
