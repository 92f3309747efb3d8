/*
 * Initializes the ClipboardHistory singleton in the asyncInit step, which InitManager calls on its
 * own thread right after init.
 */
package xin.sparkle.wechatlite.init.tasks;

import android.app.Application;

import xin.sparkle.wechatlite.init.IInit;
import xin.sparkle.wechatlite.module.workbench.clipboard.ClipboardHistory;

public class WorkbenchInit implements IInit {
    @Override
    public void init(Application application) {

    }

    @Override
    public void asyncInit(Application application) {
        ClipboardHistory.getInstance().init();
    }
}
