/*
 * Runs StartApp.run inside a test, with the screenshot written to a temporary folder. Each test
 * checks that the expected texts were on screen and reads the PNG back with ImageIO for pixel
 * checks. Both start properties are cleared after each test because system properties are JVM-wide
 * and would otherwise reach the next test.
 */
package xin.sparkle.wechatlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import xin.sparkle.wechatlite.brightness.BrightnessHomeActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = StartApp.WithStandIns.class)
public class StartAppTest {
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    @After
    public void clear() {
        System.clearProperty("start.out");
        System.clearProperty("start.activity");
    }

    /**
     * containsAll ignores order and extra texts. On failure, the message lists every text that was
     * collected.
     */
    private BufferedImage start(List<String> expected) throws Exception {
        File out = new File(folder.getRoot(), "shot.png");
        System.setProperty("start.out", out.getPath());
        List<String> texts = StartApp.run();
        assertTrue(texts.toString(), texts.containsAll(expected));
        return ImageIO.read(out);
    }

    @Test
    public void opensTheMainScreenAndWritesScreenshot() throws Exception {
        // Only these texts must appear; other texts on screen do not fail the test.
        BufferedImage shot = start(List.of("表情", "工作台", "悬浮球", "我的", "表情库", "待完成"));
        // the action bar is drawn in the theme's primary colour
        assertEquals(0xFF2E7D32, shot.getRGB(shot.getWidth() - 2, 5));
    }

    @Test
    public void opensTheNamedActivity() throws Exception {
        // run loads this class by name through Class.forName instead of the MainActivity default.
        System.setProperty("start.activity", BrightnessHomeActivity.class.getName());
        start(List.of("开启遮罩"));
    }
}
