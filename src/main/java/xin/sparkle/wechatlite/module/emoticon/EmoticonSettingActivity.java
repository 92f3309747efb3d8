/*
 * Ties each switch in the layout to a boolean in SettingsCache, showing the stored value and
 * writing the new value on every toggle.
 */
package xin.sparkle.wechatlite.module.emoticon;

import android.os.Bundle;
import android.widget.CompoundButton;

import xin.sparkle.wechatlite.R;
import xin.sparkle.wechatlite.common.activity.SupportBackActivity;
import xin.sparkle.wechatlite.module.SettingsCache;

/**
 * Switches for the emoticon settings the panel reads; each change is stored at once.
 */
public class EmoticonSettingActivity extends SupportBackActivity {

    /**
     * SWITCH_IDS and KEYS are paired by index, so both arrays must keep the same length and order.
     */
    static final int[] SWITCH_IDS = {R.id.emoticon_net_images, R.id.emoticon_enable_only_wifi,
            R.id.emoticon_match_blur_label, R.id.emoticon_match_blur_desc, R.id.emoticon_auto_send_mode};
    static final String[] KEYS = {"emoticon_net_images", "emoticon_enable_only_wifi",
            "emoticon_match_blur_label", "emoticon_match_blur_desc", "emoticon_auto_send_mode"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emoticon_setting);
        for (int i = 0; i < KEYS.length; i++) {
            String key = KEYS[i];
            CompoundButton button = findViewById(SWITCH_IDS[i]);
            // setChecked runs before the listener is attached, so loading the stored value does
            // not write it back.
            button.setChecked(SettingsCache.getBoolean(key));
            button.setOnCheckedChangeListener((v, isChecked) -> SettingsCache.setBoolean(key, isChecked));
        }
    }
}
