/*
 * Holds one process-wide ConfigModel, which is stored in SettingsCache as JSON. getConfig loads
 * the model from there on first use and caches it. setConfig replaces the cached model and writes
 * it back at once.
 */
package xin.sparkle.wechatlite.module.config;

import android.util.Log;

import xin.sparkle.wechatlite.accessibility.util.JsonUtils;
import xin.sparkle.wechatlite.module.SettingsCache;

public class ConfigManager {

    private ConfigManager() {

    }

    public static ConfigManager getInstance() {
        return InstanceHolder.instance;
    }

    private static void saveToPrefs(ConfigModel configModel) {
        SettingsCache.setString("ConfigManager_ConfigModel", JsonUtils.gson.toJson(configModel));
    }

    /**
     * Missing JSON, JSON that fails to parse, or JSON that parses to null all yield a fresh
     * ConfigModel, so this never returns null.
     */
    private static ConfigModel loadFromPrefs() {
        String json = SettingsCache.getString("ConfigManager_ConfigModel");
        ConfigModel configModel;
        try {
            configModel = JsonUtils.gson.fromJson(json, ConfigModel.class);
            if (configModel == null) {
                configModel = new ConfigModel();
            }
        } catch (Exception e) {
            configModel = new ConfigModel();
        }
        return configModel;
    }

    ConfigModel config;

    public void setConfig(ConfigModel config) {
        this.config = config;
        Log.e("ConfigModel", "update sp");
        saveToPrefs(config);
    }

    /**
     * Reads only the cached model and never loads it, so this returns false until getConfig or
     * setConfig has run.
     */
    public boolean isRewardEnabled() {
        if (config != null)
            return config.enableReward;
        return false;
    }

    public ConfigModel getConfig() {
        if (this.config == null) {
            Log.e("ConfigModel", "from sp");
            this.config = loadFromPrefs();
        }
        return this.config;
    }

    static class InstanceHolder {
        static ConfigManager instance = new ConfigManager();
    }
}
