/*
 * Checks the image loader once GlideInit has configured Glide: it shows a local PNG in an
 * ImageView, hands back a local file path or an empty string through the download callback, and
 * caches downloads in the app's image cache directory. Each test starts from a torn-down Glide, a
 * fresh GlideInit run and a newly written 4x4 red PNG. waitFor and download poll the main looper
 * because results arrive as posted callbacks.
 */
package xin.sparkle.wechatlite.glide;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import xin.sparkle.wechatlite.image.ImageLoader;
import xin.sparkle.wechatlite.init.tasks.GlideInit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GlideImageLoaderTest {
    private Application app;
    private File png;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Tearing down first drops any Glide instance left by an earlier test, so GlideInit's
        // setup is the one in force.
        Glide.tearDown();
        new GlideInit().init(app);
        // Solid red makes every pixel a fixed expected value, and the 4x4 size matches the layout
        // params given to the view below.
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        png = new File(app.getFilesDir(), "red.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @After
    public void tearDown() {
        Glide.tearDown();
    }

    @Test
    public void loadShowsLocalImage() {
        ImageView view = new ImageView(app);
        // Fixed layout params give Glide a target size without a layout pass, which a view that is
        // never attached does not get.
        view.setLayoutParams(new ViewGroup.LayoutParams(4, 4));
        ImageLoader.getInstance().load(app, png.getAbsolutePath(), view);
        waitFor(() -> view.getDrawable() != null);
        // Pixel (1, 1) lies inside the 4x4 image, so it reads back red only if the decoded bitmap
        // came from the file.
        assertEquals(Color.RED, ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(1, 1));
    }

    @Test
    public void downloadGivesLocalFileOrEmpty() throws Exception {
        for (String url : new String[]{png.getAbsolutePath(), "file://" + png.getAbsolutePath()}) {
            assertArrayEquals(Files.readAllBytes(png.toPath()), Files.readAllBytes(new File(download(url)).toPath()));
        }
        // A missing file and a closed loopback port both report failure as the empty string, not
        // null, so download() still returns.
        assertEquals("", download(new File(app.getFilesDir(), "missing.png").getAbsolutePath()));
        assertEquals("", download("http://127.0.0.1:1/none.png"));

        // A new download drops the pending one's answer.
        String[] first = new String[1];
        // The first request's callback writes to its own slot, and the second download starts
        // before that request is answered.
        ImageLoader.getInstance().download(app, png.getAbsolutePath(), localUrl -> first[0] = localUrl);
        assertTrue(download(png.getAbsolutePath()).length() > 0);
        // The pause and idle give the first request time to finish and its posted callback a
        // chance to run, so a null here shows its answer was dropped rather than late.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(first[0]);
    }

    @Test
    public void glideUsesAppModuleAndCache() throws Exception {
        RequestManager requests = Glide.with(app);
        assertTrue(requests instanceof GlideRequests);
        // submit().get() blocks, which Glide refuses on the main thread, hence the separate
        // executor.
        Callable<File> fetch = () -> requests.downloadOnly().load(png).submit().get();
        File cached = Executors.newSingleThreadExecutor().submit(fetch).get();
        // downloadOnly keeps the file in the disk cache, whose directory the app module sets.
        assertEquals(new File(app.getCacheDir(), "wechatlite_cache_images"), cached.getParentFile());
    }

    /**
     * Blocks until the loader's callback fires and returns the path it gave, which is "" on
     * failure.
     */
    private String download(String url) {
        String[] path = new String[1];
        ImageLoader.getInstance().download(app, url, localUrl -> path[0] = localUrl);
        waitFor(() -> path[0] != null);
        return path[0];
    }

    private static void waitFor(BooleanSupplier done) {
        // Up to 500 rounds of 10 ms, about 5 s, idling the main looper each round so posted
        // callbacks can run.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // The condition is checked once more, so one met in the last round passes and a timeout
        // fails with a message.
        assertTrue("timed out", done.getAsBoolean());
    }
}
