/*
 * Singleton that owns the floating ball's overlay window: it builds an EasyTouchRockerView around
 * one shared LayoutParams object, adds it through a WindowManager, and later updates or removes
 * it. show() builds and adds the view only when the enable flag is set and the permission is
 * present; hide() removes it and drops the reference, and the attached flag makes repeated calls
 * of either do nothing. The WindowManager comes from the accessibility service when
 * useAccessibilityWindow is on and the service is running, otherwise from the application context,
 * and the same flag picks the window type through EdgeOverlayManager. Orientation changes reload
 * the saved position for the new orientation and can shrink the ball to zero in landscape.
 */
package xin.sparkle.wechatlite.module.easytouch.ball;

import android.accessibilityservice.AccessibilityService;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.view.View;
import android.view.WindowManager;

import xin.sparkle.wechatlite.accessibility.LiteAccessibilityService;
import xin.sparkle.wechatlite.app.AppContext;
import xin.sparkle.wechatlite.util.AccessibilityUtil;
import xin.sparkle.wechatlite.module.SettingsCache;
import xin.sparkle.wechatlite.module.easytouch.EasyTouchSettings;
import xin.sparkle.wechatlite.module.easytouch.ball.view.EasyTouchRockerView;
import xin.sparkle.wechatlite.module.easytouch.edge.EdgeOverlayManager;
import xin.sparkle.wechatlite.module.easytouch.model.OperateInfo;

/**
 * 浮动球管理。
 * 知晓悬浮球的显示和隐藏，并且在屏幕方向调整的时候及时调整ui。
 */
public class FloatingBallManager {

    /**
     * Holder idiom: the instance is created when getInstance first loads this class, and class
     * initialization makes that thread-safe.
     */
    static class InstanceHolder {
        @SuppressLint("StaticFieldLeak")
        static FloatingBallManager instance = new FloatingBallManager();
    }

    public static FloatingBallManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 悬浮球的窗口布局参数
     */
    final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

    /**
     * Null while hidden; createRocker sets it and hide() clears it.
     */
    EasyTouchRockerView rockerView;

    Context context = null;

    /**
     * 是否已经添加了摇杆区域
     */
    boolean attached = false;

    /**
     * 是否使用无障碍服务的窗口展示悬浮球
     */
    boolean useAccessibilityWindow = LiteAccessibilityService.isAccessibilityServiceRunning()
            && AccessibilityUtil.isAccessibilityWindowSupported()
            // 开关打开
            && EasyTouchSettings.isCoverAll();

    FloatingBallManager() {
    }

    /**
     * 设定布局参数
     * @param makeWay 是否顶起来
     * @param reset   是否需要更新布局
     */
    private void applySoftInputMode(boolean makeWay, boolean reset) {
        if (makeWay) {
            // Both branches keep the window not focusable and watching outside touches; only the
            // make-way branch adds FLAG_ALT_FOCUSABLE_IM and ADJUST_RESIZE.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            layoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
        } else {
            layoutParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            layoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED;
        }
        // createRocker passes reset as false because the view is not added yet. Updating a view
        // that is not attached would only fail inside updateViewLayout.
        if (attached && reset) {
            updateViewLayout(rockerView, layoutParams);
        }
    }

    private boolean addRockerView(View v, WindowManager.LayoutParams params) {
        // The window type is fixed when the view is added, so a change of useAccessibilityWindow
        // needs a re-add, which setUseAccessibilityWindow does.
        params.type = EdgeOverlayManager.getWindowType(useAccessibilityWindow);
        try {
            // A failure is returned, so show() leaves the view detached and a later show() tries
            // again.
            getWindowManager().addView(v, params);
            return true;
        } catch (Exception ignore) {
            return false;
        }
    }

    /**
     * Errors are swallowed, so a failed update leaves the window as it was.
     */
    private void updateViewLayout(View v, WindowManager.LayoutParams params) {
        try {
            getWindowManager().updateViewLayout(v, params);
        } catch (Exception ignore) {

        }
    }

