/*
 * Routes every accessibility event to AccessibilityRegistry, which passes it on to its handlers.
 * Static helpers let other code press global keys or tap a screen point through whatever service
 * instance is current. When the service connects, the floating ball and the edge overlay switch to
 * accessibility windows if the cover-all setting is on. On unbind they are switched back before
 * the service goes away. Both static helpers read the instance on every call, so they do nothing,
 * or just run the done callback, when no service is running.
 */
package xin.sparkle.wechatlite.accessibility;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.GestureDescription;
import android.content.Intent;
import android.graphics.Path;
import android.os.Build;
import android.view.accessibility.AccessibilityEvent;

import xin.sparkle.brightness.library.service.BrightnessAccessibilityService;
import xin.sparkle.wechatlite.module.easytouch.EasyTouchSettings;
import xin.sparkle.wechatlite.module.easytouch.ball.FloatingBallManager;
import xin.sparkle.wechatlite.module.easytouch.edge.EdgeOverlayManager;

/**
 * 应用唯一的无障碍服务：把事件交给 AccessibilityRegistry 里的处理者，提供全局按键和点击，
 * 连上和断开时把悬浮球和边缘窗口移到（或移出）无障碍窗口。
 */
public class LiteAccessibilityService extends BrightnessAccessibilityService {

    /**
     * Returns the static instance field inherited from BrightnessAccessibilityService; both
     * helpers below treat null as no connected service.
     */
    public static AccessibilityService getInstance() {
        return instance;
    }

    /**
     * 没有服务时什么也不做
     */
    public static void doGlobalAction(int action) {
        AccessibilityService service = getInstance();
        if (service != null) {
            service.performGlobalAction(action);
        }
    }

    /**
     * 在 (x, y) 点一下。done 在点击结束、取消、发不出去以及没有服务时都会运行。
     */
    public static void doClickAction(float x, float y, Runnable done) {
        AccessibilityService service = getInstance();
        // Gesture dispatch needs API 24 (N). On older systems, or with no service, the tap is
        // skipped but done still runs, so a caller waiting on it always continues.
        if (service == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            done.run();
            return;
        }
        Path path = new Path();
        path.moveTo(x, y);
        // A single-point path held for 50 ms from time 0 makes a tap rather than a swipe.
        GestureDescription gesture = new GestureDescription.Builder()
                .addStroke(new GestureDescription.StrokeDescription(path, 0, 50)).build();
        boolean sent = service.dispatchGesture(gesture, new GestureResultCallback() {
            @Override
            public void onCompleted(GestureDescription gestureDescription) {
                done.run();
            }

            @Override
            public void onCancelled(GestureDescription gestureDescription) {
                done.run();
            }
        }, null);
        // dispatchGesture returns false when the gesture was not accepted; then neither callback
        // fires, so done is run here instead.
        if (!sent) {
            done.run();
        }
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        // The windows move into accessibility windows only when cover-all is on; otherwise they
        // stay app windows.
        moveWindows(EasyTouchSettings.isCoverAll());
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // 窗口随服务一起消失，先用服务的 WindowManager 把它们移回应用窗口
        moveWindows(false);
        return super.onUnbind(intent);
    }

    /**
     * Applies one mode to both overlay managers together, so the ball and the edge strip always
     * use the same window kind.
     */
    private static void moveWindows(boolean useAccessibilityWindow) {
        FloatingBallManager.getInstance().setUseAccessibilityWindow(useAccessibilityWindow);
        EdgeOverlayManager.setAccessibilityMode(useAccessibilityWindow);
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // Passes this service along so handlers can read the active window, perform actions and
        // use it as a Context.
        AccessibilityRegistry.getInstance().dispatch(this, event);
    }

    @Override
    public void onInterrupt() {
    }
}
