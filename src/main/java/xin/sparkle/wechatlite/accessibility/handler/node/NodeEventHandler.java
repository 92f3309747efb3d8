/*
 * Watches text edits in editable fields of other apps and shows the emoticon popup for the typed
 * text. When an emoticon is picked there, it is shared as an image to the app being typed in. The
 * handler is a process-wide singleton: onAccessibilityEvent stores the service context and source
 * package, and onChoose later uses them. So onChoose needs at least one accepted text event before
 * it. Events from this app itself are ignored, so typing in its own fields never opens the popup.
 */
package xin.sparkle.wechatlite.accessibility.handler.node;

import android.accessibilityservice.AccessibilityService;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.core.content.FileProvider;

import java.io.File;

import xin.sparkle.wechatlite.accessibility.AccessibilityListener;
import xin.sparkle.wechatlite.accessibility.AccessibilityRegistry;
import xin.sparkle.wechatlite.database.entity.EmoticonLabel;
import xin.sparkle.wechatlite.module.emoticon.popup.PopupManager;

/**
 * Text typed into an input field of another app opens the emoticon panel for that text; the
 * emoticon chosen there is shared to that app.
 */
public class NodeEventHandler implements AccessibilityRegistry.EventHandler, AccessibilityListener {
    private static final NodeEventHandler instance = new NodeEventHandler();
    /**
     * Context and package of the last accepted text event, overwritten each time, so a choice is
     * shared to the app most recently typed in.
     */
    private Context context;
    private String packageName;

    public static NodeEventHandler getInstance() {
        return instance;
    }

    @Override
    public void onAccessibilityEvent(AccessibilityService service, AccessibilityEvent event) {
        // Only TYPE_VIEW_TEXT_CHANGED events from another package pass. String.valueOf turns a
        // null package name into the string "null" instead of throwing.
        if (event.getEventType() != AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED
                || service.getPackageName().equals(String.valueOf(event.getPackageName()))) {
            return;
        }
        AccessibilityNodeInfo source = event.getSource();
        if (source == null || !source.isEditable()) {
            return;
        }
        context = service;
        packageName = String.valueOf(event.getPackageName());
        // 空文本时 PopupManager 会隐藏面板
        PopupManager.getInstance().show(service, TextUtils.join("", event.getText()), this);
    }

    /**
     * 分享选中的表情到正在输入的应用
     */
    @Override
    public void onChoose(int which, String desc, String path, EmoticonLabel session) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.setPackage(packageName);
        // The file is exposed through this app's FileProvider under the authority package name
        // plus ".fileprovider". The receiving app gets a content URI rather than a file path.
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context,
                context.getPackageName() + ".fileprovider", new File(path)));
        // NEW_TASK is needed because context is the service, not an Activity. The read-URI grant
        // lets the target open the shared content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // If the target package has no activity for an image ACTION_SEND, the failure is only
        // logged.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("NodeEventHandler", "share failed", e);
        }
    }
}
