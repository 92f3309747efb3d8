/*
 * Robolectric tests that start a workbench activity, take the root layout of its content view,
 * feed it one input (a touch or typed text) and check the text shown afterwards. The ruler and
 * protractor tests dispatch a single down event at a computed point. The text test also reads the
 * system clipboard after clicking the copy view.
 */
package xin.sparkle.wechatlite.module.workbench.ruler;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import xin.sparkle.wechatlite.module.workbench.text.FunnyTextActivity;

/** Job 8: the ruler, the protractor and the text tool show their result for an input. */
@RunWith(RobolectricTestRunner.class)
public class MeasureToolsTest {

    /**
     * Runs any pending main-looper work first, so that layout and posted updates are done before
     * the views are read. It then returns the activity's root layout, whose children the tests
     * address by index.
     */
    private static ViewGroup root(Activity activity) {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static void touch(View view, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    @Test
    public void rulerMeasuresAtTheDisplaysRealDensity() {
        ViewGroup root = root(Robolectric.setupActivity(RulerActivity.class));
        // A millimetre is ydpi / 25.4 pixels, so a touch at 35 × pxPerMm on the y axis should read
        // back as 35.0 mm, which is also 3.50 cm.
        float pxPerMm = root.getResources().getDisplayMetrics().ydpi / 25.4f;
        touch(root.getChildAt(1), 10, 35 * pxPerMm);
        assertEquals("35.0 毫米 = 3.50 厘米", ((TextView) root.getChildAt(0)).getText().toString());
    }

    @Test
    public void protractorShowsTheArmsAngle() {
        ViewGroup root = root(Robolectric.setupActivity(CycleRulerActivity.class));
        TextView result = (TextView) root.getChildAt(0);
        View protractor = root.getChildAt(1);
        float cx = protractor.getWidth() / 2f, cy = protractor.getHeight() / 2f;
        assertEquals("角度：0°", result.getText().toString());
        // A point 50 px straight above the centre is expected to read as 90°.
        touch(protractor, cx, cy - 50);
        assertEquals("角度：90°", result.getText().toString());
    }

    @Test
    public void funnyTextReversesTheInputAndCopiesIt() {
        FunnyTextActivity activity = Robolectric.setupActivity(FunnyTextActivity.class);
        ViewGroup root = root(activity);
        ((EditText) root.getChildAt(0)).setText("你好abc");
        assertEquals("cba好你", ((TextView) root.getChildAt(1)).getText().toString());
        root.getChildAt(2).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("cba好你", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
