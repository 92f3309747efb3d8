package xin.sparkle.wechatlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void opensBrightnessHomeAndWritesScreenshot() throws Exception {
        File out = new File(folder.getRoot(), "shot.png");
        System.setProperty("start.out", out.getPath());
        try {
            List<String> texts = StartApp.run();
            assertTrue(texts.contains("开启遮罩"));
        } finally {
            System.clearProperty("start.out");
        }
        BufferedImage shot = ImageIO.read(out);
        // the action bar is drawn in the theme's primary colour
        assertEquals(0xFF2E7D32, shot.getRGB(shot.getWidth() - 2, 5));
    }
}
