/*
 * Checks the note tool's path through NoteActivity: a written note is stored under its noteId and
 * posted as an ongoing notification, and an empty note is neither stored nor posted. After every
 * notification is cancelled, NoteInit posts the stored notes again. Tapping the notification's
 * intent reopens the note, and its clear button removes both the notification and the stored note.
 * Each step relies on the state the step before left in the note store and the notification
 * manager.
 */
package xin.sparkle.wechatlite.module.workbench.note;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import xin.sparkle.wechatlite.R;
import xin.sparkle.wechatlite.init.tasks.NoteInit;

/** Job 6: a note as an ongoing notification, reposted at start and cleared. */
@RunWith(RobolectricTestRunner.class)
public class NoteToolTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    private NoteActivity open(Intent intent) {
        return Robolectric.buildActivity(NoteActivity.class, intent).setup().get();
    }

    /**
     * Fills both fields and presses confirm. It returns the same activity so its noteId can be
     * read.
     */
    private static NoteActivity write(NoteActivity note, String title, String content) {
        ((EditText) note.findViewById(R.id.title_et)).setText(title);
        ((EditText) note.findViewById(R.id.content_et)).setText(content);
        note.findViewById(R.id.confirm).performClick();
        return note;
    }

    @Test
    public void notePostsIsKeptRepostedAndCleared() {
        NoteActivity note = write(open(new Intent(app, NoteActivity.class)), "买菜", "鸡蛋 牛奶");
        assertTrue(note.isFinishing());
        int id = note.noteId;
        Notification posted = shadowOf(manager).getNotification(id);
        assertEquals("买菜", shadowOf(posted).getContentTitle().toString());
        assertEquals("鸡蛋 牛奶", shadowOf(posted).getContentText().toString());
        // The note must be posted as an ongoing notification.
        assertTrue((posted.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals("wechat_lite_workbench_note_id", posted.getChannelId());
        assertTrue(NoteActivity.loadNotes().containsKey(id));

        int count = shadowOf(manager).size();
        // With a blank title and content nothing is stored, and the number of posted notifications
        // does not change.
        NoteActivity empty = write(open(new Intent(app, NoteActivity.class)), "", "");
        assertFalse(NoteActivity.loadNotes().containsKey(empty.noteId));
        assertEquals(count, shadowOf(manager).size());

        manager.cancelAll();
        // Nothing is posted after cancelAll, so the notification found here comes from NoteInit
        // reading the stored notes.
        new NoteInit().init(app);
        assertEquals("买菜", shadowOf(shadowOf(manager).getNotification(id)).getContentTitle().toString());

        // The saved intent is what a tap would start, and it must reopen the same note id.
        Intent tapped = shadowOf(posted.contentIntent).getSavedIntent();
        NoteActivity reopened = open(tapped);
        assertEquals(id, reopened.noteId);
        assertEquals("鸡蛋 牛奶", ((EditText) reopened.findViewById(R.id.content_et)).getText().toString());
        reopened.findViewById(R.id.clear).performClick();
        assertNull(shadowOf(manager).getNotification(id));
        assertFalse(NoteActivity.loadNotes().containsKey(id));
    }
}
