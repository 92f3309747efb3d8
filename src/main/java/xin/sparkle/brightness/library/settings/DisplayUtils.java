/*
 * Static helpers that build the full-screen overlay window parameters, read and write the system
 * brightness and brightness mode, and check the overlay and write-settings permissions by API
 * level. The overlay size starts from the system display metrics. In landscape a navigation-bar
 * offset is added to the width, and in portrait it is added to the height. When the
 * force-horizontal preference is on, both sides instead use the longest screen side plus that
 * offset. The offset comes from the platform navigation_bar_height resource, or a fallback of 80,
 * plus a user offset read from the shared preferences.
 */
package xin.sparkle.brightness.library.settings;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.WindowManager;

/**
 * 辅助屏幕显示的功能
 */
public class DisplayUtils {
    /**
     * The window cannot take focus or touches, so input passes through to the apps below, and it
     * is laid out over the whole screen and drawn translucent. API 26 and up require
     * TYPE_APPLICATION_OVERLAY for app overlays, and older versions use TYPE_PHONE.
     */
    public static WindowManager.LayoutParams createOverlayParams(Context context) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.gravity = Gravity.CENTER;
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                WindowManager.LayoutParams.FLAG_FULLSCREEN |
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        params.width = DisplayUtils.getOverlayWidth(context);
        params.height = DisplayUtils.getOverlayHeight(context);
        params.x = 0;
        params.y = 0;
        params.format = PixelFormat.TRANSLUCENT;
        return params;
    }

    /**
     * Reads the current mode first and writes only when it differs. A missing setting or a refused
     * write is caught and printed, so the caller never sees an error.
     */
    public static void setAutoBrightnessMode(Context context, int mode) {
        ContentResolver resolver = context.getContentResolver();
        try {
            if (Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE) == mode) {
                return;
            }
            Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, mode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when the value already matches or when write permission is missing. Otherwise
     * it switches to manual mode before writing, so the new value is not left under automatic
     * brightness control.
     */
    public static void setSystemBrightness(Context context, int brightness) {
        if (getSystemBrightness(context) != brightness && !needsWriteSettingsPermission(context)) {
            // 先切换为手动亮度模式，再写入亮度值
            setAutoBrightnessMode(context, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
        }
    }

    /**
     * True only on API 23 and up when drawing overlays is not allowed. Earlier versions have no
     * runtime check, so this returns false there.
     */
    public static boolean needsOverlayPermission(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context);
    }

    /**
     * Falls back to 0 when the setting cannot be read.
     */
    public static int getSystemBrightness(Context context) {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0);
    }

    public static boolean needsWriteSettingsPermission(Context context) {
        // Same pattern as the overlay check: on API 23 and up, true while Settings.System.canWrite
        // is false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(context);
    }

    /**
     * Example in landscape: a width metric of 2340 plus an offset of 126 gives 2466. In portrait
     * the width metric is returned unchanged.
     */
    public static int getOverlayWidth(Context context) {
        if (SettingsHelper.getPrefs(context).getBoolean(PrefKeys.forceOverlayHorizontalKey, false)) {
            return DisplayUtils.getScreenMaxDimension(context);
        }
        int width = Resources.getSystem().getDisplayMetrics().widthPixels;
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            width += getNavigationBarOffsetPx(context);
        }
        return width;
    }

    /**
     * Mirrors getOverlayWidth: in portrait the offset is added to the height, and in landscape the
     * height metric is returned as is.
     */
    public static int getOverlayHeight(Context context) {
        if (SettingsHelper.getPrefs(context).getBoolean(PrefKeys.forceOverlayHorizontalKey, false)) {
            return DisplayUtils.getScreenMaxDimension(context);
        }
        int height = Resources.getSystem().getDisplayMetrics().heightPixels;
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            height += getNavigationBarOffsetPx(context);
        }
        return height;
    }

    /**
     * Treats the value from getNavigationBarHeight as dp, scales it by the system display density
     * and truncates it to an int. For example, 48 at density 2.625 gives 126.
     */
    public static int getNavigationBarOffsetPx(Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.getNavigationBarHeight(context), Resources.getSystem().getDisplayMetrics());
    }

    /**
     * Uses the platform navigation_bar_height dimension, clamped to zero or more, when the
     * identifier resolves, and the fallback otherwise. The stored user offset, 0 when unset, is
     * added in both cases and is not clamped.
     */
    public static int getNavigationBarHeight(Context context) {
        // 默认值
        int defaultHeight = 80;
        // 用户手动偏移
        int offsetHeight = SettingsHelper.getPrefs(context).getInt(PrefKeys.brightnessHeightOffsetKey, 0);
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return Math.max(resources.getDimensionPixelSize(resourceId), 0) + offsetHeight;
        }
        // 有些系统拿不到高度读取默认值
        return defaultHeight + offsetHeight;
    }

    /**
     * The longest display side plus the navigation-bar offset. Callers use it for both width and
     * height, so the forced overlay is a square that covers the screen in either orientation.
     */
    private static int getScreenMaxDimension(Context context) {
        return Math.max(Resources.getSystem().getDisplayMetrics().widthPixels, Resources.getSystem().getDisplayMetrics().heightPixels)
                + DisplayUtils.getNavigationBarOffsetPx(context);
    }

    public static boolean isLollipopMr1OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    public static boolean isNougatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /**
     * True when the context's package name equals the app's fixed package name.
     */
    public static boolean isOwnPackage(Context context) {
        return TextUtils.equals(context.getPackageName(), "xin.sparkle.brightness");
    }
}
