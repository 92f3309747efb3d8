/*
 * Edits the extra brightness-overlay settings kept in the library's shared preferences. Each
 * switch and the height bar write their key and, if the overlay is on, re-add it so the change
 * shows at once. The schedule switch and the two time pickers go through AutoBrightnessScheduler.
 * After that, followTimeWindow turns the overlay on or off to match the current time when
 * scheduling is on. prefs, overlay and scheduler are set up first in onCreate because every
 * listener uses them.
 */
package xin.sparkle.wechatlite.brightness;

import android.app.TimePickerDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import xin.sparkle.brightness.library.AutoBrightnessScheduler;
import xin.sparkle.brightness.library.BrightnessOverlay;
import xin.sparkle.brightness.library.ResourceIds.LayoutIds;
import xin.sparkle.brightness.library.ResourceIds.ViewIds;
import xin.sparkle.brightness.library.settings.PrefKeys;
import xin.sparkle.brightness.library.settings.SettingsHelper;

/**
 * 亮度遮罩更多设置：定时开关、开启时手动亮度、关闭时自动亮度、强制横向覆盖、高度修正
 */
public class BrightnessMoreActivity extends AppCompatActivity {
    // 高度修正 SeekBar 的中点，进度减去它即偏移值（dp）
    static final int HEIGHT_OFFSET_ZERO = 200;

    /**
     * Set in onCreate before any listener is attached; the listeners rely on them being non-null.
     */
    SharedPreferences prefs;
    BrightnessOverlay overlay;
    AutoBrightnessScheduler scheduler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_brightness_more);
        prefs = SettingsHelper.getPrefs(this);
        overlay = BrightnessOverlay.getInstance(this);
        scheduler = AutoBrightnessScheduler.init(getApplication());

        Switch timerSwitch = findViewById(ViewIds.open_close_timer_switch);
        timerSwitch.setChecked(prefs.getBoolean(PrefKeys.openCloseTimerKey, false));
        timerSwitch.setOnCheckedChangeListener((button, isChecked) -> {
            // followTimeWindow reads openCloseTimerKey from prefs, so it acts only when that key
            // is true.
            scheduler.setScheduleEnabled(isChecked);
            followTimeWindow();
        });
        setupTime(true, findViewById(ViewIds.open_time), PrefKeys.openTimeHourKey, PrefKeys.openTimeMinutesKey);
        setupTime(false, findViewById(ViewIds.close_time), PrefKeys.closeTimeHourKey, PrefKeys.closeTimeMinutesKey);

        setupSwitch(ViewIds.open_with_manual_brightness, PrefKeys.openWithManualBrightnessKey);
        setupSwitch(ViewIds.close_with_auto_brightness, PrefKeys.closeWithAutoBrightnessKey);
        setupSwitch(ViewIds.force_overlay_horizontal_mode, PrefKeys.forceOverlayHorizontalKey);

        SeekBar heightBar = findViewById(ViewIds.manual_fix_height);
        // The bar stores offsets around HEIGHT_OFFSET_ZERO. A saved offset of -20 dp shows as
        // progress 180, and moving to progress 230 saves +30.
        heightBar.setProgress(prefs.getInt(PrefKeys.brightnessHeightOffsetKey, 0) + HEIGHT_OFFSET_ZERO);
        heightBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is ignored, so any progress change is saved and re-applied. The initial
                // setProgress above runs before the listener is set, so it saves nothing.
                prefs.edit().putInt(PrefKeys.brightnessHeightOffsetKey, progress - HEIGHT_OFFSET_ZERO).apply();
                reapplyOverlay();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Binds a switch to a boolean preference that defaults to false, and re-applies the overlay
     * after each toggle.
     */
    private void setupSwitch(int id, String key) {
        Switch view = findViewById(id);
        view.setChecked(prefs.getBoolean(key, false));
        view.setOnCheckedChangeListener((CompoundButton button, boolean isChecked) -> {
            prefs.edit().putBoolean(key, isChecked).apply();
            reapplyOverlay();
        });
    }

    /**
     * isOpen picks the start (true) or end (false) of the time window. The 24-hour picker reads
     * the hour and minute keys again each time it opens.
     */
    private void setupTime(boolean isOpen, TextView view, String hourKey, String minutesKey) {
        showTime(view, prefs.getInt(hourKey, 0), prefs.getInt(minutesKey, 0));
        view.setOnClickListener(v -> new TimePickerDialog(this, (picker, hour, minutes) -> {
            scheduler.setTimeWindow(isOpen, hour, minutes);
            showTime(view, hour, minutes);
            followTimeWindow();
        }, prefs.getInt(hourKey, 0), prefs.getInt(minutesKey, 0), true).show());
    }

    private void showTime(TextView view, int hour, int minutes) {
        // Zero-pads both fields; for example, 7 and 5 show as "07:05".
        view.setText(String.format("%02d:%02d", hour, minutes));
    }

    /**
     * 定时开启时，遮罩立即跟随当前是否处于时间段内（与应用启动时一致）
     */
    private void followTimeWindow() {
        // Does nothing while the schedule is off, so a manually set overlay state is left alone.
        if (!prefs.getBoolean(PrefKeys.openCloseTimerKey, false)) return;
        boolean inWindow = scheduler.isInWindow();
        // The stored switch state and the live overlay both follow the window; inside it, both
        // become true.
        prefs.edit().putBoolean(PrefKeys.switchKey, inWindow).apply();
        overlay.setEnabled(inWindow);
        overlay.runAllExcept(null);
    }

    /**
     * 遮罩已开启时用新设置重新添加，尺寸等立即生效
     */
    private void reapplyOverlay() {
        if (overlay.isEnabled()) overlay.applyEnabled(true, true);
    }
}
