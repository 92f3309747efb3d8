package xin.sparkle.wechatlite.module.workbench.gif.encoder;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.resource.gif.GifBitmapProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * Test helper: makes small GIF files (one solid colour per frame) and reads GIFs back.
 */
public final class TestGifs {

    /**
     * Writes an 8×8 GIF, frame i filled with colours[i] (at most 4 colours), delays in ms, one
     * disposal method for every frame.
     */
    public static File write(File file, int[] colours, int[] delays, int disposal) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write("GIF89a".getBytes());
            out.write(new byte[]{8, 0, 8, 0, (byte) 0xF1, 0, 0});
            for (int i = 0; i < 4; i++) {
                int c = i < colours.length ? colours[i] : 0;
                out.write(new byte[]{(byte) Color.red(c), (byte) Color.green(c), (byte) Color.blue(c)});
            }
            for (int i = 0; i < colours.length; i++) {
                int d = delays[i] / 10;
                out.write(new byte[]{0x21, (byte) 0xF9, 4, (byte) (disposal << 2), (byte) d, (byte) (d >> 8), 0, 0});
                out.write(new byte[]{0x2C, 0, 0, 0, 0, 8, 0, 8, 0, 0});
                byte[] pixels = new byte[64];
                java.util.Arrays.fill(pixels, (byte) i);
                new LzwEncoder(8, 8, pixels, 2).writeHeader(out);
            }
            out.write(0x3B);
        }
        return file;
    }

    /**
     * Decodes a GIF file: for each frame, the colour name of its top-left pixel (R, G, B or ?)
     * followed by its delay in ms, e.g. "R80 G120".
     */
    public static String read(File file) throws IOException {
        StandardGifDecoder decoder = new StandardGifDecoder(new GifBitmapProvider(new BitmapPoolAdapter()));
        decoder.read(Files.readAllBytes(file.toPath()));
        StringBuilder frames = new StringBuilder();
        for (int i = 0; i < decoder.getFrameCount(); i++) {
            decoder.advance();
            Bitmap frame = decoder.getNextFrame();
            frames.append(i == 0 ? "" : " ").append(name(frame)).append(decoder.getDelay(i));
        }
        return frames.toString();
    }

    /** R, G or B for a bitmap whose top-left pixel is near that pure colour, else ?. */
    public static String name(Bitmap bitmap) {
        int c = bitmap.getPixel(0, 0);
        int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
        return r > 200 && g < 60 && b < 60 ? "R" : g > 200 && r < 60 && b < 60 ? "G" : b > 200 && r < 60 && g < 60 ? "B" : "?";
    }

    /** Runs the main looper until the condition holds (at most about 20 s). */
    public static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }
}
