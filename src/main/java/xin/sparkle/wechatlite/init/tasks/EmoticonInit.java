/*
 * Creates and registers a SystemDialogWatcher for the application in the synchronous step;
 * asyncInit does nothing.
 */
package xin.sparkle.wechatlite.init.tasks;

import android.app.Application;

import xin.sparkle.wechatlite.init.IInit;
import xin.sparkle.wechatlite.module.emoticon.popup.SystemDialogWatcher;

public class EmoticonInit implements IInit {
    /**
     * Keeps the watcher reachable after init returns, for as long as this task object lives in
     * InitManager's list.
     */
    SystemDialogWatcher dialogWatcher;


    @Override
    public void init(Application application) {
        dialogWatcher = new SystemDialogWatcher(application);
        dialogWatcher.unregister();
        dialogWatcher.register();
    }

    @Override
    public void asyncInit(Application application) {

    }
}
