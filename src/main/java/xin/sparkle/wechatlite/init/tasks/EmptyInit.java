/*
 * Does nothing in either step; it only takes a slot in InitManager's task list.
 */
package xin.sparkle.wechatlite.init.tasks;

import android.app.Application;

import xin.sparkle.wechatlite.init.IInit;

public class EmptyInit implements IInit {
    @Override
    public void init(Application application) {
        // nothing
    }

    @Override
    public void asyncInit(Application application) {
        // nothing
    }
}
