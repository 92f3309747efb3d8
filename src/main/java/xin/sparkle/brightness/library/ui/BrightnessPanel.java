/*
 * Binds the system-brightness seek bar and its title to the system brightness setting. The bar
 * starts at the saved value when the open-with-manual preference is on and write permission is
 * held, and at the current system value otherwise. Every progress change writes the setting and
 * saves it. Releasing the bar repeats the write, or asks for write permission when it is missing.
 */
package xin.sparkle.brightness.library.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.widget.SeekBar;
import android.widget.TextView;

import xin.sparkle.brightness.library.ResourceIds.ViewIds;
import xin.sparkle.brightness.library.delegate.BrightnessActivityDelegate;
import xin.sparkle.brightness.library.service.BrightnessAccessibilityService;
import xin.sparkle.brightness.library.settings.DisplayUtils;
import xin.sparkle.brightness.library.settings.PrefKeys;
import xin.sparkle.brightness.library.settings.SettingsHelper;

/**
 * 该类用于处理 BrightnessPanel 部分的交互
 */
class BrightnessPanel extends BrightnessActivityDelegate implements SeekBar.OnSeekBarChangeListener {
    TextView sysBrightnessTitle;
    SeekBar sysBrightnessBar;

    BrightnessPanel(Activity activity) {
        super(activity);
        sysBrightnessTitle = (TextView) findView(ViewIds.sys_brightness_title);
        sysBrightnessBar = (SeekBar) findView(ViewIds.sys_brightness_bar);
        sysBrightnessTitle.setText(String.format("系统亮度：%s", DisplayUtils.getSystemBrightness(activity)));
        // Example: with the preference on, permission granted and a saved value of 120, the bar
        // starts at 120 even if the system reports 200. When nothing is saved, the system value is
        // the default.
        int progress = preferences.getBoolean(PrefKeys.openWithManualBrightnessKey, false)
                && !DisplayUtils.needsWriteSettingsPermission(activity)
                ? preferences.getInt(PrefKeys.brightnessValueKey, DisplayUtils.getSystemBrightness(activity))
                : DisplayUtils.getSystemBrightness(activity);
        sysBrightnessBar.setProgress(progress);
        sysBrightnessBar.setOnSeekBarChangeListener(this);
    }

    /**
     * Without write permission it only shows the prompt and saves nothing. Otherwise it writes
     * through DisplayUtils and stores the value.
     */
    private void applyBrightness(int brightness) {
        if (DisplayUtils.needsWriteSettingsPermission(activity)) {
            showWriteSettingsDialog();
            return;
        }
        DisplayUtils.setSystemBrightness(activity, brightness);
        preferences.edit().putInt(PrefKeys.brightnessValueKey, brightness).apply();
    }

    /**
     * Opens the write-settings screen for this package. It starts from the running accessibility
     * service when there is one, and from the activity otherwise. FLAG_ACTIVITY_NEW_TASK is
     * required when starting from a service context.
     */
    void showWriteSettingsDialog() {
        SettingsHelper.showConfirmDialog(activity, "该功能需要‘修改系统设置权限’", new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                (BrightnessAccessibilityService.isAccessibilityServiceRunning()
                        ? BrightnessAccessibilityService.instance : activity).startActivity(intent);
            }
        });
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Runs for every change, including programmatic ones. setSystemBrightness skips the write
        // itself when permission is missing, but the value is saved to preferences either way.
        sysBrightnessTitle.setText(String.format("系统亮度：%s", progress));
        DisplayUtils.setSystemBrightness(activity, progress);
        preferences.edit().putInt(PrefKeys.brightnessValueKey, progress).apply();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The only path here that prompts for the missing permission, so the dialog appears once
        // per drag, not for each step.
        applyBrightness(seekBar.getProgress());
    }
}
