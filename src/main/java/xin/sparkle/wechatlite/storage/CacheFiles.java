package xin.sparkle.wechatlite.storage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import xin.sparkle.wechatlite.app.AppContext;

/**
 * Work files live in the app's cache folder; results the user keeps go to the output folder and
 * are announced to the media scanner.
 */
public final class CacheFiles {

    public static File getDir() {
        File dir = AppContext.get().getExternalCacheDir();
        return mkdirs(dir != null ? dir : AppContext.get().getCacheDir());
    }

    public static File getOutputDir() {
        File dir = AppContext.get().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return mkdirs(dir != null ? dir : new File(AppContext.get().getFilesDir(), "output"));
    }

    private static File mkdirs(File dir) {
        dir.mkdirs();
        return dir;
    }

    /**
     * Writes a JPEG into the output folder and announces it; nothing is announced when writing fails.
     */
    public static void saveBitmap(Bitmap bitmap, String name) {
        File file = new File(getOutputDir(), name);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            return;
        }
        notifyFileChanged(file.getPath());
    }

    public static void notifyFileChanged(String path) {
        AppContext.get().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
    }

    public static void register(String path) {
        notifyFileChanged(path);
    }

    public static void deleteFile(String path) {
        if (new File(path).delete()) {
            notifyFileChanged(path);
        }
    }

    /**
     * Copies a file into the cache folder (named by its path's hash) and returns the copy's path;
     * the source path when it cannot be copied.
     */
    public static String cache(String src) {
        File dest = new File(getDir(), "emoticon_" + Integer.toHexString(src.hashCode()));
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            return src;
        }
        return dest.getPath();
    }
}
