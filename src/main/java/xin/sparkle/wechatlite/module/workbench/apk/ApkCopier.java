package xin.sparkle.wechatlite.module.workbench.apk;

import android.content.ContentResolver;
import android.content.pm.ApplicationInfo;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

import xin.sparkle.wechatlite.app.AppContext;

public class ApkCopier {
    /**
     * Copies the installed APK at sourceDir into the given content URI in 1024-byte chunks. The
     * URI must be writable through the ContentResolver.
     */
    public static void copyApk(ApplicationInfo applicationInfo, Uri uri) throws IOException {
        ContentResolver contentResolver = AppContext.get().getContentResolver();
        try (FileInputStream inputStream = new FileInputStream(applicationInfo.sourceDir);
             OutputStream outputStream = contentResolver.openOutputStream(uri)) {
            byte[] buff = new byte[1024];
            int byteRead;
            // read returns -1 at end of file. Only the first byteRead bytes of the buffer are valid on
            // each pass.
            while (-1 != (byteRead = inputStream.read(buff))) {
                outputStream.write(buff, 0, byteRead);
            }
        }
    }
}
