/*
 * Builds a reversed GIF entirely in memory and writes it to outputPath at the end. addFirstFrame
 * must come first: it starts the base encoder on frameBuffer and keeps the bytes written before
 * its callback as the leading part. The rest of that first frame becomes a chunk. Each addFrame
 * puts its frame at the front of the chunk list, and finish writes the leading bytes, the chunks
 * and the trailer in that order.
 */
package xin.sparkle.wechatlite.module.workbench.gif.encoder;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedList;

/**
 * 内存gif，存储到本地
 */

public class MemoryGifWriter extends AbstractGifWriter {

    File workDir;
    String outputPath;
    ByteArrayOutputStream frameBuffer = new ByteArrayOutputStream();
    /**
     * Newest frame first, while the first frame's chunk stays last, which puts the frames in
     * reverse order in the file.
     */
    LinkedList<byte[]> frameChunks = new LinkedList<>();
    byte[] firstFrameBytes;


    public MemoryGifWriter(File workDir, String outputPath) {
        this.workDir = workDir;
        this.outputPath = outputPath;
    }

    private void captureHeader() {
        firstFrameBytes = frameBuffer.toByteArray();
        frameBuffer.reset();
    }

    @Override
    public final boolean finishEncoding() {
        throw new RuntimeException("please call myFinish()");
    }

    public boolean addFirstFrame(Bitmap im) {
        super.start(frameBuffer);
        boolean released = super.encodeFirstFrame(im, this::captureHeader);
        frameChunks.add(frameBuffer.toByteArray());
        return released;
    }

    @Override
    public final boolean start(OutputStream os) {
        throw new RuntimeException("please call addFirstFrame()");
    }

    public void finish() throws IOException {
        frameBuffer.close();
        try (OutputStream os = new FileOutputStream(outputPath)) {
            os.write(firstFrameBytes);
            for (byte[] frame : frameChunks) {
                os.write(frame);
            }
            super.finishEncoding();
            // GIF trailer
            os.write(59);
            os.flush();
        }
    }

    public boolean addFrame(Bitmap im) {
        frameBuffer.reset();
        boolean released = super.encodeFrame(im);
        frameChunks.addFirst(frameBuffer.toByteArray());
        frameBuffer.reset();
        return released;
    }
}
