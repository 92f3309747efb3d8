/*
 * Static helpers over one private SharedPreferences file of app settings, plus cache clearing.
 * initDefaults writes a fixed set of defaults only once, guarded by a marker flag, so values the
 * user changes later are not reset on the next launch. Every getter and setter opens the same file
 * through the application context, and writes use apply(), which updates memory at once and saves
 * to disk in the background. clearAppCaches empties the external and internal cache directories.
 */
package xin.sparkle.wechatlite.module.mine.settings;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

import xin.sparkle.wechatlite.app.AppContext;

public final class MagicSettings {

    public static void initDefaults() {
        // A missing marker reads as false through getBoolean, so the first call writes the
        // defaults.
        boolean first = getBoolean("first_init_default_settings");
        if (!first) {
            setDefaults();
            // The marker is set after the defaults, so it is only recorded once setDefaults has
            // queued every value.
            putBoolean("first_init_default_settings", true);
        }
    }

    private static void setDefaults() {
        putBoolean("setting_vibrate", true);
        putBoolean("play_volume", true);
        putBoolean("easy_touch_3s_no_operate", true);
        putInt("easy_touch_sleeping_alpha", 30);
        putInt("easy_touch_operating_sensitivity", 75);
        putBoolean("easy_touch_long_press_vibrate", true);
        putBoolean("emoticon_floating_enable", true);//默认开启
        putBoolean("emoticon_net_images", true);//默认true
        putBoolean("emoticon_enable_only_wifi", true);//默认true
        putBoolean("emoticon_auto_send_mode", true);
        putString("video_porter_platform_douyin", "douyin");
    }

    public static void putBoolean(String key, boolean value) {
        AppContext.get().getSharedPreferences("remind_magic_settings", Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    public static void putInt(String key, int value) {
        AppContext.get().getSharedPreferences("remind_magic_settings", Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }

    public static void putFloat(String key, float value) {
        AppContext.get().getSharedPreferences("remind_magic_settings", Context.MODE_PRIVATE).edit().putFloat(key, value).apply();
    }

    public static void putString(String key, String value) {
        AppContext.get().getSharedPreferences("remind_magic_settings", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /**
     * A missing boolean reads as false, and getString returns "" for a missing key.
     */
    public static boolean getBoolean(String key) {
        return AppContext.get().getSharedPreferences("remind_magic_settings", Context.MODE_PRIVATE).getBoolean(key, false);
    }

    /**
     * Unlike getBoolean and getString, the caller chooses the fallback for a missing key.
     */
    public static int getInt(String key, int defaultValue) {
        return AppContext.get().getSharedPreferences("remind_magic_settings", Context.MODE_PRIVATE).getInt(key, defaultValue);
    }

    public static float getFloat(String key, float defaultValue) {
        return AppContext.get().getSharedPreferences("remind_magic_settings", Context.MODE_PRIVATE).getFloat(key, defaultValue);
    }

    public static String getString(String key) {
        return AppContext.get().getSharedPreferences("remind_magic_settings", Context.MODE_PRIVATE).getString(key, "");
    }

    /**
     * Empties a directory without deleting the directory itself. If the path is not a readable
     * directory, listFiles() returns null, the loop throws, and the catch returns false. It
     * returns true even when some single delete() fails, because those results are ignored.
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
                    // Subdirectories are emptied first because File.delete() cannot remove a
                    // non-empty directory.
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

    public static void clearAppCaches() {
        File externalCacheDir = AppContext.get().getExternalCacheDir();
        // getExternalCacheDir() can return null, for example when shared storage is unavailable,
        // so that case is skipped.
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
