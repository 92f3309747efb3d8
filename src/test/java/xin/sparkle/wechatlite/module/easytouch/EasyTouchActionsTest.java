/*
 * Binds actions to easy-touch slots through SettingsCache and runs them with EasyTouchActions
 * against an accessibility service that EasyTouchTestSupport connects. Global keys become global
 * actions recorded by the service shadow, apps and tools start activities, and an unknown package
 * shows a toast. With click-through on, an empty slot passes a tap to the window below by making
 * the overlay untouchable until the dispatched gesture completes.
 */
package xin.sparkle.wechatlite.module.easytouch;

import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_BACK;
import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_LOCK_SCREEN;
import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_RECENTS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAccessibilityService;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import xin.sparkle.wechatlite.R;
import xin.sparkle.wechatlite.accessibility.EasyTouchTestSupport;
import xin.sparkle.wechatlite.accessibility.LiteAccessibilityService;
import xin.sparkle.wechatlite.module.SettingsCache;
import xin.sparkle.wechatlite.module.attention.AttentionActivity;
import xin.sparkle.wechatlite.module.easytouch.model.OperateInfo;

@RunWith(RobolectricTestRunner.class)
public class EasyTouchActionsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * By the asserts below, index 0 is back, 3 is double recents and 4 is lock screen.
     */
    private final List<OperateInfo.ActionInfo> keys = OperateInfo.ActionInfo.getGlobalKeyActionInfos();
    private LiteAccessibilityService service;

    @Rule
    public final TestRule cleanState = EasyTouchTestSupport.cleanState();

    @Before
    public void setUp() {
        // Each test gets a connected service whose shadow records global actions and gestures.
        service = EasyTouchTestSupport.connect();
    }

    /**
     * Binds the action to slot (2, 1), runs it and idles the main looper so posted work runs. It
     * returns the component of any activity started, or null.
     */
    private ComponentName run(OperateInfo.ActionInfo action) {
        SettingsCache.setActionInfo(2, 1, action);
        EasyTouchActions.performAction(2, 1);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        return started == null ? null : started.getComponent();
    }

    @Test
    public void keysAppsToolsAndLockScreenRunAsBound() {
        run(keys.get(0));
        run(keys.get(4));
        // Both actions reached the service, in order.
        assertEquals(Arrays.asList(GLOBAL_ACTION_BACK, GLOBAL_ACTION_LOCK_SCREEN), shadowOf(service).getGlobalActionsPerformed());

        // Registers a launchable activity for the package, since launching an app needs a main
        // launcher activity.
        ComponentName main = new ComponentName("com.example.app", "com.example.app.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        assertEquals(main, run(OperateInfo.ActionInfo.createApp(2, "app", "com.example.app")));
        // A package with no launcher activity starts nothing and names the package in a toast.
        run(OperateInfo.ActionInfo.createApp(2, "none", "com.example.none"));
        assertEquals("应用不存在:com.example.none", ShadowToast.getTextOfLatestToast());

        // A tool action opens its activity, here the attention screen.
        assertEquals(AttentionActivity.class.getName(), run(EasyTouchTestSupport.tool(R.string.title_tool_attention)).getClassName());
    }

    @Test
    public void anEmptyTapSlotClicksThroughTheWindowAndRestoresItsFlags() {
        // Click-through is enabled, so an empty slot passes the tap on.
        SettingsCache.setInt("easy_touch_click_penetrate_mask", -1);
        SettingsCache.setActionInfo(2, 5, OperateInfo.ActionInfo.EMPTY);
        SettingsCache.setActionInfo(2, 6, keys.get(0));
        View window = new View(app);
        // An overlay window whose params performOrPenetrate changes.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, 0);
        app.getSystemService(WindowManager.class).addView(window, lp);
        // Flags before the tap, kept to check they are restored.
        int flags = lp.flags;

        EasyTouchActions.performOrPenetrate(2, 5, window, lp, 10, 20);
        // While the tap is passed on, the overlay ignores touches.
        assertTrue((lp.flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);
        ShadowAccessibilityService.GestureDispatch tap = shadowOf(service).getGesturesDispatched().get(0);
        // Completing the gesture runs the callback that puts back the saved flags.
        tap.callback().onCompleted(tap.description());
        assertEquals(flags, lp.flags);

        // a bound slot runs its action instead
        EasyTouchActions.performOrPenetrate(2, 6, window, lp, 10, 20);
        // A bound slot sends no new gesture.
        assertEquals(1, shadowOf(service).getGesturesDispatched().size());
        assertEquals(Arrays.asList(GLOBAL_ACTION_BACK), shadowOf(service).getGlobalActionsPerformed());
    }

    @Test
    public void doubleRecentsPressesRecentsTwice() throws InterruptedException {
        run(keys.get(3));
        // The second recents press comes later, and 600 ms gives it time to land.
        Thread.sleep(600);
        assertEquals(Arrays.asList(GLOBAL_ACTION_RECENTS, GLOBAL_ACTION_RECENTS), shadowOf(service).getGlobalActionsPerformed());
    }
}
