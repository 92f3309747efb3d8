/*
 * Hides the floating popup when the system broadcasts ACTION_CLOSE_SYSTEM_DIALOGS for the home
 * key, recent apps or the screensaver. register creates and registers a receiver on the given
 * context; unregister removes it and does nothing if none is registered.
 */
package xin.sparkle.wechatlite.module.emoticon.popup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * 监听系统关闭弹窗广播，
 * 按下Home键、打开最近任务或进入屏保时隐藏浮窗
 */

public class SystemDialogWatcher {
    private final Context context;
    private BroadcastReceiver receiver;
    /**
     * Stored in lowercase because the broadcast's reason is lowercased before the lookup.
     */
    private final Set<String> dismissReasons = new HashSet<>(Arrays.asList("homekey",
                                                                          "recentapps", "dream"));

    public SystemDialogWatcher(Context ctx) {
        this.context = ctx;
    }

    public void register() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    String action = intent.getAction();
                    if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                        String key = intent.getStringExtra("reason");
                        // Broadcasts without a reason extra are ignored, so other dialog-closing
                        // events leave the popup alone.
                        if (key == null) {
                            return;
                        }
                        if (dismissReasons.contains(key.toLowerCase())) {
                            PopupManager.getInstance().hide();
                        }
                    }
                }
            }
        };
        context.registerReceiver(receiver,
                                 new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    public void unregister() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            // Clearing the field makes another unregister call a no-op instead of unregistering
            // twice.
            receiver = null;
        }
    }
}
