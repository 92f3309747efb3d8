/*
 * Keeps in-memory copies of settings stored through MagicSettings, one map per value type plus
 * parsed easy-touch action infos. Getters read the map first and, on a miss, read MagicSettings
 * and cache what they get. Setters write the map and MagicSettings together, so reads through this
 * class see writes made through it. A value written straight to MagicSettings is not seen once its
 * key is cached. The maps are plain HashMaps with no locking.
 */
package xin.sparkle.wechatlite.module;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import xin.sparkle.wechatlite.accessibility.util.JsonUtils;
import xin.sparkle.wechatlite.module.easytouch.model.OperateInfo;
import xin.sparkle.wechatlite.module.mine.settings.MagicSettings;

public final class SettingsCache {

    /**
     * Once a key is present here, getBoolean returns it without reading MagicSettings.
     */
    private static final Map<String, Boolean> booleanValues = new HashMap<>();
    private static final Map<String, String> stringValues = new HashMap<>();
    private static final Map<String, Integer> intValues = new HashMap<>();
    private static final Map<String, Float> floatValues = new HashMap<>();
    /**
     * Keyed by buildKey strings, not plain setting names; values are never null.
     */
    private static final Map<String, OperateInfo.ActionInfo> actionInfos = new HashMap<>();

    /**
     * Never returns null: a missing or empty stored JSON gives ActionInfo.EMPTY, and JSON that
     * fails to parse is overwritten with EMPTY in storage, so the parse error is not hit again.
     */
    public static OperateInfo.ActionInfo getActionInfo(int eventType, int operateType) {
        String key = buildKey(eventType, operateType);
        OperateInfo.ActionInfo value = actionInfos.get(key);
        if (value == null) {
            String json = MagicSettings.getString(key);
            if (!TextUtils.isEmpty(json)) {
                try {
                    value = JsonUtils.fromJson(json, OperateInfo.ActionInfo.class);
                } catch (Exception e) {
                    value = OperateInfo.ActionInfo.EMPTY;
                    MagicSettings.putString(key, JsonUtils.toJson(OperateInfo.ActionInfo.EMPTY));
                }
            }
            // Covers an empty stored string, and a null from parsing if fromJson returns one.
            if (value == null) {
                value = OperateInfo.ActionInfo.EMPTY;
            }
            actionInfos.put(key, value);
        }
        return value;
    }

    /**
     * Null is stored as EMPTY, so getActionInfo never sees a null for this key.
     */
    public static void setActionInfo(int eventType, int operateType, OperateInfo.ActionInfo actionInfo) {
        if (actionInfo == null) {
            actionInfo = OperateInfo.ActionInfo.EMPTY;
        }
        String key = buildKey(eventType, operateType);
        actionInfos.put(key, actionInfo);
        MagicSettings.putString(key, JsonUtils.toJson(actionInfo));
    }

    public static void setFloat(String key, float value) {
        floatValues.put(key, value);
        MagicSettings.putFloat(key, value);
    }

    public static void setInt(String key, int value) {
        intValues.put(key, value);
        MagicSettings.putInt(key, value);
    }

    public static void setString(String key, String value) {
        stringValues.put(key, value);
        MagicSettings.putString(key, value);
    }

    public static void setBoolean(String key, boolean value) {
        booleanValues.put(key, value);
        MagicSettings.putBoolean(key, value);
    }

    /**
     * The result is cached even when the key was never stored, so the first answer from
     * MagicSettings is kept.
     */
    public static boolean getBoolean(String key) {
        Boolean value = booleanValues.get(key);
        if (value == null) {
            value = MagicSettings.getBoolean(key);
            booleanValues.put(key, value);
        }
        return value;
    }

    /**
     * The default matters only on the first read; e.g. with key k unset, if MagicSettings returns
     * the default, getFloat(k, 1f) caches 1f and a later getFloat(k, 2f) still returns 1f.
     */
    public static float getFloat(String key, float defaultValue) {
        Float value = floatValues.get(key);
        if (value == null) {
            value = MagicSettings.getFloat(key, defaultValue);
            floatValues.put(key, value);
        }
        return value;
    }

    /**
     * Same caching as getFloat: the default used on the first read is the one kept.
     */
    public static int getInt(String key, int defaultValue) {
        Integer value = intValues.get(key);
        if (value == null) {
            value = MagicSettings.getInt(key, defaultValue);
            intValues.put(key, value);
        }
        return value;
    }

    /**
     * Unlike the other getters, a null or empty cached string counts as a miss, so an empty value
     * is read again from MagicSettings on each call.
     */
    public static String getString(String key) {
        String value = stringValues.get(key);
        if (TextUtils.isEmpty(value)) {
            value = MagicSettings.getString(key);
            stringValues.put(key, value);
        }
        return value;
    }

    /**
     * Joins the two ints with no separator, e.g. eventType 12 and operateType 3 give
     * easy_touch_operate_type_123.
     */
    private static String buildKey(int eventType, int operateType) {
        String operate = "" + eventType + operateType;
        return "easy_touch_operate_type_" + operate;
    }
}
