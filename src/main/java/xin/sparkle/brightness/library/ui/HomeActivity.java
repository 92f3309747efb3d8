/*
 * Drives the home screen. It builds the color picker, brightness and quick-color panels, links
 * them through callbacks, and manages the master switch and the accessibility-overlay checkbox
 * against the shared overlay controller. Picking a quick color sets it in the picker, and adding a
 * color from the picker updates the quick list. The switch saves its state and toggles the overlay
 * only when the needed permissions are held. Otherwise it prompts the user and flips back.
 * refreshRunnable is registered with the controller so the switch can be re-synced from saved
 * state.
 */
package xin.sparkle.brightness.library.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Switch;

import xin.sparkle.brightness.library.BrightnessOverlay;
import xin.sparkle.brightness.library.IntentFactoryHolder;
import xin.sparkle.brightness.library.ResourceIds.LayoutIds;
import xin.sparkle.brightness.library.ResourceIds.ViewIds;
import xin.sparkle.brightness.library.delegate.BaseActivityDelegate;
import xin.sparkle.brightness.library.service.BrightnessAccessibilityService;
import xin.sparkle.brightness.library.settings.Callback;
import xin.sparkle.brightness.library.settings.DisplayUtils;
import xin.sparkle.brightness.library.settings.PrefKeys;
import xin.sparkle.brightness.library.settings.SettingsHelper;

/**
 * 首页界面的逻辑
 */
public class HomeActivity extends BaseActivityDelegate {
    SharedPreferences prefs;
    BrightnessOverlay overlayController;

    public HomeActivity(Activity activity) {
        super(activity);
    }

    ColorPickerPanel colorPanel;
    BrightnessPanel brightnessPanel;
    Switch brightnessSwitch;
    QuickColorsPanel quickColorPanel;

    /**
     * Starts checked only when the overlay can show and the accessibility service is running.
     */
    private void setupAccessibilityCheckbox() {
        final CheckBox accessibilityCheckbox = (CheckBox) findView(ViewIds.accessibility_overlay);
        // 检索当前值并设置初始状态
        accessibilityCheckbox.setChecked(overlayController.canShow() && BrightnessAccessibilityService.isAccessibilityServiceRunning());
        accessibilityCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // 未勾选、系统低于 LOLLIPOP_MR1 或辅助服务已运行时直接保存
                if (!isChecked || !DisplayUtils.isLollipopMr1OrLater() || BrightnessAccessibilityService.isAccessibilityServiceRunning()) {
                    prefs.edit().putBoolean(PrefKeys.accessibilityOverlayKey, isChecked).apply();
                    // applyEnabled runs only while the overlay is already on, so this checkbox
                    // never turns on a disabled overlay.
                    if (overlayController.isEnabled()) {
                        // 已启用时重新应用遮罩
                        overlayController.applyEnabled(true, true);
                    }
                } else {
                    // The prompt only opens the accessibility settings. The box is unchecked right
                    // away, and that change re-enters this listener with false, which then saves
                    // false.
                    SettingsHelper.showConfirmDialog(activity, "该功能需要开启辅助服务！", new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                            activity.startActivity(intent);
                        }
                    });
                    // 辅助服务未开启时取消勾选
                    accessibilityCheckbox.setChecked(false);
                }
            }
        });
        // 仅在 LOLLIPOP_MR1 及以上的系统上显示该选项
        accessibilityCheckbox.setVisibility(DisplayUtils.isLollipopMr1OrLater() ? View.VISIBLE : View.GONE);
    }

    /**
     * Finds the switch again each time and attaches the listener last, so syncing from preferences
     * never runs the save-and-toggle logic.
     */
    private void refreshBrightnessSwitch() {
        brightnessSwitch = (Switch) findView(ViewIds.switch_btn);
        // 先移除监听器，避免设置初始状态时触发回调
        brightnessSwitch.setOnCheckedChangeListener(null);
        // 无悬浮窗权限时不显示为开启
        brightnessSwitch.setChecked(!DisplayUtils.needsOverlayPermission(activity) && prefs.getBoolean(PrefKeys.switchKey, false));
        brightnessSwitch.setOnCheckedChangeListener(switchListener);
    }

    /**
     * 监听选中变化，启用时检查 Overlay 权限（Android M 新增）
     * 如果无权限则弹框提示
     */
    CompoundButton.OnCheckedChangeListener switchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // There are three outcomes. Without overlay permission it prompts and resets. Without
            // write permission, while open-with-manual is on, it also prompts and resets.
            // Otherwise it saves and applies the state. Each reset re-enters this listener with
            // false, which takes the last branch and saves false.
            if (isChecked && DisplayUtils.needsOverlayPermission(activity)) {
                SettingsHelper.showConfirmDialog(activity, "该功能需要开启悬浮窗权限！", new Runnable() {
                    @Override
                    public void run() {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
                            activity.startActivityForResult(intent, 0x01);
                        }
                    }
                });
                // 未授权时重置开关
                buttonView.setChecked(false);
            } else if (isChecked &&
                    DisplayUtils.needsWriteSettingsPermission(activity) &&
                    SettingsHelper.getPrefs(activity).getBoolean(PrefKeys.openWithManualBrightnessKey, false)) {
                // brightnessPanel must already exist for this to work, and onCreate builds it
                // before the switch listener is attached.
                brightnessPanel.showWriteSettingsDialog();
                buttonView.setChecked(false);
            } else {
                prefs.edit().putBoolean(PrefKeys.switchKey, isChecked).apply();
                overlayController.setEnabled(isChecked);
                overlayController.runAllExcept(refreshRunnable);
            }
        }
    };

    /**
     * Added to the overlay controller in onCreate. It re-syncs the switch from preferences and the
     * overlay permission.
     */
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshBrightnessSwitch();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0x02) {
            // 从更多设置界面返回时的 requestCode
            quickColorPanel.refreshItems(SettingsHelper.getRecentColors(activity));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The controller and prefs are set first because the checkbox and switch setup below read
        // them.
        overlayController = BrightnessOverlay.getInstance(activity);
        prefs = SettingsHelper.getPrefs(activity);
        activity.setContentView(LayoutIds.activity_brightness_home);
        // The two panels refer to each other only through these callbacks, which read the fields
        // when a click happens. So creating colorPanel before quickColorPanel is safe to reorder
        // only as long as no callback fires during construction.
        colorPanel = new ColorPickerPanel(activity, new Callback<Integer>() {
            @Override
            public void accept(Integer arg) {
                quickColorPanel.updateQuickColor(arg, true);
            }
        });
        brightnessPanel = new BrightnessPanel(activity);
        quickColorPanel = new QuickColorsPanel(activity, new Callback<Integer>() {
            @Override
            public void accept(Integer arg) {
                colorPanel.setColor(arg);
            }
        });
        setupAccessibilityCheckbox();
        refreshBrightnessSwitch();
        findView(ViewIds.more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 0x02 is the one onActivityResult checks before reloading the quick
                // colors.
                activity.startActivityForResult(IntentFactoryHolder.getIntentFactory().createSecondaryIntent(activity), 0x02);
            }
        });
        overlayController.addCallback(refreshRunnable);
    }
}
