/*
 * Adds and deletes reminder keywords on AttentionActivity, then starts a fresh activity. It checks
 * that the list came back from ObjectStorage under "remind", that blank input was refused and that
 * the first menu item opens AttentionSettingActivity.
 */
package xin.sparkle.wechatlite.module.attention;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import xin.sparkle.wechatlite.R;
import xin.sparkle.wechatlite.module.attention.model.RemindItem;
import xin.sparkle.wechatlite.module.attention.model.RemindTable;

@RunWith(RobolectricTestRunner.class)
public class AttentionActivityTest {

    /**
     * Reads each row's text by asking the adapter for a new row view, so it reflects the adapter's
     * data rather than what the ListView has laid out.
     */
    private static List<String> shown(Activity activity) {
        ListView list = activity.findViewById(R.id.list_item);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.content)).getText().toString());
        }
        return texts;
    }

    /**
     * Types into the add field and presses add, as a user would.
     */
    private static void add(Activity activity, String text) {
        ((EditText) activity.findViewById(R.id.edit_add)).setText(text);
        activity.findViewById(R.id.add_btn).performClick();
    }

    @Test
    public void keywordsAreKeptAcrossRestartAndEmptyOnesRefused() {
        ActivityController<AttentionActivity> controller = Robolectric.buildActivity(AttentionActivity.class).setup();
        Activity activity = controller.get();
        add(activity, "开会");
        // Whitespace-only and empty input add nothing, so only two rows appear.
        add(activity, "   ");
        add(activity, "");
        add(activity, "红包");
        assertEquals(List.of("开会", "红包"), shown(activity));
        ListView list = activity.findViewById(R.id.list_item);
        // Deletes the first row through its own delete button.
        list.getAdapter().getView(0, null, list).findViewById(R.id.delete).performClick();
        // Ends the activity's lifecycle so the next activity can start only from storage.
        controller.pause().stop().destroy();

        activity = Robolectric.setupActivity(AttentionActivity.class);
        assertEquals(List.of("红包"), shown(activity));
        // The kept list is also read straight from storage.
        List<RemindItem> kept = ((RemindTable) ObjectStorage.readObject("remind")).getRemindItems();
        assertEquals("红包", kept.get(0).remindText);

        // The menu item with id Menu.FIRST starts the settings screen.
        shadowOf(activity).clickMenuItem(android.view.Menu.FIRST);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AttentionSettingActivity.class.getName(), next.getComponent().getClassName());
    }
}
