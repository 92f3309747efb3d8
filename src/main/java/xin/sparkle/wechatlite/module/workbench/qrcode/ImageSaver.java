package xin.sparkle.wechatlite.module.workbench.qrcode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import xin.sparkle.wechatlite.app.AppContext;

/**
 * 保存二维码图片
 */
class ImageSaver {
    /**
     * save the bitmap
     *
     * @param bitmap   Bitmap
     * @param filename filename
     */
    public static void saveBitmap(Context context, Bitmap bitmap, String filename) {
        FileOutputStream fos = null;
        String uriStr = null;
        File file = null;
        try {
            String path = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator;
            file = new File(path, filename + ".jpg");
            uriStr = file.toString();
            fos = new FileOutputStream(uriStr);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
        } catch (Exception e) {
            e.getStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                MediaStore.Images.Media.insertImage(AppContext.getContext().getContentResolver(),
                        bitmap, uriStr, null);
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = Uri.fromFile(file);
                intent.setData(uri);
                AppContext.getContext().sendBroadcast(intent);
                Toast.makeText(context, "图片保存成功", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
