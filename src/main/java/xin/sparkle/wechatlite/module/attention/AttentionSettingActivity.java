package xin.sparkle.wechatlite.module.attention;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import androidx.appcompat.widget.SwitchCompat;

import xin.sparkle.wechatlite.R;
import xin.sparkle.wechatlite.accessibility.remind.alert.AccessibilityHelper;
import xin.sparkle.wechatlite.common.SimpleSeekBarListener;
import xin.sparkle.wechatlite.common.activity.SupportBackActivity;
import xin.sparkle.wechatlite.module.SettingsCache;
import xin.sparkle.wechatlite.module.mine.settings.MagicSettings;

/**
 * Screen for the reminder alert options. Switch and seek bar changes are written to SettingsCache
 * as soon as they happen.
 */
public class AttentionSettingActivity extends SupportBackActivity {
    SwitchCompat alarmSwitch;
    SwitchCompat adjustVolumeSwitch;
    SwitchCompat vibrateSwitch;
    SeekBar vibrateSeekBar;


    /**
     * Saves the sound flag. Turning it off also stops any sound already playing, so an alert in
     * progress does not keep sounding.
     */
    public static void setPlayVolume(boolean play) {
        SettingsCache.setBoolean("play_volume", play);
        if (!play) {
            AccessibilityHelper.getInstance().stopSound();
        }
    }

    /**
     * Saves the vibration flag. Turning it off also stops any vibration already running.
     */
    public static void setVibrate(boolean vibrate) {
        SettingsCache.setBoolean("setting_vibrate", vibrate);
        if (!vibrate) {
            AccessibilityHelper.getInstance().stopVibrate();
        }
    }

    private static void onAlarmChanged(CompoundButton v, boolean isChecked) {
        AttentionSettingActivity.setPlayVolume(isChecked);
    }

    private static void onAdjustVolumeChanged(CompoundButton v, boolean isChecked) {
        SettingsCache.setBoolean("setting_auto_adjust_volume", isChecked);
    }

    private static void onVibrateChanged(CompoundButton v, boolean isChecked) {
        AttentionSettingActivity.setVibrate(isChecked);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attention_setting);
        alarmSwitch = findViewById(R.id.remind_alarm);
        alarmSwitch.setOnCheckedChangeListener(AttentionSettingActivity::onAlarmChanged);
        adjustVolumeSwitch = findViewById(R.id.remind_adjust_volume);
        adjustVolumeSwitch.setOnCheckedChangeListener(AttentionSettingActivity::onAdjustVolumeChanged);
        vibrateSwitch = findViewById(R.id.remind_vibrate);
        vibrateSwitch.setOnCheckedChangeListener(AttentionSettingActivity::onVibrateChanged);
        vibrateSeekBar = findViewById(R.id.remind_vibrate_seek_bar);
        // Defaults to 8 when nothing has been saved yet.
        vibrateSeekBar.setProgress(SettingsCache.getInt("attention_setting_vibrate_seconds", 8));
        vibrateSeekBar.setOnSeekBarChangeListener(new SimpleSeekBarListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                super.onStopTrackingTouch(seekBar);
                // The value is saved only when the drag ends, so positions passed during a drag
                // are never stored.
                SettingsCache.setInt("attention_setting_vibrate_seconds", seekBar.getProgress());
            }
        });
        // The listeners are already attached, so a state change here writes the value back through
        // SettingsCache. Turning a switch off here also stops current sound or vibration.
        alarmSwitch.setChecked(MagicSettings.getBoolean("play_volume"));
        adjustVolumeSwitch.setChecked(MagicSettings.getBoolean("setting_auto_adjust_volume"));
        vibrateSwitch.setChecked(MagicSettings.getBoolean("setting_vibrate"));
    }

}