    private void createRocker() {
        this.context = AppContext.getContext();

        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // Loads the position saved for the current orientation.
        layoutParams.x = BallConfig.getBallPosition().x;
        layoutParams.y = BallConfig.getBallPosition().y;

        boolean makeAwayKeyboard = SettingsCache.getBoolean("easy_touch_make_away_keyboard");
        // Passes false because only the params are set here; addRockerView applies them when it
        // adds the view.
        applySoftInputMode(makeAwayKeyboard, false);

        layoutParams.format = PixelFormat.TRANSLUCENT;
        // The view gets this same layoutParams object. Later changes here reach the window only
        // through updateViewLayout.
        rockerView = EasyTouchRockerView.create(context, layoutParams);
    }

    /**
     * 方向改变的处理
     */
    public void onConfigurationChanged(Configuration newConfig) {
        // Nothing to update while hidden; createRocker reads the position itself when the ball is
        // shown again.
        if (rockerView == null) {
            return;
        }

        // 悬浮窗位置重新设置
        layoutParams.x = BallConfig.getBallPosition().x;
        layoutParams.y = BallConfig.getBallPosition().y;

        // A zero size hides the ball without removing it, so attached stays true.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && EasyTouchSettings.isHideWhenLandscape(OperateInfo.CATEGORY_BALL)) {
            layoutParams.width = 0;
            layoutParams.height = 0;
        } else {
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }

        // rockerView can be non-null while attached is false after a failed add; the update then
        // fails quietly inside updateViewLayout.
        updateViewLayout(rockerView, layoutParams);
    }

    public void setMakeWayKeyboard(boolean isChecked) {
        // Passes true so the new flags reach the live window, but only while it is attached.
        applySoftInputMode(isChecked, true);
    }

    public void show() {
        // A disabled setting or a missing permission turns show() into a teardown.
        if (!SettingsCache.getBoolean("easy_touch_enable") ||
                AccessibilityUtil.isOverlayPermissionMissing()) {
            hide();
            // Also drops a view left over from a failed add, which hide() skips because attached
            // is false.
            this.rockerView = null;
            return;
        }
        if (this.attached) {
            return;
        }
        createRocker();
        // attached records whether addView succeeded; after a failure the next show() runs
        // createRocker again.
        attached = addRockerView(rockerView, layoutParams);
    }

    public void setUseAccessibilityWindow(boolean useAccessibilityWindow) {
        this.useAccessibilityWindow = useAccessibilityWindow;

        // 重建
        hide();
        // Rebuilding lets both the window type and the WindowManager follow the new flag; show()
        // still needs the enable flag and the permission.
        show();
    }

    public EasyTouchRockerView getRockerView() {
        return rockerView;
    }

    public void hide() {
        if (!attached) {
            return;
        }

        try {
            // Removal errors are ignored; the state below is reset either way so a later show()
            // adds a fresh view.
            getWindowManager().removeViewImmediate(this.rockerView);
        } catch (Exception ignore) {

        }
        this.rockerView = null;
        attached = false;
    }

    public void refreshBallSize() {
        // Nothing to resize while hidden; createRocker passes the same layoutParams to
        // EasyTouchRockerView.create when the ball is built again.
        if (!attached || rockerView == null) {
            return;
        }
        rockerView.setSizeRatio(BallConfig.getBallSizeRatio());
    }

    /**
     * 取可以使用的WindowManager
     *
     * @return 系统或无障碍服务的WindowManager
     */
    WindowManager getWindowManager() {
        AccessibilityService accessibilityService = LiteAccessibilityService.getInstance();
        // The accessibility context is used only when the flag is on, an instance exists and the
        // service reports running; otherwise the application context is used.
        boolean isAccessibilityViewSupported = useAccessibilityWindow && accessibilityService != null
                && LiteAccessibilityService.isAccessibilityServiceRunning();
        Context ctx = isAccessibilityViewSupported ? accessibilityService : AppContext.getContext();
        return (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
    }
}
