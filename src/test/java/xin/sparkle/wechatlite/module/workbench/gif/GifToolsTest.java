package xin.sparkle.wechatlite.module.workbench.gif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static xin.sparkle.wechatlite.module.workbench.gif.encoder.TestGifs.waitFor;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import xin.sparkle.wechatlite.R;
import xin.sparkle.wechatlite.module.workbench.gif.encoder.TestGifs;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GifToolsTest {

    /** A 3-frame GIF: red 80 ms, green 120 ms, blue 200 ms, every frame with the given disposal. */
    static File gif(int disposal) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "in_" + disposal + ".gif");
        return TestGifs.write(file, new int[]{0xFFFF0000, 0xFF00FF00, 0xFF0000FF}, new int[]{80, 120, 200}, disposal);
    }

    static <T extends Activity> T open(Class<T> type, String path) {
        return Robolectric.buildActivity(type, new Intent().putExtra("path", path)).setup().get();
    }

    /** Waits for the activity to start the next screen and returns its intent, checking its class. */
    static Intent started(Activity activity, Class<?> next) throws Exception {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(next.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private String reverse(int disposal) throws Exception {
        ReverseActivity activity = open(ReverseActivity.class, gif(disposal).getPath());
        String out = started(activity, GenSuccessShareActivity.class).getStringExtra("path");
        assertEquals(3, activity.progressBar.getProgress());
        assertEquals(3, activity.progressBar.getMax());
        assertEquals("3/3", activity.titleView.getText().toString());
        assertTrue(activity.isFinishing());
        GenSuccessShareActivity result = open(GenSuccessShareActivity.class, out);
        assertEquals(out, result.pathView.getText().toString());
        assertEquals("大小；" + GenSuccessShareActivity.formatSize(new File(out).length()), result.attrsView.getText().toString());
        return TestGifs.read(new File(out));
    }

    @Test
    public void reverseCopiesRawFramesWhenNoFrameKeepsItsDisposal() throws Exception {
        assertEquals("B200 G120 R80", reverse(2));
    }

    @Test
    public void reverseReencodesOnDiskOrInMemory() throws Exception {
        // frames that keep their disposal are decoded and encoded again; without memory info the
        // writer that works on disk is chosen, with plenty of memory the one that works in memory
        assertEquals("B G R", reverse(1).replaceAll("\\d", ""));
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 1L << 30;
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setMemoryInfo(memory);
        assertEquals("B G R", reverse(0).replaceAll("\\d", ""));
    }

    @Test
    public void resultSharesAndDeletesTheFile() throws Exception {
        File file = gif(2);
        GenSuccessShareActivity activity = open(GenSuccessShareActivity.class, file.getPath());
        shadowOf(activity).clickMenuItem(R.id.share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(uri.getPath().endsWith(file.getName()));
        assertTrue(file.exists());

        shadowOf(activity).clickMenuItem(R.id.delete);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(file.exists());
        assertTrue(activity.isFinishing());
    }
}
