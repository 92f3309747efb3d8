/*
 * Runs a joystick-style floating ball in an overlay window. On release, a long enough flick is
 * mapped by its angle to one of four directional actions. Taps and double taps go through a
 * gesture detector to ball actions, and a long press switches to dragging, which moves the overlay
 * window and saves its position. Touching raises the ball to the operating alpha, and each
 * touch-up or alpha setting change restarts a three-second debounce that then sets the alpha from
 * settings. Build instances with create(), which also sets the window params that dragging and tap
 * pass-through use.
 */
package xin.sparkle.wechatlite.module.easytouch.ball.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.WindowManager;

import io.reactivex.internal.functions.Functions;
import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

import xin.sparkle.wechatlite.R;
import xin.sparkle.wechatlite.app.AppContext;
import xin.sparkle.wechatlite.util.DensityUtil;
import xin.sparkle.wechatlite.module.SettingsCache;
import xin.sparkle.wechatlite.module.easytouch.EasyTouchActions;
import xin.sparkle.wechatlite.module.easytouch.RotationUtils;
import xin.sparkle.wechatlite.module.easytouch.ball.BallConfig;
import xin.sparkle.wechatlite.module.easytouch.ball.FloatingBallManager;
import xin.sparkle.wechatlite.module.easytouch.model.OperateInfo;

public class EasyTouchRockerView extends BaseRockerView {

    /**
     * Window params of this overlay, supplied through setParams. Dragging changes x and y in place
     * and does nothing while this is null.
     */
    WindowManager.LayoutParams layoutParams;

    io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    /**
     * Each emission restarts the three-second debounce set up in onAttachedToWindow. The Boolean
     * value itself is ignored by applyAlpha.
     */
    io.reactivex.subjects.BehaviorSubject<Boolean> alphaSubject = io.reactivex.subjects.BehaviorSubject.create();
    DragHelper dragHelper = new DragHelper();
    WindowManager windowManager = (WindowManager) AppContext.get().getSystemService(Context.WINDOW_SERVICE);
    GestureDetector gestureDetector;
    private final boolean moveEnabled = false;

    public EasyTouchRockerView(Context context) {
        this(context, null);
    }

