/*
 * Turns the action stored for a touch slot, keyed by category and operate type, into its effect.
 * That effect is one of: an accessibility global action, starting an app's launcher activity,
 * opening a built-in tool, a double recents press, or locking the screen. performOrPenetrate sits
 * in front of performAction and may instead pass a tap through the floating window. To do that it
 * makes the window untouchable and asks the accessibility service to click at the same point. The
 * saved window flags are put back in the click's callback.
 */
package xin.sparkle.wechatlite.module.easytouch;

import android.accessibilityservice.AccessibilityService;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import xin.sparkle.brightness.library.BrightnessOverlay;
import xin.sparkle.wechatlite.R;
import xin.sparkle.wechatlite.accessibility.LiteAccessibilityService;
import xin.sparkle.wechatlite.app.AppContext;
import xin.sparkle.wechatlite.brightness.BrightnessHomeActivity;
import xin.sparkle.wechatlite.common.activity.PermissionRequestActivity;
import xin.sparkle.wechatlite.module.SettingsCache;
import xin.sparkle.wechatlite.module.attention.AttentionActivity;
import xin.sparkle.wechatlite.module.easytouch.model.OperateInfo;
import xin.sparkle.wechatlite.module.workbench.apk.ExtractApkActivity;
import xin.sparkle.wechatlite.module.workbench.audio.AudioAdjustBlock;
import xin.sparkle.wechatlite.module.workbench.clipboard.ClipboardRecordView;
import xin.sparkle.wechatlite.module.workbench.floating.ExploreHelper;
import xin.sparkle.wechatlite.module.workbench.gif.GifHomeActivity;
import xin.sparkle.wechatlite.module.workbench.note.NoteActivity;
import xin.sparkle.wechatlite.module.workbench.qrcode.QRCodeMainActivity;
import xin.sparkle.wechatlite.module.workbench.ruler.CycleRulerActivity;
import xin.sparkle.wechatlite.module.workbench.ruler.RulerActivity;
import xin.sparkle.wechatlite.module.workbench.text.FunnyTextActivity;
import xin.sparkle.wechatlite.util.AccessibilityUtil;
import xin.sparkle.wechatlite.util.ToastUtils;
import xin.sparkle.wechatlite.util.WindowUtils;

public final class EasyTouchActions {

    private EasyTouchActions() {

    }

