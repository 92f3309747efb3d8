/*
 * Settings screen with one checkbox that shows and stores the "audio_adjust_enable_show_ui" flag
 * in SettingsCache; the volume panel reads this flag each time a slider drag ends.
 */
package xin.sparkle.wechatlite.module.workbench.audio;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import xin.sparkle.wechatlite.R;
import xin.sparkle.wechatlite.common.activity.SupportBackActivity;
import xin.sparkle.wechatlite.module.SettingsCache;

public class AudioAdjustActivity extends SupportBackActivity {

    CheckBox showUiCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_adjust);

        showUiCheckBox = findViewById(R.id.cb_ui);

        showUiCheckBox.setChecked(SettingsCache.getBoolean("audio_adjust_enable_show_ui"));
        // The listener is attached after the initial setChecked, so showing the stored value does
        // not write it back.
        showUiCheckBox.setOnCheckedChangeListener(AudioAdjustActivity::saveShowUiEnabled);
    }

    private static void saveShowUiEnabled(CompoundButton buttonView, boolean isChecked) {
        SettingsCache.setBoolean("audio_adjust_enable_show_ui", isChecked);
    }
}
