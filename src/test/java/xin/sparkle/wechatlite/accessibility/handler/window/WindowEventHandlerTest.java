/*
 * Tests auto-send: a window-state event whose text matches a configured title makes the handler
 * click the configured send button in the active window. The config comes from JSON whose
 * emoticonSendList is itself an array encoded as a string. The tree built with node holds a
 * clickable cancel node and a clickable button with a non-clickable label inside it. The node
 * shadows record performed actions. Three events check the mode switched off, a title not in the
 * list, and a match.
 */
package xin.sparkle.wechatlite.accessibility.handler.window;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import xin.sparkle.wechatlite.accessibility.TestAccessibilityService;
import xin.sparkle.wechatlite.module.config.ConfigManager;
import xin.sparkle.wechatlite.module.config.ConfigModel;
import xin.sparkle.wechatlite.module.mine.settings.MagicSettings;

@RunWith(RobolectricTestRunner.class)
public class WindowEventHandlerTest {

    /**
     * Adds a child with the given text and clickable flag under parent through its shadow, and
     * returns the child.
     */
    private static AccessibilityNodeInfo node(AccessibilityNodeInfo parent, String text, boolean clickable) {
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        node.setText(text);
        node.setClickable(clickable);
        shadowOf(parent).addChild(node);
        return node;
    }

    @Test
    public void autoSendClicksTheConfiguredButtonOfTheTitledWindow() {
        TestAccessibilityService service = TestAccessibilityService.connect();
        // emoticonSendList holds a JSON array as a string, with title and sendButton for each
        // entry.
        ConfigManager.getInstance().setConfig(new Gson().fromJson(
                "{\"emoticonSendList\":\"[{'title':'发送给','sendButton':'发送'}]\"}", ConfigModel.class));
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        AccessibilityNodeInfo cancel = node(root, "取消", true);
        // the label sits inside its clickable button
        AccessibilityNodeInfo send = node(root, null, true);
        node(send, "发送", false);
        // The handler reads this tree through getRootInActiveWindow.
        shadowOf(service).setRootInActiveWindow(root);
        List<Integer> click = Collections.singletonList(AccessibilityNodeInfo.ACTION_CLICK);

        // With the mode off, even a matching title clicks nothing.
        MagicSettings.putBoolean("emoticon_auto_send_mode", false);
        service.onAccessibilityEvent(TestAccessibilityService.event(
                AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, "com.chat", "发送给："));
        assertEquals(Collections.emptyList(), shadowOf(send).getPerformedActions());

        MagicSettings.putBoolean("emoticon_auto_send_mode", true);
        // Mode on, but this title is not in the list, so nothing is clicked.
        service.onAccessibilityEvent(TestAccessibilityService.event(
                AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, "com.chat", "朋友圈"));
        assertEquals(Collections.emptyList(), shadowOf(send).getPerformedActions());

        service.onAccessibilityEvent(TestAccessibilityService.event(
                AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, "com.chat", "发送给："));
        // The click lands once on the label's clickable parent, and the clickable cancel node is
        // left untouched.
        assertEquals(click, shadowOf(send).getPerformedActions());
        assertEquals(Collections.emptyList(), shadowOf(cancel).getPerformedActions());
    }
}
