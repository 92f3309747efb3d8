/*
 * Settings screen for the floating ball: a show switch, a size bar, two alpha bars, a sensitivity
 * bar, three behavior switches and a list of six gesture rows that each open an action picker.
 * Each control reads its starting value from SettingsCache or EasyTouchSettings when the view is
 * created and writes back on change, and several also push the change to the live ball through
 * FloatingBallManager. The show switch goes through a permission check first. Request code 1 marks
 * a return from the permission screen and request code 2 a return from the action picker, which
 * rebuilds the gesture list.
 */
package xin.sparkle.wechatlite.module.easytouch.ball;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import xin.sparkle.wechatlite.R;
import xin.sparkle.wechatlite.util.AccessibilityUtil;
import xin.sparkle.wechatlite.util.DensityUtil;
import xin.sparkle.wechatlite.common.SimpleSeekBarListener;
import xin.sparkle.wechatlite.common.activity.PermissionRequestActivity;
import xin.sparkle.wechatlite.common.view.StateLayout;
import xin.sparkle.wechatlite.module.SettingsCache;
import xin.sparkle.wechatlite.module.easytouch.EasyTouchSettings;
import xin.sparkle.wechatlite.module.easytouch.operate.OperateItemView;
import xin.sparkle.wechatlite.module.easytouch.chosen.EasyTouchActionChosenActivity;
import xin.sparkle.wechatlite.module.easytouch.model.OperateInfo;

/**
 * 浮球设置页。
 * 提供显示悬浮球的开关，以及浮球大小、透明度等控制项设定。
 */
public class BallSettingsFragment extends Fragment {

    /**
     * Set from the displayActionBar argument in onCreate; it picks between the layout wrapped in a
     * StateLayout and the bare content layout.
     */
    boolean actionBarMode = false;

    /**
     * Kept as a field because onResume and onActivityResult use it after onViewCreated assigns it.
     */
    SwitchCompat showBallSwitch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        // Missing arguments count as false.
        actionBarMode = arguments != null && arguments.getBoolean("displayActionBar", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        if (actionBarMode) {
            View parentView = inflater.inflate(R.layout.fragment_easy_touch_ball, container, false);
            StateLayout stateLayout = parentView.findViewById(R.id.state_layout);
            // Puts the wrapper straight into its content state so the settings show at once.
            stateLayout.setState(StateLayout.STATE_CONTENT);
            return parentView;
        } else {
            return inflater.inflate(R.layout.fragment_easy_touch_ball_content, container, false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showBallSwitch = view.findViewById(R.id.show_floating_ball);
        // The listener is attached before onResume runs, so the setChecked there also goes through
        // onFloatingBallToggled whenever it changes the switch state.
        showBallSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onFloatingBallToggled(buttonView, isChecked));

        // Each of these binders returns early when getView() gives null, so the order does not matter
        // for that case.
        loadOperateItems();
        bindBallSettings();
        bindSensitivitySettings();
    }

    /**
     * 浮球显隐开关切换的处理。
     * 缺少无障碍权限时先取消勾选并跳转到权限申请页。
     */
    private void onFloatingBallToggled(CompoundButton buttonView, boolean isChecked) {
        // The enable flag is not written while the permission is missing. setChecked(false) made
        // inside this listener does not run it again.
        if (AccessibilityUtil.isOverlayPermissionMissing()) {
            showBallSwitch.setChecked(false);
            // Request code 1 sends the return to onActivityResult, which clicks the switch again
            // if the permission is now present.
            startActivityForResult(PermissionRequestActivity.createIntent(getActivity(), 2), 1);
            return;
        }
        // Saved before show() because show() reads easy_touch_enable and hides instead when it is
        // false.
        SettingsCache.setBoolean("easy_touch_enable", isChecked);
        if (isChecked) {
            FloatingBallManager.getInstance().show();
        } else {
            FloatingBallManager.getInstance().hide();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-syncs the switch after returning from other screens: it is on only when the
        // permission is present and the saved flag is true.
        boolean checked = !AccessibilityUtil.isOverlayPermissionMissing() && SettingsCache.getBoolean("easy_touch_enable");
        showBallSwitch.setChecked(checked);
    }

    /**
     * 绑定浮球的相关设置区块
     */
    private void bindBallSettings() {
        View rootView = getView();
        if (rootView == null) {
            return;
        }
        SwitchCompat autoHideSwitch = rootView.findViewById(R.id.auto_hide_3s_no_operate);
        autoHideSwitch.setChecked(SettingsCache.getBoolean("easy_touch_3s_no_operate"));
        autoHideSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onAutoHideChanged(buttonView, isChecked));

        // 进度值除以比例刻度即为浮球大小比例
        SeekBar ballSizeBar = rootView.findViewById(R.id.easy_touch_ball_size_ratio);
        // Max is 3 * 100 = 300, so at 100 progress per unit the bar covers ratios 0.0 to 3.0 in
        // steps of 0.01.
        ballSizeBar.setMax(BallConfig.getRatioSteps() * BallConfig.getRatioScale());
        // A saved ratio of 1.25 gives progress 125; the cast truncates anything finer than 0.01.
        ballSizeBar.setProgress((int) (BallConfig.getBallSizeRatio() * BallConfig.getRatioScale()));
        ballSizeBar.setOnSeekBarChangeListener(new SimpleSeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The 1f factor forces float division: progress 150 gives 1.5f instead of the
                // integer 1. This runs on every change, not only user ones, but setProgress above
                // happens before the listener is attached.
                float ratio = progress * (1f) / BallConfig.getRatioScale();
                BallConfig.saveBallSizeRatio(ratio);
                // refreshBallSize does nothing while the ball is hidden, so in that case the new
                // ratio is only stored.
                FloatingBallManager.getInstance().refreshBallSize();
            }
        });

