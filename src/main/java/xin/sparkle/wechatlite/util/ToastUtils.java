package xin.sparkle.wechatlite.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import xin.sparkle.wechatlite.app.AppContext;

/**
 * Short toasts on the application context; callable from any thread (posted to the main thread).
 */
public final class ToastUtils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void show(String text) {
        MAIN.post(() -> Toast.makeText(AppContext.get(), text, Toast.LENGTH_SHORT).show());
    }
}
