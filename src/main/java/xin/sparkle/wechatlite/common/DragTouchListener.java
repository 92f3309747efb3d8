/*
 * Moves a floating window by the finger's movement on screen. Each move event adds the change
 * since the previous event to the window's LayoutParams, then pushes the update to WindowManager.
 */
package xin.sparkle.wechatlite.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

/**
 * Drags an overlay window: moves of the touched handle shift the window's LayoutParams x/y.
 */
public class DragTouchListener implements View.OnTouchListener {

    private final WindowManager windowManager;
    private final WindowManager.LayoutParams params;
    private final View window;
    private float lastX, lastY;

    public DragTouchListener(Context context, WindowManager.LayoutParams params, View window) {
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.params = params;
        this.window = window;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Raw screen coordinates stay stable while the window moves under the finger. For
            // example, lastX 100 and rawX 112 shift the window 12 px right.
            params.x += (int) (event.getRawX() - lastX);
            params.y += (int) (event.getRawY() - lastY);
            windowManager.updateViewLayout(window, params);
        }
        // Saved on every event, including DOWN, so the first MOVE measures from the touch-down
        // point rather than an old one.
        lastX = event.getRawX();
        lastY = event.getRawY();
        // Consumes every event, so the handle gets no click handling of its own.
        return true;
    }
}
