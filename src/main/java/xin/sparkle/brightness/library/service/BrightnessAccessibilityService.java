/*
 * Keeps a static reference to the connected service, set in onServiceConnected and cleared in
 * onUnbind, so isAccessibilityServiceRunning reports whether a connection is live; events and
 * interrupts are ignored.
 */
package xin.sparkle.brightness.library.service;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;

/**
 * 辅助服务：连接后其窗口可承载亮度遮罩（TYPE_ACCESSIBILITY_OVERLAY）。
 * The app's accessibility service extends this one and is the one declared in the manifest.
 */
public class BrightnessAccessibilityService extends AccessibilityService {
    public static BrightnessAccessibilityService instance;

    public static boolean isAccessibilityServiceRunning() {
        return instance != null;
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        instance = this;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Cleared before the super call, so a check of the running flag reads false as soon as
        // unbinding starts.
        instance = null;
        return super.onUnbind(intent);
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {
    }
}
