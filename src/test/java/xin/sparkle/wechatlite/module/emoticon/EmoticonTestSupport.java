/*
 * Shared helpers for the emoticon tests. startApp runs the database and Glide init tasks on the
 * Robolectric application, and emoticon and link insert rows directly through the DAOs. waitFor,
 * row and find let tests reach views built by asynchronous work. Tests call startApp before any
 * database helper, since the DAOs are reached through AppDatabase.getInstance.
 */
package xin.sparkle.wechatlite.module.emoticon;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import xin.sparkle.wechatlite.database.AppDatabase;
import xin.sparkle.wechatlite.database.entity.Emoticon;
import xin.sparkle.wechatlite.database.entity.Label;
import xin.sparkle.wechatlite.database.entity.EmoticonLabel;
import xin.sparkle.wechatlite.init.tasks.DatabaseInit;
import xin.sparkle.wechatlite.init.tasks.GlideInit;

/** Start-up and waiting shared by the emoticon tests. */
public final class EmoticonTestSupport {

    public static Application startApp() {
        Application app = RuntimeEnvironment.getApplication();
        new DatabaseInit().init(app);
        new GlideInit().init(app);
        return app;
    }

    /** Runs the main looper until the condition holds (io work finishes on other threads). */
    public static void waitFor(BooleanSupplier condition) {
        // Gives up after ten seconds of wall time with a "timed out" failure. Between checks the
        // main looper is drained and the thread sleeps 10 ms so io threads can progress.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Lays the list out and returns the row view at the position. */
    public static View row(RecyclerView list, int position) {
        // Measured exactly at 1000 by 1000, so only rows inside that area get view holders.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 1000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static Emoticon emoticon(String url, String desc) {
        Emoticon emoticon = new Emoticon();
        emoticon.imageUrl = url;
        emoticon.desc = desc;
        // Inserts the entity and returns it so callers can reuse it in intents.
        AppDatabase.getInstance().emoticonDao().insert(emoticon);
        return emoticon;
    }

    /** Stores a label and links the emoticon to it. */
    public static long link(String url, String labelName) {
        Label label = new Label();
        label.name = labelName;
        EmoticonLabel session = new EmoticonLabel();
        // The link stores the emoticon URL in username and the id returned by the label insert,
        // and that id is also what the method returns.
        session.username = url;
        session.labelId = AppDatabase.getInstance().labelDao().insert(label);
        AppDatabase.getInstance().emoticonLabelDao().insert(session);
        return session.labelId;
    }

    /**
     * Depth-first search that checks the root before its children and returns the first view of
     * the type, or null.
     */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