    public EasyTouchRockerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        GestureListener listener = new GestureListener();
        gestureDetector = new GestureDetector(context, listener);
        gestureDetector.setOnDoubleTapListener(listener);
        // A BehaviorSubject replays its latest value to a new subscriber, so this seed starts the
        // three-second timer as soon as the view is attached.
        alphaSubject.onNext(true);
    }

    public static EasyTouchRockerView create(Context context, WindowManager.LayoutParams layoutParams) {
        // The cast only works if the root of this layout is an EasyTouchRockerView.
        EasyTouchRockerView rockerView = (EasyTouchRockerView) inflate(context, R.layout.easy_touch_layout_rocker_view, null);
        rockerView.setParams(layoutParams);
        rockerView.setRockerListener((state, rockerMotionEvent, angle, distance) -> {
            if (state == STATE_UP) {
                // A release under 90% of the maximum radius does nothing. With a radius of 100, a
                // release at distance 89 is ignored.
                if (distance < rockerView.getRockerMoveMaxRadius() * 0.9) {
                    return;
                }
                // Direction index: 0 left, 1 up, 2 right, 3 down
                int rotation = RotationUtils.toRotationIndex(angle);
                Rect outRect = new Rect();
                rockerView.getWindowVisibleDisplayFrame(outRect);
                float x = rockerMotionEvent.getRawX();
                float y = rockerMotionEvent.getRawY();
                // Setting 150 gives 1, setting 100 gives 1 + 50 * 0.04 = 3, and the default 0
                // gives 7.
                float sensitivity = 1 + (150 - SettingsCache.getInt("easy_touch_operating_sensitivity", 0)) * 0.04f;
                float maxRockerDistance = rockerView.getRockerMoveMaxRadius();
                // The margin is 12% of the screen width, so 1080 px gives about 129.6 px inset
                // from each side of the visible frame.
                float edge = DensityUtil.getScreenWidth() * 0.12f;
                float left = outRect.left + edge;
                float top = outRect.top + edge;
                float right = outRect.right - edge;
                float bottom = outRect.bottom - edge;
                // With sensitivity 3 and a radius of 100, any release closer than 300 counts as a
                // short pull.
                boolean shortPull = distance < sensitivity * maxRockerDistance;
                // Away from the screen edge, a short pull does not trigger an action
                switch (rotation) {
                    // A short pull is ignored only when the finger is released inside the inset
                    // bound on the flick's side. Releasing past that bound near the edge triggers
                    // the action whatever the pull length.
                    case 0:
                        if (x > left && shortPull) {
                            return;
                        }
                        break;
                    case 1:
                        if (y > top && shortPull) {
                            return;
                        }
                        break;
                    case 2:
                        if (x < right && shortPull) {
                            return;
                        }
                        break;
                    case 3:
                        if (y < bottom && shortPull) {
                            return;
                        }
                        break;
                    default:
                        break;
                }
                // Maps the direction index to a directional operation type. SparseIntArray.get
                // returns 0 for a key that is not mapped.
                SparseIntArray operateTypes = new SparseIntArray();
                operateTypes.put(0, OperateInfo.TYPE_DIR_LEFT);
                operateTypes.put(1, OperateInfo.TYPE_DIR_UP);
                operateTypes.put(2, OperateInfo.TYPE_DIR_RIGHT);
                operateTypes.put(3, OperateInfo.TYPE_DIR_DOWN);
                EasyTouchActions.performAction(OperateInfo.CATEGORY_BALL, operateTypes.get(rotation));
            }
        });
        return rockerView;
    }

    /**
     * Uses the sleeping alpha (default 30) when the three-second idle setting is on, otherwise the
     * operating alpha (default 255).
     */
    private void applyAlpha(Boolean it) {
        setRockerAlpha
                (
                        SettingsCache.getBoolean("easy_touch_3s_no_operate") ?
                                SettingsCache.getInt("easy_touch_sleeping_alpha", 30) :
                                SettingsCache.getInt("easy_touch_operating_alpha", 255)
                );
    }

    /**
     * Shows the changed alpha right away as a preview, then re-emits so that three seconds later
     * applyAlpha sets the value the settings call for. Sleeping alpha is only previewed while
     * easy_touch_enable is true.
     */
    public void onAlphaChanged(String key) {
        if ("easy_touch_operating_alpha".equals(key)) {
            setRockerAlpha(SettingsCache.getInt(key, 255));
        } else if ("easy_touch_sleeping_alpha".equals(key) && SettingsCache.getBoolean("easy_touch_enable")) {
            setRockerAlpha(SettingsCache.getInt(key, 30));
        }
        alphaSubject.onNext(true);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Debounce lets an emission through only after three quiet seconds. The result is applied
        // on the main thread because it changes the view, and errors go to an empty consumer.
        disposables.add(alphaSubject.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMap(Observable::just)
                .debounce(3L, TimeUnit.SECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(it -> applyAlpha(it), Functions.emptyConsumer()));
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwards configuration changes, such as rotation, to the manager singleton.
        FloatingBallManager.getInstance().onConfigurationChanged(newConfig);
    }


    @Override
    protected void onDetachedFromWindow() {
        // Disposes the subscription so that no pending debounced alpha update runs after detach.
        // clear leaves the composite usable for a later attach.
        disposables.clear();
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Down and move show the operating alpha at once. Up and cancel leave drag mode and start
        // the three-second idle timer.
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_DOWN:
                setRockerAlpha(SettingsCache.getInt("easy_touch_operating_alpha", 255));
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                setLongPressMoveMode(false);
                alphaSubject.onNext(true);
                break;
        }
        // In drag mode, events go only to the drag helper and skip the gesture detector and the
        // base rocker handling. Returning true keeps the rest of the gesture coming to this view.
        if (!isLongPressMoveMode()) {
            gestureDetector.onTouchEvent(event);
            super.onTouchEvent(event);
        } else {
            dragHelper.moveWindow(event);
        }
        return true;
    }

    public void setParams(WindowManager.LayoutParams layoutParams) {
        this.layoutParams = layoutParams;
    }

    /**
     * Tracks the last raw pointer position. recordDown must run before moves arrive, which
     * onLongPress does.
     */
    class DragHelper {
        float downRawX;
        float downRawY;
        float currentRawX;
        float currentRawY;

        void recordDown(MotionEvent event) {
            downRawX = event.getRawX();
            downRawY = event.getRawY();
        }

        void moveWindow(MotionEvent event) {
            if (layoutParams != null && windowManager != null) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    currentRawX = event.getRawX();
                    currentRawY = event.getRawY();
                    // Applies the change since the previous event, then makes the current point
                    // the new base. Down at (100,200) and a move to (110,195) shift the window by
                    // (10,-5).
                    layoutParams.x += (int) (currentRawX - downRawX);
                    layoutParams.y += (int) (currentRawY - downRawY);
                    windowManager.updateViewLayout(EasyTouchRockerView.this, layoutParams);
                    downRawX = currentRawX;
                    downRawY = currentRawY;
                    // Saves the position on every move event, so the last drag position is kept.
                    BallConfig.savePosition(layoutParams.x, layoutParams.y);
                }
            }
        }
    }

    class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Passes the view, the window params and the raw coordinates so the action helper can
            // act on or pass through the tap.
            EasyTouchActions.performOrPenetrate(OperateInfo.CATEGORY_BALL, OperateInfo.TYPE_SINGLE_TAP, EasyTouchRockerView.this,
                    layoutParams, e.getRawX(), e.getRawY());
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            EasyTouchActions.performOrPenetrate(OperateInfo.CATEGORY_BALL, OperateInfo.TYPE_DOUBLE_TAP, EasyTouchRockerView.this,
                    layoutParams, e.getRawX(), e.getRawY());
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // Records the press point so the first drag delta is measured from it before drag mode
            // turns on.
            dragHelper.recordDown(e);
            setLongPressMoveMode(true);
            Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
            if (SettingsCache.getBoolean("easy_touch_long_press_vibrate") && vibrator != null) {
                // Pattern of no delay and 70 ms on, with repeat index -1, gives one short buzz.
                vibrator.vibrate(new long[]{0, 70}, -1);
            }
        }
    }
}
