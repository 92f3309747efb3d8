/*
 * Checks that SettingsCache writes through to MagicSettings but serves repeat reads from its own
 * cache. It also checks that action infos are stored as JSON under a key built from the two slot
 * numbers.
 */
package xin.sparkle.wechatlite.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import xin.sparkle.wechatlite.accessibility.util.JsonUtils;
import xin.sparkle.wechatlite.module.easytouch.model.OperateInfo;
import xin.sparkle.wechatlite.module.mine.settings.MagicSettings;

@RunWith(RobolectricTestRunner.class)
public class SettingsCacheTest {

    @Test
    public void keepsValuesAcrossReadsAndWritesThrough() {
        // Each setter also writes to MagicSettings, as the reads through MagicSettings below show.
        SettingsCache.setInt("t_int", 7);
        SettingsCache.setString("t_str", "abc");
        SettingsCache.setFloat("t_float", 0.5f);
        assertEquals(7, SettingsCache.getInt("t_int", 1));
        assertEquals("abc", SettingsCache.getString("t_str"));
        assertEquals(7, MagicSettings.getInt("t_int", 1));
        assertEquals("abc", MagicSettings.getString("t_str"));
        assertEquals(0.5f, MagicSettings.getFloat("t_float", 0f), 0f);

        // the first read is cached: a later change behind its back is not seen
        assertFalse(SettingsCache.getBoolean("t_bool"));
        MagicSettings.putBoolean("t_bool", true);
        // The change made straight in MagicSettings is not seen.
        assertFalse(SettingsCache.getBoolean("t_bool"));
        // Writing through SettingsCache updates the cache, so the new value is seen.
        SettingsCache.setBoolean("t_bool", true);
        assertTrue(SettingsCache.getBoolean("t_bool"));
    }

    @Test
    public void actionInfosRoundTripThroughJson() {
        OperateInfo.ActionInfo app = OperateInfo.ActionInfo.createApp(2, "计算器", "com.example.calc");
        SettingsCache.setActionInfo(2, 1, app);
        // The cache returns the same object, not a copy parsed from JSON.
        assertSame(app, SettingsCache.getActionInfo(2, 1));
        // Slot (2, 1) is stored under the key ending in "21", the two numbers joined.
        OperateInfo.ActionInfo stored = JsonUtils.fromJson(MagicSettings.getString("easy_touch_operate_type_21"),
                OperateInfo.ActionInfo.class);
        assertEquals("计算器", stored.getActionName());
        assertEquals(2, stored.getActionType());

        // stored JSON is read back on first use; broken JSON reads as EMPTY and is replaced
        MagicSettings.putString("easy_touch_operate_type_41", JsonUtils.toJson(app));
        // Slot (4, 1) was never set through the cache, so its first read parses the JSON stored
        // under the key ending in "41".
        assertEquals("计算器", SettingsCache.getActionInfo(4, 1).getActionName());
        MagicSettings.putString("easy_touch_operate_type_42", "{broken");
        // Unparsable JSON gives the shared EMPTY instance and rewrites the setting with EMPTY's
        // JSON.
        assertSame(OperateInfo.ActionInfo.EMPTY, SettingsCache.getActionInfo(4, 2));
        assertEquals(JsonUtils.toJson(OperateInfo.ActionInfo.EMPTY), MagicSettings.getString("easy_touch_operate_type_42"));
        // A slot with nothing stored also reads as EMPTY.
        assertSame(OperateInfo.ActionInfo.EMPTY, SettingsCache.getActionInfo(4, 3));
    }
}
