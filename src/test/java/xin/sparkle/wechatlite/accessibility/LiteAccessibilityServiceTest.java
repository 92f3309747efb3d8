/*
 * Tests LiteAccessibilityService's static calls over its connection lifetime, and how it moves the
 * floating ball's window. EasyTouchTestSupport connects the service and resets process-wide state
 * around each test. The first test follows global actions, tap gestures and event forwarding while
 * connected, then the same static calls after unbind. The second test follows the ball's window
 * type as the service connects and unbinds with cover-all on.
 */
package xin.sparkle.wechatlite.accessibility;

import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_BACK;
import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_HOME;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAccessibilityService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import xin.sparkle.wechatlite.module.SettingsCache;
import xin.sparkle.wechatlite.module.easytouch.EasyTouchSettings;
import xin.sparkle.wechatlite.module.easytouch.ball.FloatingBallManager;

@RunWith(RobolectricTestRunner.class)
public class LiteAccessibilityServiceTest {

    /**
     * Runs reset before and after each test so a service or ball from one test does not reach the
     * next.
     */
    @Rule
    public final TestRule cleanState = EasyTouchTestSupport.cleanState();

    @Test
    public void connectedServiceActsTapsAndPassesEventsUntilUnbound() {
        LiteAccessibilityService service = EasyTouchTestSupport.connect();
        assertSame(service, LiteAccessibilityService.getInstance());
        assertTrue(LiteAccessibilityService.isAccessibilityServiceRunning());

        // The static call reaches the connected instance; the shadow records the action.
        LiteAccessibilityService.doGlobalAction(GLOBAL_ACTION_BACK);
        assertEquals(Collections.singletonList(GLOBAL_ACTION_BACK), shadowOf(service).getGlobalActionsPerformed());

        // A one-element array lets the lambdas count their runs.
        int[] done = {0};
        LiteAccessibilityService.doClickAction(10, 20, () -> done[0]++);
        // The tap goes out as a dispatched gesture. The Runnable waits for the gesture callback,
        // so the count is still 0.
        ShadowAccessibilityService.GestureDispatch tap = shadowOf(service).getGesturesDispatched().get(0);
        assertEquals(0, done[0]);
        // a cancelled tap still runs the Runnable
        tap.callback().onCancelled(tap.description());
        assertEquals(1, done[0]);

        List<AccessibilityEvent> seen = new ArrayList<>();
        // The registered handler receives the service and the event; this one only collects the
        // events.
        AccessibilityRegistry.getInstance().register((s, e) -> seen.add(e));
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        service.onAccessibilityEvent(event);
        assertEquals(Collections.singletonList(event), seen);

        service.onUnbind(new Intent());
        assertNull(LiteAccessibilityService.getInstance());
        assertFalse(LiteAccessibilityService.isAccessibilityServiceRunning());
        // With no service connected, the Runnable runs at once, taking the count from 1 to 2.
        LiteAccessibilityService.doClickAction(10, 20, () -> done[0]++);
        assertEquals(2, done[0]);
        LiteAccessibilityService.doGlobalAction(GLOBAL_ACTION_HOME);
        // Without a service the global action is dropped, so the old service's shadow still holds
        // only BACK.
        assertEquals(1, shadowOf(service).getGlobalActionsPerformed().size());
    }

    @Test
    public void connectMovesTheBallIntoTheServiceWindowWhenCoverAllAndBackOnUnbind() {
        // Easy touch and cover-all are on, and the ball starts in an ordinary application overlay
        // window.
        SettingsCache.setBoolean("easy_touch_enable", true);
        EasyTouchSettings.setCoverAll(true);
        FloatingBallManager.getInstance().show();
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, ballType());

        LiteAccessibilityService service = EasyTouchTestSupport.connect();
        // On connect, the ball is re-added as an accessibility overlay.
        assertEquals(WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY, ballType());

        service.onUnbind(new Intent());
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, ballType());
        // Idling runs any posted work before the rocker view is checked to be attached again.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(FloatingBallManager.getInstance().getRockerView().isAttachedToWindow());
    }

    /**
     * The window type comes from the rocker view's current layout params.
     */
    private static int ballType() {
        return ((WindowManager.LayoutParams) FloatingBallManager.getInstance().getRockerView().getLayoutParams()).type;
    }
}
