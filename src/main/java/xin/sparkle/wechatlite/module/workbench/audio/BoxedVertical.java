/*
 * Draws a vertical slider as two rounded boxes: a light track, and a dark fill that rises from the
 * bottom in proportion to value/max. Touches become values. setMax and setValue both clamp, so
 * value stays in 0..max and max is at least 1. Each touch event recomputes the value from the
 * finger's height. It also reports start, change and end, in gesture order, to the optional
 * listener.
 */
package xin.sparkle.wechatlite.module.workbench.audio;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical box slider: the filled part grows from the bottom with the value. Touching or
 * dragging sets the value from the finger's height.
 */
public class BoxedVertical extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int max = 100;
    private int value;
    private PointsChangeListener listener;

    public BoxedVertical(Context context) {
        this(context, null);
    }

    public BoxedVertical(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMax(int max) {
        // A max below 1 becomes 1, which keeps the divisions in onDraw and onTouchEvent off zero;
        // the current value is then clamped into the new range.
        this.max = Math.max(max, 1);
        setValue(value);
    }

    public void setValue(int value) {
        // With max 100, setValue(130) stores 100 and setValue(-5) stores 0.
        this.value = Math.max(0, Math.min(value, max));
        invalidate();
    }

    public int getValue() {
        return value;
    }

    public void setOnBoxedPointsChangeListener(PointsChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getWidth() / 4f;
        paint.setColor(Color.LTGRAY);
        canvas.drawRoundRect(0, 0, getWidth(), getHeight(), radius, radius, paint);
        paint.setColor(Color.DKGRAY);
        // The fill's top is height × (1 − value/max): with height 400 and value 25 of 100 it
        // starts at y 300.
        canvas.drawRoundRect(0, getHeight() * (1 - value / (float) max), getWidth(), getHeight(), radius, radius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getHeight() == 0) {
            return false;
        }
        // Start is reported before the value moves, so the listener still sees the old value
        // there.
        if (event.getAction() == MotionEvent.ACTION_DOWN && listener != null) {
            listener.onPointsStart(this);
        }
        // Inverts y so the bottom is 0: with height 400, a finger at y 100 gives round(300/400 ×
        // 100) = 75; a finger outside the view is clamped by setValue.
        setValue(Math.round((getHeight() - event.getY()) / getHeight() * max));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (listener != null) {
                    listener.onPointsChanged(this, value);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onPointsEnd(this);
                }
                break;
        }
        // Returning true keeps the later MOVE and UP events of the gesture coming to this view.
        return true;
    }

    public interface PointsChangeListener {
        void onPointsStart(BoxedVertical boxedVertical);

        void onPointsChanged(BoxedVertical boxedVertical, int points);

        void onPointsEnd(BoxedVertical boxedVertical);
    }
}
