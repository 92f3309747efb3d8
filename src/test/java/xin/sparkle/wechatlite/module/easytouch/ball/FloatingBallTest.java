/*
 * Exercises the floating ball from start-up through EasyTouchInit to pulls and taps on the ball
 * that run stored actions. It also covers the cases in which the manager refuses to create the
 * ball or removes it. setUp stores a sensitivity and two category 1 actions before every test: a
 * pull action that opens the attention screen and a tap action that launches a package which is
 * not present. Gestures are sent through the shared gesture helper as point sequences that start
 * at the ball's centre.
 */
package xin.sparkle.wechatlite.module.easytouch.ball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static xin.sparkle.wechatlite.accessibility.EasyTouchTestSupport.gesture;
import static xin.sparkle.wechatlite.accessibility.EasyTouchTestSupport.tool;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import xin.sparkle.wechatlite.R;
import xin.sparkle.wechatlite.accessibility.EasyTouchTestSupport;
import xin.sparkle.wechatlite.init.tasks.EasyTouchInit;
import xin.sparkle.wechatlite.module.SettingsCache;
import xin.sparkle.wechatlite.module.attention.AttentionActivity;
import xin.sparkle.wechatlite.module.easytouch.ball.view.EasyTouchRockerView;
import xin.sparkle.wechatlite.module.easytouch.model.OperateInfo;

@RunWith(RobolectricTestRunner.class)
public class FloatingBallTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Rule
    public final TestRule cleanState = EasyTouchTestSupport.cleanState();

    @Before
    public void setUp() {
        // Sensitivity 150 is the base for these tests; the last test overrides it with 0.
        SettingsCache.setInt("easy_touch_operating_sensitivity", 150);
        // Operate type 1 runs the attention tool. Type 5 launches com.example.none, which is
        // absent, so running it ends in a toast.
        SettingsCache.setActionInfo(1, 1, tool(R.string.title_tool_attention));
        SettingsCache.setActionInfo(1, 5, OperateInfo.ActionInfo.createApp(2, "x", "com.example.none"));
    }

    @Test
    public void initShowsTheBallWhosePullAndTapRunTheirActionsAndHideRemovesIt() {
        SettingsCache.setBoolean("easy_touch_enable", true);
        // With the switch on, asyncInit shows the ball; draining the looper lets any posted show
        // work finish.
        new EasyTouchInit().asyncInit(app);
        shadowOf(Looper.getMainLooper()).idle();
        EasyTouchRockerView ball = FloatingBallManager.getInstance().getRockerView();
        assertTrue(ball.isAttachedToWindow());
        // Half the width is used for both x and y of the starting point.
        float c = ball.getWidth() / 2f;

        // Pulls from the centre 200 pixels to the left in two steps, which with type 1 stored
        // starts AttentionActivity.
        gesture(ball, c, c, c - 100, c, c - 200, c);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AttentionActivity.class.getName(), started.getComponent().getClassName());

        // Advances the main looper a second so delayed work from the pull has run before the next
        // gesture begins.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A down and up at the centre with no movement is a tap, which runs the type 5 app launch.
        // Another second of looper time lets the failure toast naming the package appear.
        gesture(ball, c, c, c, c);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("应用不存在:com.example.none", ShadowToast.getTextOfLatestToast());

        // hide detaches the view and clears the manager's reference, so getRockerView then returns
        // null.
        FloatingBallManager.getInstance().hide();
        assertFalse(ball.isAttachedToWindow());
        assertNull(FloatingBallManager.getInstance().getRockerView());
    }

    @Test
    public void noBallWithoutTheSwitchOrThePermission() {
        SettingsCache.setBoolean("easy_touch_enable", false);
        // With the switch off, show creates no ball.
        FloatingBallManager.getInstance().show();
        assertNull(FloatingBallManager.getInstance().getRockerView());

        SettingsCache.setBoolean("easy_touch_enable", true);
        // With the switch on but overlay permission denied through ShadowSettings, show still
        // creates no ball.
        ShadowSettings.setCanDrawOverlays(false);
        FloatingBallManager.getInstance().show();
        assertNull(FloatingBallManager.getInstance().getRockerView());
    }

    @Test
    public void showAfterTheSwitchWentOffRemovesTheBall() {
        SettingsCache.setBoolean("easy_touch_enable", true);
        FloatingBallManager.getInstance().show();
        shadowOf(Looper.getMainLooper()).idle();
        EasyTouchRockerView ball = FloatingBallManager.getInstance().getRockerView();
        SettingsCache.setBoolean("easy_touch_enable", false);
        // A second show call after the switch turns off detaches the ball that the first call
        // attached.
        FloatingBallManager.getInstance().show();
        assertFalse(ball.isAttachedToWindow());
    }

    @Test
    public void pullsShortOfTheRadiusOrOfTheSensitivityAwayFromTheEdgeRunNothing() {
        SettingsCache.setBoolean("easy_touch_enable", true);
        // Sensitivity 0, with the attention tool stored at operate type 3, which the rightward
        // pulls below reach.
        SettingsCache.setInt("easy_touch_operating_sensitivity", 0);
        SettingsCache.setActionInfo(1, 3, tool(R.string.title_tool_attention));
        FloatingBallManager.getInstance().show();
        shadowOf(Looper.getMainLooper()).idle();
        EasyTouchRockerView ball = FloatingBallManager.getInstance().getRockerView();
        float c = ball.getWidth() / 2f;

        // A pull of 0.8 half-widths stays inside the radius and runs nothing.
        gesture(ball, c, c, c + c * 0.8f, c);
        // sensitivity 0 counts pulls up to 7 radii as short while the finger stays off the screen edge
        gesture(ball, c, c, c + 3 * c, c);
        // Neither of the two short pulls started an activity.
        assertNull(shadowOf(app).getNextStartedActivity());
        // At 7.5 half-widths the pull is past the short limit, so the type 3 action starts
        // AttentionActivity.
        gesture(ball, c, c, c + 7.5f * c, c);
        assertEquals(AttentionActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
