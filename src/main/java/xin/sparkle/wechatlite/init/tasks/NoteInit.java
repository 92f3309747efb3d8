/*
 * Calls NoteActivity.restoreNotifications synchronously at startup, from the application rather
 * than from an open activity.
 */
package xin.sparkle.wechatlite.init.tasks;

import android.app.Application;

import xin.sparkle.wechatlite.init.IInit;
import xin.sparkle.wechatlite.module.workbench.note.NoteActivity;

public class NoteInit implements IInit {
    @Override
    public void init(Application application) {
        NoteActivity.restoreNotifications();
    }

    @Override
    public void asyncInit(Application application) {

    }
}
