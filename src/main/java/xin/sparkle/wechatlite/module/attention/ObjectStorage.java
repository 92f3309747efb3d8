package xin.sparkle.wechatlite.module.attention;

import android.content.Context;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import xin.sparkle.wechatlite.app.AppContext;

/**
 * An object in the memory, then be persistence to Disk,
 * this class operate the IO of the stream.
 */
public final class ObjectStorage {
    // 将对象序列化写入应用内部存储的文件
    public static void writeObject(String fileName, Object object) {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            // MODE_PRIVATE replaces the whole file on every write. Errors are only logged, so the
            // caller cannot tell whether the save worked.
            fos = AppContext.get().openFileOutput(fileName, Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(object);
        } catch (Exception error) {
            Log.e("saveObservable error", error.toString());
        } finally {
            try {
                // Closing the object stream first flushes its buffered data to the file.
                if (oos != null) oos.close();
                if (fos != null) fos.close();
            } catch (Exception e) {
                Log.e("saveObservable object failed", e.toString());
            }
        }
    }

    // 从应用内部存储的文件反序列化读取对象，失败时返回 null
    public static Object readObject(String fileName) {
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            fis = AppContext.get().openFileInput(fileName);
            ois = new ObjectInputStream(fis);
            // The finally block still closes both streams after this return.
            return ois.readObject();
        } catch (Exception error) {
            Log.e("read error", error.toString());
        } finally {
            try {
                if (ois != null) ois.close();
                if (fis != null) fis.close();
            } catch (Exception e) {
                Log.e("read object failed", e.toString());
            }
        }
        return null;
    }
}
