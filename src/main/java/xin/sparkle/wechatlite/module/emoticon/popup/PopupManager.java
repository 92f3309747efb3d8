/*
 * Keeps one floating emoticon window through a lazily created singleton. show hides the window for
 * empty or whitespace-only text; otherwise it removes any current window, rebuilds the window
 * parameters and a new FloatingEmoticonView, adds it to the WindowManager and hands it the text
 * and listener. hide removes and drops the view, and the showing flag makes repeated hides do
 * nothing. setWidth changes the live window, so it relies on an earlier show.
 */
package xin.sparkle.wechatlite.module.emoticon.popup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import xin.sparkle.brightness.library.BrightnessOverlay;
import xin.sparkle.wechatlite.accessibility.AccessibilityListener;
import xin.sparkle.wechatlite.module.emoticon.floating.FloatingEmoticonView;

public class PopupManager {
    FloatingEmoticonView popupView = null;
    /**
     * One params object is reused across shows and passed into each FloatingEmoticonView, so the
     * view and this class change the same instance.
     */
    final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
    WindowManager windowManager = null;
    Context context = null;
    boolean showing = false;
    /**
     * Reused for every window; its color is reset on each init while the brightness overlay is on.
     */
    ColorDrawable background = new ColorDrawable();

    public static PopupManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The instance is created on first getInstance through class initialization, which the JVM
     * performs once even across threads.
     */
    private static class InstanceHolder {
        @SuppressLint("StaticFieldLeak")
        static PopupManager instance = new PopupManager();
    }

    private void initWindow(Context context) {
        // Only the application context is kept, so the singleton does not hold an Activity.
        this.context = context.getApplicationContext();
        windowManager = (WindowManager) context.getApplicationContext().getSystemService(
                Context.WINDOW_SERVICE);
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Android O and later require TYPE_APPLICATION_OVERLAY for app overlays; older releases
        // use TYPE_PHONE.
        layoutParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY :
                WindowManager.LayoutParams.TYPE_PHONE;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        layoutParams.format = PixelFormat.TRANSPARENT;
        layoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
        popupView = new FloatingEmoticonView(context, layoutParams);
        // 亮度遮罩开启时，在浮窗上叠加遮罩颜色
        if (BrightnessOverlay.getInstance(context).isEnabled()) {
            // With the brightness overlay on, the flags are rebuilt without FLAG_ALT_FOCUSABLE_IM,
            // and the view's foreground is tinted with the overlay color.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            popupView.setForeground(background);
            background.setColor(BrightnessOverlay.getInstance(context).getColor());
        }
    }

    public void setWidth(int width) {
        // 更新当前窗口的宽度
        layoutParams.width = width;
        windowManager.updateViewLayout(popupView,layoutParams);
    }

    public void show(Context context,
                     CharSequence content, AccessibilityListener listener) {
        // For example, null or "" is invalid, and "  " is blank after trimming; both just hide and
        // return.
        boolean invalid = TextUtils.isEmpty(content);
        boolean blank = false;
        if (!invalid) {
            blank = TextUtils.isEmpty(content.toString().trim());
        }

        if (invalid || blank) {
            hide();
            return;
        }

        // Hiding first removes the old view from the WindowManager before initWindow replaces
        // popupView with a new instance.
        hide();
        initWindow(context);
        windowManager.addView(popupView, layoutParams);
        showing = true;
        Log.e("pop", "show");
        popupView.show(content.toString(), listener);
    }

    public void hide() {
        if (!showing) {
            return;
        }
        try {
            // Any failure is swallowed so the fields below are always reset and a later show
            // starts fresh.
            windowManager.removeViewImmediate(popupView);

        } catch (Throwable ignored) {
        }
        popupView = null;
        showing = false;
        Log.e("pop", "hide");
    }
}
