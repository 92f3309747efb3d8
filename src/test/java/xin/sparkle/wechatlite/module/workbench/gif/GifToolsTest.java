/*
 * Tests the GIF tools end to end under Robolectric with native graphics. GIFs are written by
 * TestGifs, and each tool screen gets the file's location through the "path" extra. The tool does
 * its work off the main thread, and the test waits for it to start the next screen. A result comes
 * back as a GenSuccessShareActivity intent whose output file is decoded again into colour and
 * delay text such as "B200 G120 R80". The picker reads its rows from the Media provider registered
 * under the authority "media". Memory info set on the ActivityManager shadow decides which writer
 * reversing uses.
 */
package xin.sparkle.wechatlite.module.workbench.gif;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static xin.sparkle.wechatlite.module.workbench.gif.encoder.TestGifs.waitFor;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.GifReverser;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import org.robolectric.android.controller.ActivityController;
import java.util.concurrent.Executors;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import xin.sparkle.wechatlite.common.Reflector;
import xin.sparkle.wechatlite.common.activity.PictureGridActivity;
import xin.sparkle.wechatlite.init.tasks.GlideInit;
import xin.sparkle.wechatlite.storage.CacheFiles;

import xin.sparkle.wechatlite.R;
import xin.sparkle.wechatlite.module.workbench.gif.encoder.TestGifs;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GifToolsTest {

    /** A 3-frame GIF: red 80 ms, green 120 ms, blue 200 ms, every frame with the given disposal. */
    static File gif(int disposal) throws Exception {
        // The name depends only on the disposal: calls with the same disposal overwrite one file,
        // and different disposals never share a file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "in_" + disposal + ".gif");
        return TestGifs.write(file, new int[]{0xFFFF0000, 0xFF00FF00, 0xFF0000FF}, new int[]{80, 120, 200}, disposal);
    }

    static <T extends Activity> T open(Class<T> type, String path) {
        // setup() takes the activity through create, start and resume with the given path.
        return Robolectric.buildActivity(type, new Intent().putExtra("path", path)).setup().get();
    }

    /** Waits for the activity to start the next screen and returns its intent, checking its class. */
    static Intent started(Activity activity, Class<?> next) throws Exception {
        // The main looper is idled until a start is recorded. getNextStartedActivity then removes
        // it, so a later call sees only newer starts.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(next.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** MediaStore stand-in for the picker: serves the rows the test sets. */
    public static class Media extends ContentProvider {
        /**
         * Each test sets the rows before the provider is queried.
         */
        static Object[][] rows;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // query ignores the selection and sort and returns every row in the given order. The
            // cursor's columns follow the caller's projection, so each row's values must be in
            // that order.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : rows) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void homeOpensThePickerAndAChosenGifOpensTheTool() throws Exception {
        File gif = gif(2);
        File png = new File(gif.getParent(), "a.png");
        // The PNG holds a single byte, so its row points at a file that is not a real image.
        Files.write(png.toPath(), new byte[]{1});
        // name, data, size, width, height, mime type, date added, id
        Media.rows = new Object[][]{{"in.gif", gif.getPath(), 1, 8, 8, "image/gif", 2, 7}, {"a.png", png.getPath(), 1, 1, 1, "image/png", 1, 8}};
        Robolectric.setupContentProvider(Media.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        new GlideInit().init(RuntimeEnvironment.getApplication());
        Class<?>[] tools = {ReverseActivity.class, ExtractFrameActivity.class, AdjustSpeedActivity.class};
        GifHomeActivity home = Robolectric.setupActivity(GifHomeActivity.class);
        // The first child of the content frame holds the three tool buttons, in the same order as
        // tools.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < 3; i++) {
            buttons.getChildAt(i).performClick();
            Intent pick = started(home, PictureGridActivity.class);
            // Button i asks the picker for type i + 1.
            assertEquals(i + 1, pick.getIntExtra("type", 0));
            PictureGridActivity grid = Robolectric.buildActivity(PictureGridActivity.class, pick).setup().get();
            RecyclerView images = grid.findViewById(R.id.recycler_view);
            waitFor(() -> images.getChildCount() == 2);
            // Row 1 is the PNG, and choosing it leaves the picker open. Row 0 is the GIF, whose
            // tool gets a content URI built from id 7 rather than the file path.
            images.getChildAt(1).performClick();
            assertFalse(grid.isFinishing());
            images.getChildAt(0).performClick();
            assertEquals("content://media/external/images/media/7", started(grid, tools[i]).getStringExtra("path"));
            assertTrue(grid.isFinishing());
        }
        // By the end the home screen is finishing too.
        assertTrue(home.isFinishing());
    }

    private String reverse(int disposal) throws Exception {
        ReverseActivity activity = open(ReverseActivity.class, gif(disposal).getPath());
        String out = started(activity, GenSuccessShareActivity.class).getStringExtra("path");
        // There are three frames, so the bar and the title end at 3 of 3 once reversing is done.
        assertEquals(3, activity.progressBar.getProgress());
        assertEquals(3, activity.progressBar.getMax());
        assertEquals("3/3", activity.titleView.getText().toString());
        assertTrue(activity.isFinishing());
        GenSuccessShareActivity result = open(GenSuccessShareActivity.class, out);
        assertEquals(out, result.pathView.getText().toString());
        // The size text comes from the screen's own formatSize, so this checks the wiring and not
        // the formatting.
        assertEquals("大小；" + GenSuccessShareActivity.formatSize(new File(out).length()), result.attrsView.getText().toString());
        return TestGifs.read(new File(out));
    }

    @Test
    public void reverseCopiesRawFramesWhenNoFrameKeepsItsDisposalAndStartsAgainFromTheFile() throws Exception {
        assertEquals("B200 G120 R80", reverse(2));
        // the raw copy reverses the decoded frames in place; the next load of the file must not see that
        assertEquals("B200 G120 R80", reverse(2));
    }

    @Test
    public void reverseReencodesOnDiskOrInMemory() throws Exception {
        // frames that keep their disposal are decoded and encoded again with their delays; without
        // memory info the writer that works on disk is chosen, with plenty of memory the one that
        // works in memory
        assertEquals("B200 G120 R80", reverse(1));
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 1L << 30;
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setMemoryInfo(memory);
        // Disposal 0 also keeps its frames, so this run re-encodes again, now with 1L << 30
        // (1073741824) bytes available.
        assertEquals("B200 G120 R80", reverse(0));
    }

    @Test
    public void oneDrawableReversesTwiceAndAFailedWriteIsAnError() throws Exception {
        File out = new File(gif(2).getParent(), "twice.gif");
        GifDrawable drawable = drawable(gif(2));
        for (int i = 0; i < 2; i++) {
            // Reversing the same drawable twice must give the same order each time, so a run must
            // not leave the drawable's frames reversed.
            new GifReverser(drawable).reverse(out.getPath()).blockingSubscribe();
            assertEquals("B200 G120 R80", TestGifs.read(out));
        }
        // the writer that works in memory reports a path it cannot write
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 1L << 30;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // out is a file, so a path under it cannot be created. ignoreElements().blockingGet()
        // returns the error the stream ended with, or null when it completed.
        assertNotNull(new GifReverser(drawable(gif(0))).reverse(new File(out, "x.gif").getPath()).ignoreElements().blockingGet());
    }

    private static GifDrawable drawable(File file) throws Exception {
        // Glide's submit().get() may not be called on the main thread, so the load runs on a
        // separate worker while the test blocks on its Future.
        return Executors.newSingleThreadExecutor().submit(() -> Glide.with(RuntimeEnvironment.getApplication()).asGif().load(file).submit().get()).get();
    }

    @Test
    public void leavingTheReverseScreenStopsTheWork() throws Exception {
        TestScheduler io = new TestScheduler();
        // Work scheduled on Schedulers.io() queues on the TestScheduler and runs only when
        // triggerActions() is called.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        try {
            ActivityController<ReverseActivity> controller = Robolectric.buildActivity(ReverseActivity.class, new Intent().putExtra("path", gif(2).getPath())).setup();
            // The bar reaches the frame count while the io work is still held, so the GIF has been
            // read before the screen is torn down.
            waitFor(() -> controller.get().progressBar.getMax() == 3);
            controller.pause().stop().destroy();
            // Only now does the queued work run. Idling the main looper then delivers whatever it
            // posted.
            io.triggerActions();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertNull(shadowOf(controller.get()).getNextStartedActivity());
        } finally {
            // Restores the default schedulers so later tests do not have io work that never runs.
            RxJavaPlugins.reset();
        }
    }

    /** The delays the GIF shown by the activity's ImageView plays now. */
    private static String delays(ImageView view) {
        // Reads the decoder inside the GifDrawable through its fields state, frameLoader and
        // gifDecoder, so the delays are the ones now playing and not those in the file.
        GifDecoder decoder = Reflector.on(view.getDrawable()).field("state").field("frameLoader").field("gifDecoder").get();
        return decoder.getDelay(0) + " " + decoder.getDelay(1) + " " + decoder.getDelay(2);
    }

    @Test
    public void speedScalesClampsResetsAndSavesTheDelays() throws Exception {
        AdjustSpeedActivity activity = open(AdjustSpeedActivity.class, gif(2).getPath());
        // The bar gets its range only after the GIF has loaded.
        waitFor(() -> activity.seekBar.getMax() == 10000);
        // largest delay 200 ms: 250 steps per unit, so 5250 halves every delay and the ends clamp
        activity.seekBar.setProgress(0);
        // At 0 every delay clamps to 1500 ms, and at 10000 every delay clamps to 10 ms, so the
        // frames no longer differ at either end.
        assertEquals("1500 1500 1500", delays(activity.imageView));
        activity.seekBar.setProgress(10000);
        assertEquals("10 10 10", delays(activity.imageView));
        // Reset puts the bar back at 5000, where the file's own delays play.
        activity.resetButton.performClick();
        assertEquals(5000, activity.seekBar.getProgress());
        assertEquals("80 120 200", delays(activity.imageView));
        activity.seekBar.setProgress(5250);
        activity.saveButton.performClick();
        String out = started(activity, GenSuccessShareActivity.class).getStringExtra("path");
        // The saved file has the halved delays in the original frame order.
        assertEquals("R40 G60 B100", TestGifs.read(new File(out)));
        // Save is enabled again once the file is written.
        assertTrue(activity.saveButton.isEnabled());
    }

    /** Indexes of the extract_<ms>_<index>.jpg files in the output folder; each must be a JPEG. */
    private static List<String> extracted() throws Exception {
        // Only names with a single-digit index match, which covers the three frames here.
        String[] names = CacheFiles.getOutputDir().list((dir, name) -> name.matches("extract_\\d+_\\d\\.jpg"));
        List<String> indexes = new ArrayList<>();
        for (String name : names) {
            byte[] bytes = Files.readAllBytes(new File(CacheFiles.getOutputDir(), name).toPath());
            // Every match must begin with the JPEG start-of-image marker FF D8.
            assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, Arrays.copyOf(bytes, 2));
            // The index is the text between the last underscore and the first dot.
            indexes.add(name.substring(name.lastIndexOf('_') + 1, name.indexOf('.')));
        }
        Collections.sort(indexes);
        return indexes;
    }

    @Test
    public void framesStepAndSaveAsJpeg() throws Exception {
        ExtractFrameActivity activity = open(ExtractFrameActivity.class, gif(1).getPath());
        // Three frames give a bar from 0 to 2.
        waitFor(() -> activity.seekBar.getMax() == 2);
        activity.playPauseButton.performClick();
        // Playback stops at whatever frame it reached. If that is the last one, step back so that
        // next has a frame to go to; for example, paused at 2, prev gives 1 and next gives 2.
        if (activity.seekBar.getProgress() == 2) {
            activity.prevButton.performClick();
        }
        int position = activity.seekBar.getProgress();
        activity.nextButton.performClick();
        assertEquals(position + 1, activity.seekBar.getProgress());
        // Frame i is filled with the colour "RGB".charAt(i), so the shown bitmap's name tells
        // which frame is displayed.
        assertEquals("RGB".charAt(position + 1) + "", TestGifs.name(((BitmapDrawable) activity.imageView.getDrawable()).getBitmap()));
        activity.prevButton.performClick();
        assertEquals(position, activity.seekBar.getProgress());
        assertEquals("RGB".charAt(position) + "", TestGifs.name(((BitmapDrawable) activity.imageView.getDrawable()).getBitmap()));

        activity.extractCurrentButton.performClick();
        assertEquals(Collections.singletonList(String.valueOf(position)), extracted());
        activity.extractAllButton.performClick();
        // The button is disabled while all frames are written and enabled again when they are
        // done.
        waitFor(() -> activity.extractAllButton.isEnabled());
        // The earlier single file stays beside the three new ones, so the current index is
        // expected twice.
        List<String> expected = new ArrayList<>(Arrays.asList("0", "1", "2", String.valueOf(position)));
        Collections.sort(expected);
        assertEquals(expected, extracted());
    }

    @Test
    public void aStillImageOrAMissingFileClosesEachTool() throws Exception {
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "still.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A real, decodable PNG, so a tool closes because the image is still and not because
            // it cannot be read.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Each tool is tried with the still image and with a path that does not exist.
        for (String path : new String[]{png.getPath(), png.getPath() + ".missing"}) {
            for (Class<? extends Activity> tool : Arrays.asList(ReverseActivity.class, ExtractFrameActivity.class, AdjustSpeedActivity.class)) {
                Activity activity = open(tool, path);
                waitFor(activity::isFinishing);
            }
        }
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
        // Sharing wraps an ACTION_SEND in a chooser whose stream URI ends with the file's name.
        // Sharing leaves the file in place.
        assertTrue(uri.getPath().endsWith(file.getName()));
        assertTrue(file.exists());

        shadowOf(activity).clickMenuItem(R.id.delete);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the delete confirmed in the dialog finish before the file is
        // checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(file.exists());
        assertTrue(activity.isFinishing());
    }
}
