/*
 * Shows and hides one floating browser window drawn over other apps. show() fills in a
 * layout-params object (wrap-content size, an overlay window type picked by SDK level,
 * non-focusable, translucent), builds a new FloatingWebView and adds it through the system
 * WindowManager; hide() removes it again. The same params object is handed out by getLayoutParams,
 * so the floating view's drag handling and focus toggles change it and reapply it to the live
 * window. The shown flag makes repeated show() or hide() calls do nothing.
 */
package xin.sparkle.wechatlite.module.workbench.floating;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import xin.sparkle.wechatlite.app.AppContext;

public class ExploreHelper {

    /**
     * The instance is created when this holder class is first initialised, on the first
     * getInstance() call, and JVM class initialisation makes that creation thread-safe.
     */
    static class InstanceHolder {
        static ExploreHelper instance = new ExploreHelper();
    }

    public static ExploreHelper getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Built once and reused across every show/hide cycle. show() resets size, type, flags and
     * format but not position, so a position set by dragging is kept the next time the window is
     * shown.
     */
    private final WindowManager.LayoutParams layoutParams;
    WindowManager windowManager;
    Context context;
    View floatingView;
    /**
     * Guards both show() and hide(), so a second show() cannot add a second view and hide() before
     * show() never touches a null windowManager.
     */
    boolean shown;

    public ExploreHelper() {
        this.shown = false;
        layoutParams = new WindowManager.LayoutParams();
        windowManager = null;
        context = null;
    }

    public void hide() {

        if (!shown) {
            return;
        }
        // Removes the view at once instead of on a later pass. The fields are then cleared so the
        // next show() fetches the service again and builds a fresh view.
        windowManager.removeViewImmediate(floatingView);
        windowManager = null;
        floatingView = null;
        shown = false;
    }

    public WindowManager.LayoutParams getLayoutParams() {
        return layoutParams;
    }

    public void show() {

        if (shown) {
            return;
        }

        // Uses the context from AppContext, not a caller's Activity, so the overlay is not tied to
        // any one screen.
        context = AppContext.get();

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // Android O and later only accept TYPE_APPLICATION_OVERLAY for app overlay windows.
        // Earlier releases use TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }

        // With FLAG_NOT_FOCUSABLE, key input goes to the window behind. With FLAG_NOT_TOUCH_MODAL,
        // touches outside the window also reach what is behind it. FloatingWebView later replaces
        // these flags wholesale when it switches focus.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
        // A new view is built on each show(), so the page and its history start over each time.
        floatingView = new FloatingWebView(context);
        windowManager.addView(floatingView, layoutParams);

        shown = true;
    }
}
