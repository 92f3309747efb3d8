/*
 * Drives the ball settings screen inside a bare activity and checks that each control writes its
 * setting and that the live floating ball reacts at once. The show switch is clicked first so that
 * the ball exists. Later steps reuse that same ball view and the settings left by earlier clicks,
 * so the order of steps matters.
 */
package xin.sparkle.wechatlite.module.easytouch.ball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import xin.sparkle.wechatlite.R;
import xin.sparkle.wechatlite.accessibility.EasyTouchTestSupport;
import xin.sparkle.wechatlite.module.SettingsCache;
import xin.sparkle.wechatlite.module.easytouch.EasyTouchSettings;
import xin.sparkle.wechatlite.module.easytouch.ball.view.EasyTouchRockerView;
import xin.sparkle.wechatlite.module.easytouch.chosen.EasyTouchActionChosenActivity;
import xin.sparkle.wechatlite.module.easytouch.model.OperateInfo;

@RunWith(RobolectricTestRunner.class)
public class BallSettingsFragmentTest {

    @Rule
    public final TestRule cleanState = EasyTouchTestSupport.cleanState();

    @Test
    public void switchesAndBarsStoreTheirSettingsAndTheBallFollows() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow makes the fragment's views exist before the next lines search
        // android.R.id.content for its controls.
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new BallSettingsFragment()).commitNow();
        View root = activity.findViewById(android.R.id.content);

        root.findViewById(R.id.show_floating_ball).performClick();
        // The looper is drained so any posted show work runs before the ball is looked up through
        // the manager.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SettingsCache.getBoolean("easy_touch_enable"));
        EasyTouchRockerView ball = FloatingBallManager.getInstance().getRockerView();
        assertTrue(ball.isAttachedToWindow());

        ((SeekBar) root.findViewById(R.id.easy_touch_ball_size_ratio)).setProgress(150);
        // Progress 150 gives a ratio of 1.5, and the ball's maximum pull radius scales as ratio
        // times 28, here 42.
        assertEquals(1.5f, BallConfig.getBallSizeRatio(), 0f);
        assertEquals(1.5f * 28, ball.getRockerMoveMaxRadius(), 0.01f);

        SeekBar sleeping = root.findViewById(R.id.sleeping_alpha_seek_bar);
        // The stored listener is called directly with fromUser true. Progress 102 is stored as is,
        // and the ball's alpha becomes 0.4 without any further looper work.
        shadowOf(sleeping).getOnSeekBarChangeListener().onProgressChanged(sleeping, 102, true);
        assertEquals(102, SettingsCache.getInt("easy_touch_sleeping_alpha", 30));
        assertEquals(0.4f, ball.getAlpha(), 0.001f);

        // After the click, category 1 reports hide-when-landscape as on.
        root.findViewById(R.id.hide_when_landscape).performClick();
        assertTrue(EasyTouchSettings.isHideWhenLandscape(1));
        // Copies the activity configuration, changes only the orientation and dispatches it to the
        // ball itself. The expected width of 0 shows the ball collapsed in landscape.
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        ball.dispatchConfigurationChanged(landscape);
        assertEquals(0, ball.getLayoutParams().width);

        ((ViewGroup) root.findViewById(R.id.operate_settings)).getChildAt(0).performClick();
        // Clicking the first operation row starts the chooser for a result. The intent carries the
        // row's OperateInfo serialized under the class's simple name, here category 1 and operate
        // type 1.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(EasyTouchActionChosenActivity.class.getName(), chooser.getComponent().getClassName());
        OperateInfo row = (OperateInfo) chooser.getSerializableExtra(OperateInfo.class.getSimpleName());
        assertEquals(1, row.getCategory());
        assertEquals(1, row.getOperateType());
    }
}
