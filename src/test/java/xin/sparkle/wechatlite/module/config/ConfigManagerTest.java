/*
 * Checks ConfigManager's fallbacks. With no config in memory it parses the one stored in settings,
 * a config set through setConfig is stored for later, and unreadable stored JSON yields a default
 * ConfigModel.
 */
package xin.sparkle.wechatlite.module.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import xin.sparkle.wechatlite.module.SettingsCache;

@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {

    @Test
    public void fallsBackToTheStoredConfig() {
        ConfigManager manager = ConfigManager.getInstance();
        // Clearing the field forces getConfig to load from settings.
        manager.config = null;
        SettingsCache.setString("ConfigManager_ConfigModel",
                "{\"enableReward\":false,\"emoticonSendList\":\"[{\\\"title\\\":\\\"张三\\\",\\\"sendButton\\\":\\\"发送\\\"}]\"}");
        ConfigModel stored = manager.getConfig();
        assertFalse(stored.enableReward);
        assertEquals("发送", stored.getSendModelList().get(0).sendButton);

        ConfigModel fresh = new ConfigModel();
        // setConfig also replaces the stored JSON, as the reload below shows, and a new
        // ConfigModel has enableReward true.
        manager.setConfig(fresh);
        assertTrue(manager.isRewardEnabled());
        manager.config = null;
        assertTrue(manager.getConfig().enableReward);

        // unreadable stored JSON: defaults
        SettingsCache.setString("ConfigManager_ConfigModel", "not json");
        manager.config = null;
        assertTrue(manager.getConfig().enableReward);
    }
}
