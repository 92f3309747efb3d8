package xin.sparkle.wechatlite.module.workbench.gif.encoder;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.OutputStream;

/**
 * GIF89a 编码基类：首帧写逻辑屏幕描述、全局调色板和循环扩展，其余帧各带局部调色板。
 * The first frame's header part ends with the afterHeader callback, so a subclass can store the
 * header apart from the frames.
 */
public abstract class AbstractGifWriter {

    protected OutputStream out;
    int width, height;
    // disposal method of every frame, -1 = not set
    int dispose = -1;
    // delay of the next frame in ms
    int delay;
    byte[] indexedPixels;
    byte[] colorTab;

    public boolean start(OutputStream os) {
        out = os;
        try {
            writeString("GIF89a");
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    public void setMode(int mode) {
        dispose = mode;
    }

    public void setDelay(int ms) {
        delay = ms;
    }

    protected boolean encodeFirstFrame(Bitmap im, Runnable afterHeader) {
        width = im.getWidth();
        height = im.getHeight();
        try {
            analyze(im);
            // logical screen descriptor: global table of 256 colours (size 7), colour resolution 7
            writeShort(width);
            writeShort(height);
            out.write(0x80 | 0x70 | 7);
            out.write(0);
            out.write(0);
            out.write(colorTab);
            // NETSCAPE2.0, loop forever
            out.write(0x21);
            out.write(0xFF);
            out.write(11);
            writeString("NETSCAPE2.0");
            out.write(3);
            out.write(1);
            writeShort(0);
            out.write(0);
            afterHeader.run();
            writeFrame(false);
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    protected boolean encodeFrame(Bitmap im) {
        try {
            analyze(im);
            writeFrame(true);
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    public boolean finishEncoding() {
        try {
            out.write(0x3B);
            out.flush();
            out.close();
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    private void writeFrame(boolean localTable) throws IOException {
        // graphic control extension: disposal, no transparency, delay in hundredths of a second
        out.write(0x21);
        out.write(0xF9);
        out.write(4);
        out.write(dispose >= 0 ? (dispose & 7) << 2 : 0);
        writeShort(delay < 10 ? 1 : delay / 10);
        out.write(0);
        out.write(0);
        // image descriptor at 0,0 over the whole screen
        out.write(0x2C);
        writeShort(0);
        writeShort(0);
        writeShort(width);
        writeShort(height);
        out.write(localTable ? 0x80 | 7 : 0);
        if (localTable) {
            out.write(colorTab);
        }
        new LzwEncoder(width, height, indexedPixels, 8).writeHeader(out);
    }

    /**
     * Quantizes the frame to 256 colours: colorTab gets the RGB map, indexedPixels one index per pixel.
     */
    private void analyze(Bitmap im) {
        int[] argb = new int[width * height];
        im.getPixels(argb, 0, width, 0, 0, width, height);
        byte[] pixels = new byte[argb.length * 3];
        for (int i = 0, k = 0; i < argb.length; i++) {
            pixels[k++] = (byte) argb[i];
            pixels[k++] = (byte) (argb[i] >> 8);
            pixels[k++] = (byte) (argb[i] >> 16);
        }
        ColorQuantizer quantizer = new ColorQuantizer(pixels, pixels.length, 10);
        colorTab = quantizer.quantize();
        // the map comes out in BGR order
        for (int i = 0; i < colorTab.length; i += 3) {
            byte temp = colorTab[i];
            colorTab[i] = colorTab[i + 2];
            colorTab[i + 2] = temp;
        }
        indexedPixels = new byte[argb.length];
        for (int i = 0, k = 0; i < argb.length; i++, k += 3) {
            indexedPixels[i] = (byte) quantizer.findNearest(pixels[k] & 0xff, pixels[k + 1] & 0xff, pixels[k + 2] & 0xff);
        }
    }

    private void writeShort(int value) throws IOException {
        out.write(value & 0xff);
        out.write((value >> 8) & 0xff);
    }

    private void writeString(String s) throws IOException {
        for (int i = 0; i < s.length(); i++) {
            out.write((byte) s.charAt(i));
        }
    }
}
