/*
 * Builds a reversed GIF on disk and uses dir for three working files, so encoded frames are not
 * held in memory. addFirstFrame sends what the base encoder writes before its callback into
 * header.gif and the rest of that frame into reduce.gif.reverse. Each addFrame encodes into
 * tmp.gif.reverse, appends the existing reduce file after it and renames the result back, so the
 * newest frame always sits first. finish joins the header and reduce files into outputPath, lets
 * the base class finish through an append stream on that file, then removes the working files.
 */
package xin.sparkle.wechatlite.module.workbench.gif.encoder;

import android.graphics.Bitmap;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

/**
 * 瘦身gif，存储到本地
 */

public class ReduceGifWriter extends AbstractGifWriter {

    File dir;
    String outputPath;
    File headerFile;


    public ReduceGifWriter(File dir, String outputPath) {
        this.dir = dir;
        this.outputPath = outputPath;
        try {
            headerFile = createFile(this.dir, "header.gif");
        } catch (Exception e) {
        }
    }

    /**
     * Appends whole files onto other files through buffered streams; the streams are closed even
     * when copying throws, and close errors are only printed.
     */
    static class FileMerger {
        private static final int READ_BUFFER_SIZE = 4096;

        private static long copyStream(InputStream is, OutputStream os) throws IOException {
            long bytesWritten = 0;
            byte[] buffer = new byte[READ_BUFFER_SIZE];
            int bytesRead;

            while (-1 != (bytesRead = is.read(buffer))) {
                os.write(buffer, 0, bytesRead);
                bytesWritten += bytesRead;
            }

            return bytesWritten;
        }

        private static BufferedOutputStream openAppendStream(File file) throws FileNotFoundException {
            return new BufferedOutputStream(new FileOutputStream(file, true));
        }

        private static void closeQuietly(Closeable closeable) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * 合并小文件
         */
        static void concatFiles(File dst, File[] srcs) throws IOException {
            // dst is opened in append mode, so its existing bytes stay and each source follows in
            // array order.
            BufferedOutputStream appendStream = null;

            try {
                appendStream = openAppendStream(dst);

                for (File f : srcs) {
                    appendFile(appendStream, f);
                }
            } finally {
                closeQuietly(appendStream);
            }
        }

        static void appendFile(OutputStream os, File f) throws IOException {
            BufferedInputStream inputStream = null;

            try {
                inputStream = new BufferedInputStream(new FileInputStream(f));
                copyStream(inputStream, os);
            } finally {
                closeQuietly(inputStream);
            }
        }
    }

    /**
     * Used as the first-frame callback: close errors are ignored, and the new stream truncates
     * file, so later encoder output goes there instead of the header.
     */
    private void resetStream(File file) {
        try {
            out.close();
        } catch (Exception e) {
        }
        out = openOutput(file);
    }

    private void deleteTempFiles() {
        List<String> fileNames = Arrays.asList("header.gif", "reduce.gif.reverse", "tmp.gif.reverse");
        for (String name : fileNames) {
            File file = new File(dir, name);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    File createFile(File dir, String filename) throws IOException {
        return createFile(dir, filename, true);
    }

    /**
     * With delete true, an existing file is replaced by a new empty one; with false, it is
     * returned unchanged. Returns null when createNewFile reports that no file was made, for
     * example after a failed delete.
     */
    File createFile(File dir, String filename, boolean delete) throws IOException {
        File file = new File(dir, filename);
        if (file.exists()) {
            if (delete) {
                file.delete();
            } else {
                return file;
            }
        }
        if (!file.createNewFile()) {
            return null;
        }
        return file;
    }

    OutputStream openOutput(File file) {
        return openOutput(file, false);
    }

    /**
     * Returns null when the file cannot be opened, after printing the stack trace.
     */
    OutputStream openOutput(File file, boolean append) {
        try {
            return new FileOutputStream(file, append);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }


    @Override
    public boolean finishEncoding() {
        throw new RuntimeException("please call myFinish()");
    }

    public boolean addFirstFrame(Bitmap im) throws IOException {
        File file = createFile(dir, "tmp.gif.reverse");
        out = openOutput(headerFile);
        super.start(out);
        boolean released = super.encodeFirstFrame(im, () -> resetStream(file));
        out.close();
        // The reduce file is recreated empty, so appending it to tmp adds nothing and the rest of
        // the first frame becomes the whole reduce file.
        File reduceGifFile = createFile(dir, "reduce.gif.reverse");
        FileMerger.concatFiles(file, new File[]{reduceGifFile});
        reduceGifFile.delete();
        // createFile leaves an empty file at the reduce path before the rename moves tmp onto it.
        file.renameTo(createFile(dir, "reduce.gif.reverse"));
        return released;
    }

    @Override
    public boolean start(OutputStream os) {
        throw new RuntimeException("please call addFirstFrame()");
    }


    public void finish() throws IOException {
        // false keeps the accumulated frames instead of emptying the file.
        File reduceGifFile = createFile(dir, "reduce.gif.reverse", false);
        File outputFile = new File(outputPath);
        outputFile.delete();
        FileMerger.concatFiles(outputFile, new File[]{headerFile, reduceGifFile});
        // out is reopened in append mode on the output, so whatever super.finishEncoding writes
        // lands after the frames.
        out = openOutput(outputFile, true);
        if (!super.finishEncoding()) {
            throw new IOException("cannot finish " + outputPath);
        }
        deleteTempFiles();
    }

    public boolean addFrame(Bitmap im) throws IOException {
        File file = createFile(dir, "tmp.gif.reverse");
        out = openOutput(file);
        boolean released = super.encodeFrame(im);
        out.close();
        File reduceGifFile = createFile(dir, "reduce.gif.reverse", false);
        // The frames encoded so far are appended after the new one. For example, after frames A, B
        // and C, the reduce file holds C, then B, then the rest of A. Each call copies all earlier
        // frames again.
        FileMerger.concatFiles(file, new File[]{reduceGifFile});
        reduceGifFile.delete();
        file.renameTo(createFile(dir, "reduce.gif.reverse"));
        return released;
    }
}
