/*
 * Turns raw touches on an edge strip into operate events (taps, double taps, long presses and
 * four-way slides) and reports each to one OnOperateListener with the press-down point and the
 * current raw screen point. A GestureDetector sees every event first. onTouchEvent then reports a
 * short slide on release only when the detector left that release unconsumed. downX, downY,
 * longPressed and lastTapTime are shared by both paths, so the down point must be recorded before
 * the event reaches the detector.
 */
package xin.sparkle.wechatlite.module.easytouch.edge.gesture;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import xin.sparkle.wechatlite.module.easytouch.GeometryUtils;
import xin.sparkle.wechatlite.module.easytouch.RotationUtils;
import xin.sparkle.wechatlite.module.easytouch.model.OperateInfo;

public class EdgeGestureLayout extends FrameLayout {

  /**
   * Starts as a no-op, so events before setEventListener are dropped; null is also accepted and
   * checked in dispatchOperate.
   */
  OnOperateListener listener = EdgeGestureLayout::ignoreOperate;

  /**
   * Keyed by the rotation index RotationUtils gives for a slide angle; read by both the release
   * path and onScroll.
   */
  SparseIntArray operateTypes = new SparseIntArray();
  GestureDetector gestureDetector;

  float downX = Float.NaN;
  float downY = Float.NaN;
  /**
   * Time of the latest ACTION_UP in System.currentTimeMillis terms; -1 means no release yet, so
   * the first release always passes the double-tap window check.
   */
  long lastTapTime = -1;
  /**
   * Set by a long press, so its release is not also reported as a slide; cleared at ACTION_DOWN.
   */
  boolean longPressed;

  public EdgeGestureLayout(Context context) {
    this(context, null);
  }

  public EdgeGestureLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    GestureHandler gestureHandler = new GestureHandler();
    this.gestureDetector = new GestureDetector(context, gestureHandler);
    // rotation index -> slide direction type
    operateTypes.put(0, OperateInfo.TYPE_DIR_LEFT);
    operateTypes.put(1, OperateInfo.TYPE_DIR_UP);
    operateTypes.put(2, OperateInfo.TYPE_DIR_RIGHT);
    operateTypes.put(3, OperateInfo.TYPE_DIR_DOWN);
  }

  private static void ignoreOperate(int operateType, boolean isLongSlide, float startX,
      float startY, float endX, float endY) {}

  /**
   * Start is the stored down point and end is this event's raw point, so a listener can derive the
   * slide vector from the four values.
   */
  private void dispatchOperate(int operateType, boolean isLong, MotionEvent event) {
    if (listener == null) {
      return;
    } else {
      listener.onOperateEvent(operateType, isLong, downX, downY, event.getRawX(), event.getRawY());
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Recorded before the detector runs, because onScroll and onLongPress are called from inside
    // gestureDetector.onTouchEvent and must already see this gesture's down point and a cleared
    // flag.
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      downX = event.getRawX();
      downY = event.getRawY();
      longPressed = false;
    }
    boolean onTouchEvent = gestureDetector.onTouchEvent(event);
    // release not consumed by the gesture detector, not ending a long press and outside the double
    // tap window
    if (!onTouchEvent && !longPressed && event.getAction() == MotionEvent.ACTION_UP
        && System.currentTimeMillis() - lastTapTime > ViewConfiguration.getDoubleTapTimeout()) {
      float rad = GeometryUtils.angleBetween(downX, downY, event.getRawX(), event.getRawY());
      int directionType = RotationUtils.toRotationIndex(GeometryUtils.toDegrees(rad));
      dispatchOperate(operateTypes.get(directionType), false, event);
    }
    // Updated after the check above, so the check compares against the previous release, not this
    // one.
    if (event.getAction() == MotionEvent.ACTION_UP) {
      lastTapTime = System.currentTimeMillis();
    }
    // Always true so the view keeps receiving the rest of the gesture after ACTION_DOWN.
    return true;
  }

  public void setEventListener(OnOperateListener listener) {
    this.listener = listener;
  }

  class GestureHandler extends GestureDetector.SimpleOnGestureListener {

    @Override
    public boolean onDoubleTap(MotionEvent e) {
      dispatchOperate(OperateInfo.TYPE_DOUBLE_TAP, false, e);
      return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
      super.onLongPress(e);
      // Marks the gesture so its ACTION_UP skips the slide branch in onTouchEvent.
      longPressed = true;
      dispatchOperate(OperateInfo.TYPE_LONG_PRESS, false, e);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
      // Called repeatedly while the finger moves, each time measured from the down point, so one
      // drag can report several long-slide events whose direction may change.
      float rad = GeometryUtils.angleBetween(downX, downY, e2.getRawX(), e2.getRawY());
      int directionType = RotationUtils.toRotationIndex(GeometryUtils.toDegrees(rad));
      dispatchOperate(operateTypes.get(directionType), true, e2);
      return super.onScroll(e1, e2, distanceX, distanceY);
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
      dispatchOperate(OperateInfo.TYPE_SINGLE_TAP, false, e);
      return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
      // Returning true marks a tap's release as consumed, which keeps onTouchEvent from reading
      // the tap as a slide.
      return true;
    }
  }

  public interface OnOperateListener {

    /**
     * @param type {@link OperateInfo#TYPE_DIR_UP} and others.
     */
    void onOperateEvent(int type, boolean isLongSlide, float startX, float startY, float endX,
        float endY);

  }
}
