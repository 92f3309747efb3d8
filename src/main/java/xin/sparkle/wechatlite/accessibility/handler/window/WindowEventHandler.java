/*
 * Reacts to window changes in other apps: each one hides the emoticon popup. With the auto-send
 * setting on, the joined event text is also matched against every send model of the current
 * config. For each match, the model's send button is clicked in the active window. The click
 * search walks the node tree depth first and stops at the first node that performs it.
 */
package xin.sparkle.wechatlite.accessibility.handler.window;

import android.accessibilityservice.AccessibilityService;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import xin.sparkle.wechatlite.accessibility.AccessibilityRegistry;
import xin.sparkle.wechatlite.module.config.ConfigManager;
import xin.sparkle.wechatlite.module.config.ConfigModel;
import xin.sparkle.wechatlite.module.emoticon.popup.PopupManager;
import xin.sparkle.wechatlite.module.mine.settings.MagicSettings;

/**
 * A new window of another app closes the emoticon panel (the input field is gone). With auto send
 * on, a window whose title is a config send model's title gets its send button clicked.
 */
public class WindowEventHandler implements AccessibilityRegistry.EventHandler {
    private static final WindowEventHandler instance = new WindowEventHandler();

    public static WindowEventHandler getInstance() {
        return instance;
    }

    @Override
    public void onAccessibilityEvent(AccessibilityService service, AccessibilityEvent event) {
        // Window changes from this app are skipped, so its own screens neither close the popup nor
        // trigger a click.
        if (event.getEventType() != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED
                || service.getPackageName().equals(String.valueOf(event.getPackageName()))) {
            return;
        }
        PopupManager.getInstance().hide();
        if (!MagicSettings.getBoolean("emoticon_auto_send_mode")) {
            return;
        }
        // The event text parts are joined into one title. A model matches when its non-empty title
        // is contained in it; for example, "Chat (3)" contains "Chat".
        String title = TextUtils.join("", event.getText());
        for (ConfigModel.SendModel model : ConfigManager.getInstance().getConfig().getSendModelList()) {
            if (!TextUtils.isEmpty(model.title) && title.contains(model.title)) {
                // Every matching model clicks, not just the first. getRootInActiveWindow may
                // return null, and click then returns false.
                click(service.getRootInActiveWindow(), model.sendButton);
            }
        }
    }

    /**
     * 点击文字为 text 的节点（或其可点击的父节点）
     */
    private static boolean click(AccessibilityNodeInfo node, String text) {
        if (node == null) {
            return false;
        }
        // On a text match, the node itself or its nearest clickable ancestor is clicked, so a
        // label inside a clickable button still works. If none of them is clickable, the search
        // continues into the children.
        if (TextUtils.equals(text, node.getText())) {
            for (AccessibilityNodeInfo n = node; n != null; n = n.getParent()) {
                if (n.isClickable()) {
                    return n.performAction(AccessibilityNodeInfo.ACTION_CLICK);
                }
            }
        }
        // Searches depth first and returns true at the first child subtree where a click was
        // performed.
        for (int i = 0; i < node.getChildCount(); i++) {
            if (click(node.getChild(i), text)) {
                return true;
            }
        }
        return false;
    }
}