    /**
     * Picks a locking path by platform. From Android 9 it uses the accessibility lock action.
     * Before that it calls device-admin lockNow when admin is active. Otherwise it opens
     * PermissionRequestActivity with the argument 1 instead of locking.
     */
    private static void lockScreen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            LiteAccessibilityService.doGlobalAction(AccessibilityService.GLOBAL_ACTION_LOCK_SCREEN);
        else if (AccessibilityUtil.isDeviceAdminActive()) {
            DevicePolicyManager dpm = (DevicePolicyManager) AppContext.get().getSystemService(Context.DEVICE_POLICY_SERVICE);
            assert dpm != null;
            dpm.lockNow();
        } else {
            Intent intent = PermissionRequestActivity.createIntent(AppContext.get(), 1);
            AppContext.get().startActivity(intent);
        }
    }

    /**
     * Dispatches on the stored action type. getActionInfo must not return null here. Any type
     * without a case, such as none, does nothing.
     */
    public static void performAction(int category, int operateType) {
        OperateInfo.ActionInfo actionInfo = SettingsCache.getActionInfo(category, operateType);
        switch (actionInfo.getActionType()) {
            case OperateInfo.ActionInfo.ACTION_TYPE_ACCESSIBILITY_GLOBAL:
                // The int parameter is passed on as the AccessibilityService global action id.
                LiteAccessibilityService.doGlobalAction(actionInfo.getIntParam());
                break;
            case OperateInfo.ActionInfo.ACTION_TYPE_APP:
                launchApp(actionInfo);
                break;
            case OperateInfo.ActionInfo.ACTION_TYPE_INNER_TOOLS:
                dispatchToolAction(actionInfo);
                break;
            case OperateInfo.ActionInfo.ACTION_TYPE_MOCK_GLOBAL_KEY:
                performMockGlobalKeyAction(actionInfo);
                break;
            case OperateInfo.ActionInfo.ACTION_TYPE_LOCK_SCREEN:
                lockScreen();
                break;
        }
    }

    /**
     * Clicks pass through only when the mask is non-zero, the feature is supported, the service is
     * on, operateType is 5 or 6, and that slot has no action. Every other case performs the slot's
     * action.
     */
    public static void performOrPenetrate(int category, int operateType,
                                          View touchView, WindowManager.LayoutParams lp,
                                          float x, float y) {
        // Any non-zero mask enables pass-through. The settings screen writes -1 for on and 0 for
        // off.
        int mask = SettingsCache.getInt("easy_touch_click_penetrate_mask", 0);
        if (mask == 0) {
            performAction(category, operateType);
            return;
        }
        // The pass-through click is injected by the accessibility service, so without support or a
        // running service the slot's own action runs instead.
        if (!AccessibilityUtil.supportsClickPenetrate() || !AccessibilityUtil.isAccessibilityServiceEnabled()) {
            performAction(category, operateType);
            return;
        }
        // 位置5、6未配置动作时，将点击穿透到下层窗口
        boolean isSingleTapEmpty = SettingsCache.getActionInfo(category, OperateInfo.TYPE_SINGLE_TAP).getActionType()
                == OperateInfo.ActionInfo.ACTION_NONE;
        if (operateType == OperateInfo.TYPE_SINGLE_TAP && isSingleTapEmpty) {
            clickThrough(touchView, lp, x, y);
            return;
        }
        boolean isDoubleTapEmpty = SettingsCache.getActionInfo(category, OperateInfo.TYPE_DOUBLE_TAP).getActionType()
                == OperateInfo.ActionInfo.ACTION_NONE;
        if (operateType == OperateInfo.TYPE_DOUBLE_TAP && isDoubleTapEmpty) {
            clickThrough(touchView, lp, x, y);
            return;
        }
        performAction(category, operateType);
    }

    /**
     * Errors from WindowManager, such as for a view that is not attached, are printed and
     * swallowed so tap handling carries on.
     */
    private static void updateViewLayout(View touchView, WindowManager.LayoutParams lp) {
        try {
            WindowManager wm = (WindowManager) AppContext.get().getSystemService(Context.WINDOW_SERVICE);
            wm.updateViewLayout(touchView, lp);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Order matters here. The window must stop taking touches before the click is dispatched, or
     * the injected tap would land on this same view. The flags are put back only when
     * doClickAction runs the callback.
     */
    private static void clickThrough(View touchView,
                                     WindowManager.LayoutParams lp,
                                     float x, float y) {
        if (touchView == null || lp == null) {
            // Without a view or params the tap is dropped: it is neither passed through nor turned
            // into an action.
            return;
        }
        // lp is the window's own params object and is changed in place. The full flag word is
        // saved so the restore is exact.
        int oldFlags = lp.flags;
        // The flags are replaced, not added to, so every other flag the window had stays off until
        // the restore.
        lp.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        updateViewLayout(touchView, lp);
        LiteAccessibilityService.doClickAction(x,
                y,
                () -> {
                    restoreWindowFlags(lp, oldFlags, touchView);
                });
    }

    private static void restoreWindowFlags(WindowManager.LayoutParams lp, int oldFlags, View touchView) {
        lp.flags = oldFlags;
        updateViewLayout(touchView, lp);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required because the start comes from the application context
     * rather than from an Activity.
     */
    private static void startActivityClass(Class<?> clazz) {
        Intent intent = new Intent(AppContext.get(), clazz);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContext.get().startActivity(intent);
    }

    /**
     * Starts the first launcher activity the PackageManager returns for the package. A missing or
     * empty package name does nothing. A failure to resolve or to start the activity shows a
     * toast.
     */
    private static void launchApp(OperateInfo.ActionInfo actionInfo) {
        if (actionInfo == null) {
            return;
        }
        if (TextUtils.isEmpty(actionInfo.getStringParam())) {
            return;
        }
        String packageName = actionInfo.getStringParam();
        PackageManager packageManager = AppContext.get().getPackageManager();
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Limiting the query to this package makes the result hold only that app's launcher
        // entries.
        resolveIntent.setPackage(packageName);
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(resolveIntent, 0);
        if (resolveInfoList.size() > 0) {
            ResolveInfo resolveInfo = resolveInfoList.get(0);
            String activityName = resolveInfo.activityInfo.name;
            resolveIntent.setComponent(new ComponentName(packageName, activityName));
            resolveIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                AppContext.get().startActivity(resolveIntent);
            } catch (Exception e) {
                ToastUtils.show("无法启动：" + packageName);
            }
        } else {
            ToastUtils.show("应用不存在:" + packageName);
        }
    }

    /**
     * Shows the audio panel in a floating window. When the brightness overlay is on, the panel's
     * foreground is painted with the overlay's color.
     */
    private static void showAudioAdjustBlock() {
        AudioAdjustBlock block = new AudioAdjustBlock(AppContext.get());
        block.setBackgroundResource(R.drawable.bg_floating_audio_adjust_content);
        block.setElevation(10);
        if (BrightnessOverlay.getInstance(AppContext.get()).isEnabled()) {
            ColorDrawable colorDrawable = new ColorDrawable();
            block.setForeground(colorDrawable);
            colorDrawable.setColor(BrightnessOverlay.getInstance(AppContext.get()).getColor());
        }
        WindowUtils.show(block);
    }

    /**
     * The tool id is a string resource id stored as the int parameter. Cases that open a floating
     * view or need their own intent flags act inside the switch and leave clazz null. An unknown
     * id does nothing.
     */
    private static void dispatchToolAction(OperateInfo.ActionInfo actionInfo) {
        int toolType = actionInfo.getIntParam();
        Class<?> clazz = null;
        switch (toolType) {
            case R.string.title_tool_ruler:
                clazz = RulerActivity.class;
                break;
            case R.string.title_tool_text:
                clazz = FunnyTextActivity.class;
                break;
            case R.string.title_tool_audio_adjust:
                showAudioAdjustBlock();
                break;
            case R.string.title_tool_explore:
                ExploreHelper.getInstance().show();
                break;
            case R.string.title_tool_attention:
                clazz = AttentionActivity.class;
                break;
            case R.string.title_tool_brightness:
                Intent intent = new Intent(AppContext.get(), BrightnessHomeActivity.class);
                // SINGLE_TOP together with CLEAR_TOP reuses an existing BrightnessHomeActivity in
                // the task instead of stacking another one.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                AppContext.get().startActivity(intent);
                break;
            case R.string.title_tool_todo:
                clazz = NoteActivity.class;
                break;
            case R.string.title_tool_gif:
                clazz = GifHomeActivity.class;
                break;
            case R.string.title_tool_clipboard:
                ClipboardRecordView.show();
                break;
            case R.string.title_tool_qr_code:
                clazz = QRCodeMainActivity.class;
                break;
            case R.string.title_tool_ruler_cycle:
                clazz = CycleRulerActivity.class;
                break;
            case R.string.title_tool_app_package:
                clazz = ExtractApkActivity.class;
                break;
        }

        if (clazz != null) {
            startActivityClass(clazz);
        }
    }

    /**
     * The type is checked again, so a direct call with another action is ignored. Only
     * MOCK_DOUBLE_RECENT_KEY has an effect: one recents press now and a second 200 ms later.
     */
    private static void performMockGlobalKeyAction(OperateInfo.ActionInfo actionInfo) {
        if (actionInfo != null
                && actionInfo.getActionType() == OperateInfo.ActionInfo.ACTION_TYPE_MOCK_GLOBAL_KEY) {
            if (actionInfo.getIntParam() == OperateInfo.ActionInfo.MOCK_DOUBLE_RECENT_KEY) {
                // The first press is sent whether or not the service is enabled.
                LiteAccessibilityService.doGlobalAction(AccessibilityService.GLOBAL_ACTION_RECENTS);
                // The second press is scheduled only while the service is enabled, and it runs on
                // the Timer's own thread, which the press then ends.
                if (AccessibilityUtil.isAccessibilityServiceEnabled()) {
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            LiteAccessibilityService.doGlobalAction(AccessibilityService.GLOBAL_ACTION_RECENTS);
                            timer.cancel();
                        }
                    }, 200);
                }
            }
        }
    }
}
