/*
 * Screen with two switches, click penetration and cover-all, each of which may only turn on while
 * the accessibility service is enabled. Their state is stored through SettingsCache and
 * EasyTouchSettings. Cover-all also moves the edge overlay and the floating ball to or from
 * accessibility windows. Both switches are bound in onCreate and bound again in onRestart, so
 * returning from the service confirmation screen shows the current state.
 */
package xin.sparkle.wechatlite.module.easytouch;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.snackbar.Snackbar;

import xin.sparkle.wechatlite.R;
import xin.sparkle.wechatlite.common.activity.ConfirmAccessibilityServiceActivity;
import xin.sparkle.wechatlite.common.activity.SupportBackActivity;
import xin.sparkle.wechatlite.module.SettingsCache;
import xin.sparkle.wechatlite.module.easytouch.ball.FloatingBallManager;
import xin.sparkle.wechatlite.module.easytouch.edge.EdgeOverlayManager;
import xin.sparkle.wechatlite.util.AccessibilityUtil;

public class EasyTouchSettingActivity extends SupportBackActivity {

    SwitchCompat clickPenetrateSwitch;
    SwitchCompat coverAllSwitch;

    private void onCoverAllTipsClick(View view) {
        showSnackbar("可去除\"在其他应用上层显示\"的通知，若有异常，可关闭该选项。");
    }

    /**
     * Turning on needs the accessibility service; without it the confirmation screen opens and the
     * switch reverts. The revert, made inside this listener, does not run it again, so the stored
     * off state stays.
     */
    private void onCoverAllChanged(CompoundButton button, boolean isChecked) {
        if (isChecked && !AccessibilityUtil.isAccessibilityServiceEnabled()) {
            ConfirmAccessibilityServiceActivity.start();
            coverAllSwitch.setChecked(false);
            return;
        }
        EasyTouchSettings.setCoverAll(isChecked);
        EdgeOverlayManager.setAccessibilityMode(isChecked);
        FloatingBallManager.getInstance().setUseAccessibilityWindow(isChecked);
    }

    private void onClickPenetrateTipsClick(View view) {
        showSnackbar(getString(R.string.easy_touch_click_penetrate_tips));
    }

    /**
     * Stores -1 or 0 in the mask read by EasyTouchActions.performOrPenetrate. As with cover-all,
     * the revert inside this listener is not reported again, so nothing is written then.
     */
    private void onClickPenetrateChanged(CompoundButton button, boolean isChecked) {
        if (isChecked && !AccessibilityUtil.isAccessibilityServiceEnabled()) {
            ConfirmAccessibilityServiceActivity.start();
            clickPenetrateSwitch.setChecked(false);
            return;
        }
        SettingsCache.setInt("easy_touch_click_penetrate_mask", isChecked ? -1 : 0);
    }

    /**
     * Used by EasyTouchFragment to show the settings entry when at least one option here can be
     * used.
     */
    public static boolean canShowEasyTouchOptions() {
        return AccessibilityUtil.isAccessibilityWindowSupported() || AccessibilityUtil.supportsClickPenetrate();
    }

    void showSnackbar(String text) {
        Snackbar.make(findViewById(android.R.id.content),
                text, Snackbar.LENGTH_LONG).show();
    }

    /**
     * The listener is attached before the state is set, so a change of state here runs
     * onClickPenetrateChanged and stores it. For example, on restart with the service now off, a
     * checked switch turns off and writes 0.
     */
    void bindClickPenetrate() {
        clickPenetrateSwitch.setOnCheckedChangeListener((button, isChecked) -> onClickPenetrateChanged(button, isChecked));
        View clickPenetrate = findViewById(R.id.support_penetrate_layout);
        findViewById(R.id.click_penetrate_tips).setOnClickListener(this::onClickPenetrateTipsClick);
        clickPenetrate.setVisibility(AccessibilityUtil.supportsClickPenetrate() ? View.VISIBLE : View.GONE);
        // The switch shows checked only when the feature is supported, the service is on and the
        // stored mask is non-zero.
        clickPenetrateSwitch.setChecked(AccessibilityUtil.supportsClickPenetrate() && AccessibilityUtil.isAccessibilityServiceEnabled() &&
                SettingsCache.getInt("easy_touch_click_penetrate_mask", 0) != 0);
    }

    void bindCoverAll() {
        findViewById(R.id.cover_all_tips).setOnClickListener(this::onCoverAllTipsClick);
        // On the first bind no listener is attached yet, so setting the state stores nothing. On
        // restart the earlier listener is still attached, so a switch that turns off runs
        // onCoverAllChanged with false.
        coverAllSwitch.setChecked(EasyTouchSettings.isCoverAll() && AccessibilityUtil.isAccessibilityServiceEnabled());
        coverAllSwitch.setOnCheckedChangeListener((button, isChecked) -> onCoverAllChanged(button, isChecked));
        View coverAll = findViewById(R.id.cover_all_layout);
        coverAll.setVisibility(AccessibilityUtil.isAccessibilityWindowSupported() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_easy_touch_setting);
        clickPenetrateSwitch = findViewById(R.id.click_penetrate);
        bindClickPenetrate();
        coverAllSwitch = findViewById(R.id.cover_all);
        bindCoverAll();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        bindClickPenetrate();
        bindCoverAll();
    }
}