        SeekBar operatingAlphaBar = rootView.findViewById(R.id.operating_alpha_seek_bar);
        // 255 and 30 are the values used when nothing is stored yet for the operating and sleeping
        // alpha.
        operatingAlphaBar.setProgress(SettingsCache.getInt("easy_touch_operating_alpha", 255));
        operatingAlphaBar.setOnSeekBarChangeListener(new PrefSeekBarListener("easy_touch_operating_alpha"));

        SeekBar sleepingAlphaBar = rootView.findViewById(R.id.sleeping_alpha_seek_bar);
        sleepingAlphaBar.setProgress(SettingsCache.getInt("easy_touch_sleeping_alpha", 30));
        sleepingAlphaBar.setOnSeekBarChangeListener(new PrefSeekBarListener("easy_touch_sleeping_alpha"));
    }

    /**
     * Stores the switch state, then calls onAlphaChanged with an empty key rather than one of the
     * alpha keys.
     */
    private static void onAutoHideChanged(CompoundButton buttonView, boolean isChecked) {
        SettingsCache.setBoolean("easy_touch_3s_no_operate", isChecked);
        // The rocker view is null while the ball is hidden, so the refresh is skipped then.
        if (FloatingBallManager.getInstance().getRockerView() != null) {
            FloatingBallManager.getInstance().getRockerView().onAlphaChanged("");
        }
    }

    /**
     * Shared by both alpha bars: key is the SettingsCache entry that is written and also the value
     * passed to onAlphaChanged.
     */
    class PrefSeekBarListener extends SimpleSeekBarListener {

        String key;

        PrefSeekBarListener(String key) {
            this.key = key;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags are saved and forwarded to the live ball.
            if (fromUser) {
                SettingsCache.setInt(key, progress);
                if (FloatingBallManager.getInstance().getRockerView() != null) {
                    FloatingBallManager.getInstance().getRockerView().onAlphaChanged(key);
                }
            }
        }
    }

    /**
     * Rebuilds the rows for the six ball gestures (four directions, single tap, double tap) from
     * fresh OperateInfo objects, so each row shows the action currently bound.
     */
    private void loadOperateItems() {
        View rootView = getView();
        if (rootView == null) {
            return;
        }
        LinearLayout operateSettingView = rootView.findViewById(R.id.operate_settings);
        List<OperateInfo> operateItems = new ArrayList<>();
        operateItems.add(OperateInfo.create(OperateInfo.CATEGORY_BALL, OperateInfo.TYPE_DIR_LEFT));
        operateItems.add(OperateInfo.create(OperateInfo.CATEGORY_BALL, OperateInfo.TYPE_DIR_UP));
        operateItems.add(OperateInfo.create(OperateInfo.CATEGORY_BALL, OperateInfo.TYPE_DIR_RIGHT));
        operateItems.add(OperateInfo.create(OperateInfo.CATEGORY_BALL, OperateInfo.TYPE_DIR_DOWN));
        operateItems.add(OperateInfo.create(OperateInfo.CATEGORY_BALL, OperateInfo.TYPE_SINGLE_TAP));
        operateItems.add(OperateInfo.create(OperateInfo.CATEGORY_BALL, OperateInfo.TYPE_DOUBLE_TAP));

        // Cleared first because this runs again after each return with request code 2; without it
        // the rows would be added twice.
        operateSettingView.removeAllViews();
        // 10dp left indent converted to pixels for the current density.
        int padding = DensityUtil.dp2px(10.0F);
        for (OperateInfo operateInfo : operateItems) {
            OperateItemView operateItemView = new OperateItemView(getContext());
            operateItemView.setData(operateInfo);
            // Each lambda captures its own operateInfo, so tapping a row opens the picker for that
            // gesture.
            operateItemView.setOnClickListener(v -> onOperateItemClick(operateInfo, v));
            operateItemView.setPadding(padding, 0, 0, 0);
            operateSettingView.addView(operateItemView);
        }
    }

    private void onOperateItemClick(OperateInfo operateInfo, View view) {
        Intent intent = EasyTouchActionChosenActivity.createIntent(getActivity(), operateInfo);
        // Request code 2 makes onActivityResult reload the list whatever the resultCode is.
        startActivityForResult(intent, 2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2) {
            loadOperateItems();
        } else if (requestCode == 1) {
            // 返回后如果无障碍权限已经具备，那么让悬浮球显示开关也开启
            if (!AccessibilityUtil.isOverlayPermissionMissing()) {
                // The switch was unchecked by onFloatingBallToggled, so this click checks it and
                // the listener saves the flag and shows the ball.
                showBallSwitch.performClick();
            }
        }
    }

    //-----------------------以下为灵敏度设定-------------------

    private void bindSensitivitySettings() {
        View rootView = this.getView();
        if (rootView == null) return;
        SeekBar sensitivityBar = rootView.findViewById(R.id.operating_sensitivity_seek_bar);
        // Defaults to 0 when nothing is stored.
        sensitivityBar.setProgress(SettingsCache.getInt("easy_touch_operating_sensitivity", 0));
        sensitivityBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user changes are saved.
                if (fromUser) {
                    SettingsCache.setInt("easy_touch_operating_sensitivity", progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        SwitchCompat makeWayKeyboard = rootView.findViewById(R.id.make_way_keyboard);
        SwitchCompat hideWhenLandscape = rootView.findViewById(R.id.hide_when_landscape);
        SwitchCompat longPressVibrate = rootView.findViewById(R.id.long_press_vibrate);

        // hideWhenLandscape is kept out of this list because it is stored through
        // EasyTouchSettings with CATEGORY_BALL, not under a SettingsCache key.
        List<Pair<SwitchCompat, String>> switchInfos = Arrays.asList(
                new Pair<>(makeWayKeyboard, "easy_touch_make_away_keyboard"),
                new Pair<>(longPressVibrate, "easy_touch_long_press_vibrate")
        );

        for (Pair<SwitchCompat, String> pair : switchInfos) {
            SwitchCompat switchCompat = pair.first;
            String key = pair.second;
            switchCompat.setChecked(SettingsCache.getBoolean(key));
            // One handler serves both switches: it saves under the pair's key and tells the
            // manager only when the source is makeWayKeyboard.
            switchCompat.setOnCheckedChangeListener((buttonView, isChecked) -> onKeyboardSwitchChanged(key, makeWayKeyboard, buttonView, isChecked));
        }

        // Read and written through EasyTouchSettings with the ball category.
        hideWhenLandscape.setChecked(EasyTouchSettings.isHideWhenLandscape(OperateInfo.CATEGORY_BALL));
        hideWhenLandscape.setOnCheckedChangeListener((buttonView, isChecked) -> applyHideWhenLandscape(buttonView, isChecked));
    }

    /**
     * The identity check decides whether the live window's soft-input flags also change; the
     * long-press vibrate switch is only stored.
     */
    private static void onKeyboardSwitchChanged(String key, SwitchCompat makeWayKeyboard, CompoundButton buttonView, boolean isChecked) {
        SettingsCache.setBoolean(key, isChecked);
        if (buttonView == makeWayKeyboard) {
            FloatingBallManager.getInstance().setMakeWayKeyboard(isChecked);
        }
    }

    private static void applyHideWhenLandscape(CompoundButton buttonView, boolean isChecked) {
        // Nothing here resizes the ball; FloatingBallManager.onConfigurationChanged reads this
        // setting on the next orientation change.
        EasyTouchSettings.setHideWhenLandscape(OperateInfo.CATEGORY_BALL, isChecked);
    }
}
