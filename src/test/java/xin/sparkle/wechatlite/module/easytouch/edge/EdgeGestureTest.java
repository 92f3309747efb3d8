/*
 * Checks the edge gesture windows. A settings section switched on shows an overlay window sized by
 * its bars, start-up shows windows for enabled sections, and a window comes back after an
 * accessibility mode switch. The gesture layout must report long presses and sort slides by their
 * distance. setUp maps category 2, operate type 3 to the attention tool. swipeRight drives the
 * overlay window with a three-point horizontal gesture at y 300 and reports which activity, if
 * any, was started.
 */
package xin.sparkle.wechatlite.module.easytouch.edge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.SeekBar;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import xin.sparkle.wechatlite.R;
import xin.sparkle.wechatlite.accessibility.EasyTouchTestSupport;
import xin.sparkle.wechatlite.init.tasks.EasyTouchInit;
import xin.sparkle.wechatlite.module.SettingsCache;
import xin.sparkle.wechatlite.module.attention.AttentionActivity;
import xin.sparkle.wechatlite.module.easytouch.EasyTouchSettings;
import xin.sparkle.wechatlite.module.easytouch.edge.gesture.EdgeGestureLayout;
import xin.sparkle.wechatlite.module.easytouch.model.OperateInfo;

@RunWith(RobolectricTestRunner.class)
public class EdgeGestureTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Rule
    public final TestRule cleanState = EasyTouchTestSupport.cleanState();

    @Before
    public void setUp() {
        // Operate type 3 of category 2 is the action the rightward swipes below reach.
        SettingsCache.setActionInfo(2, 3, EasyTouchTestSupport.tool(R.string.title_tool_attention));
    }

    private String swipeRight(float from, float to) throws InterruptedException {
        // the layout ignores a release within the double-tap time (wall clock) of the previous one
        Thread.sleep(ViewConfiguration.getDoubleTapTimeout() + 50);
        // Also advances the looper a second so delayed work from the last gesture has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Down at from, then the midpoint, then up at to; for 5 to 105 the points are 5, 55 and
        // 105.
        EasyTouchTestSupport.gesture(EasyTouchTestSupport.edgeWindow(), from, 300, (from + to) / 2, 300, to, 300);
        android.content.Intent started = shadowOf(app).getNextStartedActivity();
        // Null when the swipe started nothing.
        return started == null ? null : started.getComponent().getClassName();
    }

    @Test
    public void switchingASectionOnShowsItsWindowSizedByTheBarsAndASwipeRunsItsAction() throws Exception {
        EdgeShellActivity activity = Robolectric.buildActivity(EdgeShellActivity.class,
                EdgeShellActivity.createIntent(app, 2)).setup().get();
        EdgeSettingsFragment section = (EdgeSettingsFragment) activity.getSupportFragmentManager().getFragments().get(0);
        assertEquals(2, section.getCategory());
        View root = section.getView();

        root.findViewById(R.id.show_floating_edge).performClick();
        // Draining the looper lets the overlay window be added before it is looked up below.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(EasyTouchSettings.isSwitchEnabled(2));
        SeekBar width = root.findViewById(R.id.width_seek_bar);
        SeekBar height = root.findViewById(R.id.height_seek_bar);
        // Listeners are called directly with fromUser true. Width 20 and height 200 go straight
        // into the window's layout params, and the stored ratio is progress over the bar's max.
        shadowOf(width).getOnSeekBarChangeListener().onProgressChanged(width, 20, true);
        shadowOf(height).getOnSeekBarChangeListener().onProgressChanged(height, 200, true);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) EasyTouchTestSupport.edgeWindow().getLayoutParams();
        assertEquals(20, params.width);
        assertEquals(200, params.height);
        assertEquals(20f / width.getMax(), EasyTouchSettings.getRatio(2)[0], 0.001f);

        // A 100 pixel swipe from x 5 runs the category 2, type 3 action.
        assertEquals(AttentionActivity.class.getName(), swipeRight(5, 105));
    }

    @Test
    public void startUpShowsTheWindowOfASectionOtherThanASidesFirst() {
        // Only section 32 is enabled, so the window found after asyncInit belongs to it.
        EasyTouchSettings.setSwitchEnabled(32, true);
        new EasyTouchInit().asyncInit(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(EasyTouchTestSupport.edgeWindow());
    }

    @Test
    public void aWindowTakenDownByAModeSwitchWithoutTheServiceComesBackOnShow() {
        EdgeOverlayManager.showOverlay(2);
        // Turning accessibility mode on removes the window shown for section 2; the next
        // showOverlay adds it again.
        EdgeOverlayManager.setAccessibilityMode(true);
        assertNull(EasyTouchTestSupport.edgeWindow());
        EdgeOverlayManager.showOverlay(2);
        assertNotNull(EasyTouchTestSupport.edgeWindow());
    }

    @Test
    public void aLongPressReleasedInPlaceReportsOnlyTheLongPress() {
        // The layout is built without any window, and only the types passed to its listener are
        // checked.
        EdgeGestureLayout layout = new EdgeGestureLayout(app);
        List<Integer> types = new ArrayList<>();
        layout.setEventListener((type, longSlide, x0, y0, x1, y1) -> types.add(type));
        long t = SystemClock.uptimeMillis();
        layout.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 300, 0));
        // A second of looper time between down and up at the same point lets the long press fire;
        // the up then adds no further type.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        layout.onTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 5, 300, 0));
        assertEquals(Collections.singletonList(OperateInfo.TYPE_LONG_PRESS), types);
    }

    @Test
    public void slidesUnderTheMinimumAreDroppedAndLongOnesRunTheLongSlideAction() throws Exception {
        // The long-slide action is stored at type 1003, and type 3 takes whatever type 7 holds, so
        // an ordinary rightward slide no longer reaches the attention tool.
        SettingsCache.setActionInfo(2, 1003, EasyTouchTestSupport.tool(R.string.title_tool_attention));
        SettingsCache.setActionInfo(2, 3, SettingsCache.getActionInfo(2, 7));
        // With a minimum of 50 and a long distance of 150, a 40 pixel slide is dropped and a 100
        // pixel slide runs type 3, which starts nothing. A 200 pixel slide runs the long-slide
        // action.
        EasyTouchSettings.setSlideMinValidDistance(50);
        EasyTouchSettings.setSlideLongDistance(150);
        EdgeOverlayManager.showOverlay(2);
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(swipeRight(5, 45));
        assertNull(swipeRight(5, 105));
        assertEquals(AttentionActivity.class.getName(), swipeRight(5, 205));
    }
}
