package xin.sparkle.wechatlite.module.mine.settings;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

import xin.sparkle.wechatlite.app.AppContext;

/**
 * Every accessor here reads or writes the single private preference file "remind_magic_settings".
 * Writes use apply(), which persists asynchronously.
 */
public final class MagicSettings {

    public static void initDefaults() {
        // The defaults are written only when this flag is unset. A missing flag reads as false, as
        // on first run.
        boolean first = getBoolean2("first_init_default_settings");
        if (!first) {
            setDefaults();
            // The flag is set after the defaults, so a later call never overwrites values the user
            // has changed.
            putBoolean2("first_init_default_settings", true);
        }
    }

    private static void setDefaults() {
        putBoolean2("setting_vibrate", true);
        putBoolean2("play_volume", true);
        putBoolean2("easy_touch_3s_no_operate", true);
        putInt2("easy_touch_sleeping_alpha", 30);
        putInt2("easy_touch_operating_sensitivity", 75);
        putBoolean2("easy_touch_long_press_vibrate", true);
        putBoolean2("emoticon_floating_enable", true);//默认开启
        putBoolean2("emoticon_net_images", true);//默认true
        putBoolean2("emoticon_enable_only_wifi", true);//默认true
        putBoolean2("emoticon_auto_send_mode", true);
        putString2("video_porter_platform_douyin", "douyin");
    }

    public static void putBoolean2(String key, boolean value) {
        AppContext.get().getSharedPreferences("remind_magic_settings", Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    public static void putInt2(String key, int value) {
        AppContext.get().getSharedPreferences("remind_magic_settings", Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }

    public static void putFloat2(String key, float value) {
        AppContext.get().getSharedPreferences("remind_magic_settings", Context.MODE_PRIVATE).edit().putFloat(key, value).apply();
    }

    public static void putString2(String key, String value) {
        AppContext.get().getSharedPreferences("remind_magic_settings", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /**
     * A missing boolean reads as false, and getString2 returns "" for a missing key.
     */
    public static boolean getBoolean2(String key) {
        return AppContext.get().getSharedPreferences("remind_magic_settings", Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public static int getInt2(String key, int defaultValue) {
        return AppContext.get().getSharedPreferences("remind_magic_settings", Context.MODE_PRIVATE).getInt(key, defaultValue);
    }

    public static float getFloat2(String key, float defaultValue) {
        return AppContext.get().getSharedPreferences("remind_magic_settings", Context.MODE_PRIVATE).getFloat(key, defaultValue);
    }

    public static String getString2(String key) {
        return AppContext.get().getSharedPreferences("remind_magic_settings", Context.MODE_PRIVATE).getString(key, "");
    }

    /**
     * Empties the directory but leaves the directory itself in place. An empty path returns false.
     * A path that is missing or is not a directory makes listFiles return null; the loop then
     * throws, which is caught and returns false.
     */
    private static boolean deleteRecursively(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        try {
            File file = new File(filePath);
            File[] files = file.listFiles();

            for (File single : files) {
                if (single.isDirectory()) {
                    String newPath = single.getPath();
                    // A subdirectory is emptied first so that the delete below it can succeed.
                    deleteRecursively(newPath);
                }
                single.delete();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Clears both the external and the internal cache directories, skipping whichever is null.
     */
    public static void clearAppCaches() {
        File externalCacheDir = AppContext.get().getExternalCacheDir();
        if (externalCacheDir != null) {
            String externalCachePath = externalCacheDir.getPath();
            deleteRecursively(externalCachePath);
        }
        File cacheDir = AppContext.get().getCacheDir();
        if (cacheDir != null) {
            String cachePath = cacheDir.getPath();
            deleteRecursively(cachePath);
        }
    }
}
