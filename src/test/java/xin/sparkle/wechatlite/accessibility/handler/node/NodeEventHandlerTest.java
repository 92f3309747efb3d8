/*
 * Tests the handler that watches text typed into other apps' input fields. Text that matches an
 * emoticon label opens a panel window listing those emoticons, and empty text closes the panel.
 * Choosing an emoticon shares its image to the app that sent the event, then closes the panel.
 * type sends a TYPE_VIEW_TEXT_CHANGED event, with an editable or non-editable source node, through
 * TestAccessibilityService into the registry. windows lists what the shadow window manager holds,
 * and panelList waits for the panel's list and lays it out.
 */
package xin.sparkle.wechatlite.accessibility.handler.node;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAccessibilityRecord;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import xin.sparkle.wechatlite.R;
import xin.sparkle.wechatlite.accessibility.TestAccessibilityService;
import xin.sparkle.wechatlite.database.AppDatabase;
import xin.sparkle.wechatlite.database.entity.Emoticon;
import xin.sparkle.wechatlite.database.entity.Label;
import xin.sparkle.wechatlite.database.entity.EmoticonLabel;
import xin.sparkle.wechatlite.init.tasks.DatabaseInit;
import xin.sparkle.wechatlite.init.tasks.GlideInit;
import xin.sparkle.wechatlite.module.SettingsCache;

@RunWith(RobolectricTestRunner.class)
public class NodeEventHandlerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Defaults to package com.chat and an editable input field.
     */
    private void type(TestAccessibilityService service, String text) {
        type(service, "com.chat", true, text);
    }

    private void type(TestAccessibilityService service, String packageName, boolean editable, String text) {
        AccessibilityEvent event = TestAccessibilityService.event(
                AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED, packageName, text);
        // The source node's editable flag tells an input field apart from other text.
        AccessibilityNodeInfo input = AccessibilityNodeInfo.obtain();
        input.setEditable(editable);
        ((ShadowAccessibilityRecord) Shadow.extract(event)).setSourceNode(input);
        service.onAccessibilityEvent(event);
    }

    private List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /** Waits for the panel's list (filled on the io thread) and returns it laid out. */
    private RecyclerView panelList() throws InterruptedException {
        // The panel is taken as the first window, so the test expects no other window to be open.
        RecyclerView list = windows().get(0).findViewById(R.id.recycler_view);
        // Polls up to 500 times, 10 ms apart (about 5 s), idling the main looper each round so
        // results posted from the io thread are applied. If the list is still empty after that, it
        // carries on and the caller's assertions fail.
        for (int i = 0; i < 500 && (list.getAdapter() == null || list.getAdapter().getItemCount() == 0); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Measuring and laying out at 1000 x 300 makes the RecyclerView bind its items, so
        // findViewHolderForAdapterPosition(0) can return a holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 300);
        return list;
    }

    @Test
    public void typedTextShowsThePanelAndTheChosenEmoticonIsSharedToThatApp() throws Exception {
        // These init tasks are run here so the database and image loading are ready before rows
        // are inserted.
        new DatabaseInit().init(app);
        new GlideInit().init(app);
        // Forces emoticon_net_images off for this test; MainActivityTest shows it on after
        // start-up.
        SettingsCache.setBoolean("emoticon_net_images", false);
        File image = new File(app.getCacheDir(), "cat.png");
        // An empty file is enough. The path only has to exist, and its name comes back as the
        // shared URI's last segment.
        new FileOutputStream(image).close();
        Emoticon emoticon = new Emoticon();
        emoticon.imageUrl = image.getPath();
        AppDatabase.getInstance().emoticonDao().insert(emoticon);
        Label label = new Label();
        label.name = "cat";
        EmoticonLabel link = new EmoticonLabel();
        // The link's username holds the same path as emoticon.imageUrl, which ties the label to
        // this emoticon.
        link.username = image.getPath();
        // insert returns the new label's row id, which becomes labelId.
        link.labelId = AppDatabase.getInstance().labelDao().insert(label);
        AppDatabase.getInstance().emoticonLabelDao().insert(link);
        TestAccessibilityService service = TestAccessibilityService.connect();

        type(service, "cat");
        // The typed text matches the label, so exactly one emoticon is listed.
        assertEquals(1, panelList().getAdapter().getItemCount());
        type(service, "");
        // Empty text removes the panel window.
        assertTrue(windows().isEmpty());

        type(service, "cat");
        panelList().findViewHolderForAdapterPosition(0).itemView.performClick();
        // Clicking the item starts a share activity, which getNextStartedActivity returns.
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.chat", share.getPackage());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image goes out as a FileProvider content URI under the app's authority, not as a
        // file path.
        assertEquals("xin.sparkle.wechatlite.fileprovider", uri.getAuthority());
        assertEquals("cat.png", uri.getLastPathSegment());
        // The panel is closed once the share has started.
        assertTrue(windows().isEmpty());
    }

    @Test
    public void textOfThisAppOrOfNoInputFieldIsIgnored() {
        TestAccessibilityService service = TestAccessibilityService.connect();
        // One event comes from this app's own package and one from a non-editable node. Neither
        // opens a window.
        type(service, app.getPackageName(), true, "cat");
        type(service, "com.chat", false, "cat");
        assertTrue(windows().isEmpty());
    }
}
