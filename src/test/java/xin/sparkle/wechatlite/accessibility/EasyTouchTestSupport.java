/*
 * Shared helpers for easy-touch tests. connect lists the app's service in secure settings and
 * creates it with Robolectric. cleanState wraps reset in a JUnit rule. reset unbinds any live
 * service, then empties SettingsCache's maps and EdgeOverlayManager's overlays through reflection
 * on private statics. tool, gesture and edgeWindow find a tool action, feed touches to a view and
 * find the edge window.
 */
package xin.sparkle.wechatlite.accessibility;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.Map;

import xin.sparkle.wechatlite.module.SettingsCache;
import xin.sparkle.wechatlite.module.easytouch.ball.FloatingBallManager;
import xin.sparkle.wechatlite.module.easytouch.edge.EdgeOverlayManager;
import xin.sparkle.wechatlite.module.easytouch.edge.gesture.EdgeGestureLayout;
import xin.sparkle.wechatlite.module.easytouch.model.OperateInfo;

/**
 * Easy-touch tests: connects the service as the system would, and clears the process-wide state
 * (settings cache, ball, edge windows, service) that outlives a Robolectric test.
 */
public final class EasyTouchTestSupport {

    /** Switches the service on in the system settings and connects it. */
    public static LiteAccessibilityService connect() {
        // The value is the flattened component name, so code that reads
        // ENABLED_ACCESSIBILITY_SERVICES sees the service as switched on.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "xin.sparkle.wechatlite/.accessibility.LiteAccessibilityService");
        LiteAccessibilityService service = Robolectric.setupService(LiteAccessibilityService.class);
        // setupService only creates the service, so onServiceConnected is called here as the
        // system would call it after binding.
        service.onServiceConnected();
        return service;
    }

    /** Clears that state before and after each test, and grants the overlay permission. */
    public static TestRule cleanState() {
        return new ExternalResource() {
            @Override
            protected void before() throws Exception {
                reset();
                // The overlay permission is granted after reset so the test can add overlay
                // windows.
                ShadowSettings.setCanDrawOverlays(true);
            }

            @Override
            protected void after() {
                try {
                    reset();
                } catch (Exception e) {
                    // after() cannot throw checked exceptions, so a reflection failure becomes an
                    // AssertionError that fails the test.
                    throw new AssertionError(e);
                }
            }
        };
    }

    private static void reset() throws Exception {
        // Unbinding first lets the service run its own teardown, which clears getInstance, before
        // the static state below is wiped.
        if (LiteAccessibilityService.getInstance() != null) {
            LiteAccessibilityService.getInstance().onUnbind(new Intent());
        }
        // The private static maps are reached by name. Renaming one in SettingsCache makes
        // getDeclaredField throw NoSuchFieldException here.
        for (String name : new String[]{"booleanValues", "stringValues", "intValues", "floatValues", "actionInfos"}) {
            ((Map<?, ?>) field(SettingsCache.class, name).get(null)).clear();
        }
        FloatingBallManager.getInstance().setUseAccessibilityWindow(false);
        ((SparseArray<?>) field(EdgeOverlayManager.class, "overlays").get(null)).clear();
        field(EdgeOverlayManager.class, "accessibilityMode").set(null, false);
    }

    /** An in-app tool action, as the chooser lists it. */
    public static OperateInfo.ActionInfo tool(int titleId) {
        // Matches the action whose int parameter equals titleId. When none matches, it throws an
        // AssertionError carrying the id.
        for (OperateInfo.ActionInfo info : OperateInfo.ActionInfo.getToolActionInfos()) {
            if (info.getIntParam() == titleId) {
                return info;
            }
        }
        throw new AssertionError(titleId);
    }

    /** A touch gesture through the given points, 50 ms apart, in the view's own coordinates. */
    public static void gesture(View view, float... xy) {
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            // Values go in x,y pairs: the first pair is DOWN, the last is UP and the rest are
            // MOVE. Example: gesture(v, 0,0, 10,0, 20,0) sends DOWN at 0 ms, MOVE at 50 and UP at
            // 100, since i steps by 2 and time is i * 25. A single pair sends only DOWN.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, down + i * 25L, action, xy[i], xy[i + 1], 0);
            // onTouchEvent is called directly, so dispatch and any OnTouchListener are bypassed.
            view.onTouchEvent(event);
            event.recycle();
        }
    }

    /** The edge window the app's window manager holds, if any. */
    public static EdgeGestureLayout edgeWindow() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        // Returns the first EdgeGestureLayout found, or null when no edge window is attached.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (view instanceof EdgeGestureLayout) {
                return (EdgeGestureLayout) view;
            }
        }
        return null;
    }

    private static Field field(Class<?> cls, String name) throws Exception {
        // getDeclaredField sees only fields declared on cls itself, not inherited ones.
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
