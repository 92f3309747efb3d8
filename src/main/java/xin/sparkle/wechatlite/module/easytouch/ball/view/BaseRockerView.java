/*
 * Sizes itself to a square 56dp side scaled by sizeRatio and draws a translucent base with a white
 * head half the base's radius. On each down, move, up or cancel, the head follows the finger
 * within the base radius, the view redraws and the listener is told. Up and cancel put the head
 * back at the center, and other actions are consumed without a report.
 */
package xin.sparkle.wechatlite.module.easytouch.ball.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import xin.sparkle.wechatlite.module.easytouch.GeometryUtils;
import xin.sparkle.wechatlite.module.easytouch.ball.BallConfig;
import xin.sparkle.wechatlite.util.DensityUtil;

/**
 * 摇杆：一个圆形底座和跟随手指的摇杆头。
 * 每个触摸事件把状态、事件、角度（GeometryUtils 的约定：0 左、90 上、180 右、270 下）和离中心的距离交给监听器。
 */
public abstract class BaseRockerView extends FrameLayout {

    public static final int STATE_DOWN = 0;
    public static final int STATE_UP = 1;
    public static final int STATE_MOVE = 2;

    public interface OnRockerListener {
        void onRocker(int state, MotionEvent event, int angle, float distance);
    }

    /**
     * Side length in pixels before scaling by sizeRatio.
     */
    private final int baseSize = DensityUtil.dp2px(56);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnRockerListener rockerListener;
    /**
     * Starts from BallConfig; setSizeRatio changes it and asks for a new measure.
     */
    private float sizeRatio;
    private boolean longPressMoveMode;
    /**
     * The head's offset from the center, in pixels, used by onDraw.
     */
    private float rockerX;
    private float rockerY;

    public BaseRockerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        sizeRatio = BallConfig.getBallSizeRatio();
    }

    /**
     * The listener may be null; the head still moves and redraws.
     */
    public void setRockerListener(OnRockerListener listener) {
        this.rockerListener = listener;
    }

    public void setSizeRatio(float ratio) {
        this.sizeRatio = ratio;
        requestLayout();
    }

    /**
     * 摇杆头离中心最远的距离：底座半径
     */
    public float getRockerMoveMaxRadius() {
        // For example, if baseSize is 112 px and the ratio is 1.5, the view is 168 px wide and the
        // radius is 84 px.
        return baseSize * sizeRatio / 2f;
    }

    public void setRockerAlpha(int alpha) {
        // Maps 0–255 onto View alpha 0–1; 128 gives about 0.5.
        setAlpha(alpha / 255f);
    }

    public void setLongPressMoveMode(boolean longPressMoveMode) {
        this.longPressMoveMode = longPressMoveMode;
    }

    public boolean isLongPressMoveMode() {
        return longPressMoveMode;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's specs are ignored, so the view is always this square.
        int size = (int) (baseSize * sizeRatio);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getRockerMoveMaxRadius();
        paint.setColor(0x66000000);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(getWidth() / 2f + rockerX, getHeight() / 2f + rockerY, radius / 2f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        float distance = GeometryUtils.distanceBetween(centerX, centerY, event.getX(), event.getY());
        // At the exact center the angle is undefined, so 0 is reported.
        int angle = distance == 0 ? 0 : GeometryUtils.toDegrees(
                GeometryUtils.angleBetween(centerX, centerY, event.getX(), event.getY()));
        int state;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                state = STATE_DOWN;
                break;
            case MotionEvent.ACTION_MOVE:
                state = STATE_MOVE;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                state = STATE_UP;
                break;
            default:
                // Other actions, such as a second pointer going down, are consumed but neither
                // drawn nor reported.
                return true;
        }
        // 摇杆头画在底座之内，交给监听器的距离不截断
        float shown = state == STATE_UP ? 0 : Math.min(distance, getRockerMoveMaxRadius()) / Math.max(distance, 1);
        // Math.max(distance, 1) avoids a division by zero at the center. For example, with a
        // radius of 84 and the finger 168 px right of center, shown = 84 / 168 = 0.5, so rockerX =
        // 84, the base edge.
        rockerX = (event.getX() - centerX) * shown;
        rockerY = (event.getY() - centerY) * shown;
        invalidate();
        if (rockerListener != null) {
            rockerListener.onRocker(state, event, angle, distance);
        }
        // Returning true for every event keeps the whole gesture coming to this view.
        return true;
    }
}
