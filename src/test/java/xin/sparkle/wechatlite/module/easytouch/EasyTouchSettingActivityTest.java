/*
 * Drives the cover-all and click-through switches on EasyTouchSettingActivity. With the
 * accessibility service connected, each click stores its mask in SettingsCache and moves the shown
 * floating ball and edge overlay to accessibility-overlay windows. Without the service, each click
 * leaves the switch off, stores nothing and opens ConfirmAccessibilityServiceActivity.
 */
package xin.sparkle.wechatlite.module.easytouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.WindowManager;

import androidx.appcompat.widget.SwitchCompat;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import xin.sparkle.wechatlite.R;
import xin.sparkle.wechatlite.accessibility.EasyTouchTestSupport;
import xin.sparkle.wechatlite.common.activity.ConfirmAccessibilityServiceActivity;
import xin.sparkle.wechatlite.module.SettingsCache;
import xin.sparkle.wechatlite.module.easytouch.ball.FloatingBallManager;
import xin.sparkle.wechatlite.module.easytouch.edge.EdgeOverlayManager;

@RunWith(RobolectricTestRunner.class)
public class EasyTouchSettingActivityTest {

    @Rule
    public final TestRule cleanState = EasyTouchTestSupport.cleanState();

    /**
     * Reads the window type from a view's window layout params.
     */
    private static int type(android.view.View window) {
        return ((WindowManager.LayoutParams) window.getLayoutParams()).type;
    }

    @Test
    public void coverAllAndClickThroughStoreTheirMasksAndMoveTheWindows() {
        // The switches take effect only with the service connected, and the second test covers the
        // case without it.
        EasyTouchTestSupport.connect();
        SettingsCache.setBoolean("easy_touch_enable", true);
        // Both windows must be showing so the switches have windows to move.
        FloatingBallManager.getInstance().show();
        EdgeOverlayManager.showOverlay(2);
        EasyTouchSettingActivity activity = Robolectric.setupActivity(EasyTouchSettingActivity.class);

        activity.findViewById(R.id.cover_all).performClick();
        activity.findViewById(R.id.click_penetrate).performClick();
        // Idles so the window changes posted by the clicks run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-1, SettingsCache.getInt("easy_touch_cover_all_mask", 0));
        assertEquals(-1, SettingsCache.getInt("easy_touch_click_penetrate_mask", 0));
        // The ball now sits in an accessibility overlay window.
        assertEquals(WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY, type(FloatingBallManager.getInstance().getRockerView()));
        assertEquals(WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY, type(EasyTouchTestSupport.edgeWindow()));
    }

    @Test
    public void withTheServiceOffTheyOpenTheConfirmScreenInstead() {
        EasyTouchSettingActivity activity = Robolectric.setupActivity(EasyTouchSettingActivity.class);
        // Both switches act the same when there is no service.
        for (int id : new int[]{R.id.cover_all, R.id.click_penetrate}) {
            SwitchCompat toggle = activity.findViewById(id);
            toggle.performClick();
            // The click is undone, leaving the switch off.
            assertFalse(toggle.isChecked());
            assertEquals(ConfirmAccessibilityServiceActivity.class.getName(),
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        }
        // Neither setting changed.
        assertFalse(EasyTouchSettings.isCoverAll());
        assertEquals(0, SettingsCache.getInt("easy_touch_click_penetrate_mask", 0));
    }
}
