/*
 * Feeds text through the shadow clipboard and checks how ClipboardHistory trims text, skips
 * blanks, moves a repeat to the front, keeps the newest 20 and saves them as JSON under
 * ClipboardRecordList. It then drives ClipboardRecordView: picking a row, deleting in edit mode,
 * and the clear button, whose confirmation runs in PermissionRequestActivity.
 */
package xin.sparkle.wechatlite.module.workbench.clipboard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import xin.sparkle.wechatlite.R;
import xin.sparkle.wechatlite.accessibility.util.JsonUtils;
import xin.sparkle.wechatlite.common.activity.PermissionRequestActivity;
import xin.sparkle.wechatlite.init.tasks.WorkbenchInit;
import xin.sparkle.wechatlite.module.mine.settings.MagicSettings;
import xin.sparkle.wechatlite.module.workbench.ToolTests;

/**
 * Job 4: the clipboard history and its overlay. One test: the history is a process-wide singleton
 * that, like the app, is set up once.
 */
@RunWith(RobolectricTestRunner.class)
public class ClipboardToolTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);

    private void copy(String text) {
        clipboard.setPrimaryClip(ClipData.newPlainText("", text));
    }

    private String clip() {
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /**
     * Builds a fresh row from the adapter instead of reading a laid-out child, so clicks reach the
     * listeners that getView sets.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void historyAndOverlay() {
        // Copied before WorkbenchInit starts the history, which shows that the clip already
        // present is picked up and trimmed to first.
        copy(" first ");
        new WorkbenchInit().asyncInit(app);
        ClipboardHistory history = ClipboardHistory.getInstance();
        List<String> expected = new ArrayList<>(Arrays.asList("first"));
        // Twenty-one more copies make 22 entries, newest first, which is over the cap.
        for (int i = 1; i <= 21; i++) {
            copy("text" + i);
            expected.add(0, "text" + i);
        }
        // Text made only of whitespace is not recorded.
        copy(" \n\t ");
        // After trimming this is a repeat, so text5 moves to the front instead of being added
        // twice.
        copy("text5\n");
        expected.remove("text5");
        expected.add(0, "text5");
        // The newest 20 remain: text5, then text21 down to text6, then text4, text3 and text2;
        // text1 and first drop off.
        expected = expected.subList(0, 20);
        assertEquals(expected, history.getRecords());
        assertEquals(expected, JsonUtils.fromJson(MagicSettings.getString("ClipboardRecordList"), List.class));

        ClipboardRecordView.show();
        ClipboardRecordView overlay = (ClipboardRecordView) ToolTests.topWindow();
        ListView list = overlay.findViewById(R.id.list_view);
        assertEquals(20, list.getCount());
        // Row 2 is text20, after text5 and text21; picking it puts it on the clipboard, and once
        // the looper idles it moves to the top of the history.
        row(list, 2).performClick();
        assertEquals("text20", clip());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("text20", history.getRecords().get(0));

        // The delete button stays hidden until edit mode is switched on.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.delete).getVisibility());
        ((Switch) overlay.findViewById(R.id.edit_mode)).setChecked(true);
        // Deleting the top record, text20, which is also the current clip, empties the clipboard
        // text and shrinks the list to 19.
        row(list, 0).findViewById(R.id.delete).performClick();
        assertFalse(history.getRecords().contains("text20"));
        assertEquals("", clip());
        assertEquals(19, list.getCount());

        // Clearing closes the overlay and asks for confirmation through PermissionRequestActivity,
        // and the history stays until the positive button is pressed.
        overlay.findViewById(R.id.clear).performClick();
        assertFalse(overlay.isAttachedToWindow());
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionRequestActivity.class.getName(), request.getComponent().getClassName());
        PermissionRequestActivity confirm = Robolectric.buildActivity(PermissionRequestActivity.class, request).setup().get();
        // Confirming empties the history, saves an empty JSON array and finishes the request
        // activity with RESULT_OK.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(history.getRecords().isEmpty());
        assertEquals("[]", MagicSettings.getString("ClipboardRecordList"));
        assertTrue(confirm.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
    }
}
