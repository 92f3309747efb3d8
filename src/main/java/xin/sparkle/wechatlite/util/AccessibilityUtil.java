/*
 * Answers whether system features are on or available: the app's accessibility service, device
 * admin, overlay permission, and the API levels for overlay windows and gestures. It also opens
 * the accessibility settings screen. All checks go through the application context, so no activity
 * is needed.
 */
package xin.sparkle.wechatlite.util;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import xin.sparkle.wechatlite.app.AppContext;
import xin.sparkle.wechatlite.common.receiver.LockAdminReceiver;

public final class AccessibilityUtil {

    /**
     * This app's accessibility service is switched on in the system settings.
     */
    public static boolean isAccessibilityServiceEnabled() {
        Context context = AppContext.get();
        String services = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        // The setting lists component names of the form package/class, so this matches any service
        // of this package; a missing setting counts as off.
        return services != null && services.contains(context.getPackageName() + "/");
    }

    public static void openAccessibilitySettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        // NEW_TASK lets a non-activity context, such as a service, start the settings screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The accessibility overlay window type exists from API 22.
     */
    public static boolean isAccessibilityWindowSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    /**
     * Taps through an overlay need dispatchGesture (API 24).
     */
    public static boolean supportsClickPenetrate() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static boolean isDeviceAdminActive() {
        DevicePolicyManager dpm = (DevicePolicyManager) AppContext.get().getSystemService(Context.DEVICE_POLICY_SERVICE);
        // A missing policy service counts as inactive; the admin is identified by the
        // LockAdminReceiver component of this app.
        return dpm != null && dpm.isAdminActive(new ComponentName(AppContext.get(), LockAdminReceiver.class));
    }

    /**
     * The overlay permission is still to be granted (API 23+).
     */
    public static boolean isOverlayPermissionMissing() {
        // Below API 23 the check short-circuits, so the permission is never reported missing
        // there.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(AppContext.get());
    }
}
