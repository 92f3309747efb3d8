/*
 * Manages the floating gesture windows along the screen edges, one per category, in a static
 * SparseArray keyed by category. showOverlay sizes a window from the stored ratio and the category
 * size, then adds an EdgeGestureLayout through either the app's WindowManager or the accessibility
 * service's. OverlayEntry records which manager was used, so later updates and removals go to the
 * same one. Gestures from each layout return through dispatchEdgeEvent, which drops short slides,
 * promotes long ones and passes the result to EasyTouchActions. Resizing, background tint and
 * orientation handling all work on the recorded entry and its params.
 */
package xin.sparkle.wechatlite.module.easytouch.edge;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import java.util.Arrays;
import java.util.List;

import xin.sparkle.wechatlite.accessibility.LiteAccessibilityService;
import xin.sparkle.wechatlite.app.AppContext;
import xin.sparkle.wechatlite.module.easytouch.EasyTouchActions;
import xin.sparkle.wechatlite.module.easytouch.EasyTouchSettings;
import xin.sparkle.wechatlite.module.easytouch.GeometryUtils;
import xin.sparkle.wechatlite.module.easytouch.edge.gesture.EdgeGestureLayout;
import xin.sparkle.wechatlite.module.easytouch.model.OperateInfo;

public class EdgeOverlayManager {

    /**
     * Holds one entry per shown category; setAccessibilityMode may leave null values here, and
     * get() treats those the same as a missing key.
     */
    private static final SparseArray<OverlayEntry> overlays = new SparseArray<>();
    /**
     * Only these four directional types go through the minimum-distance check in
     * dispatchEdgeEvent.
     */
    private static final List<Integer> SLIDE_TYPES = Arrays.asList(OperateInfo.TYPE_DIR_LEFT, OperateInfo.TYPE_DIR_RIGHT,
            OperateInfo.TYPE_DIR_DOWN, OperateInfo.TYPE_DIR_UP);
    /**
     * Set once from the cover-all setting when the class loads; setAccessibilityMode changes it
     * later, and addOverlay reads it for each new window.
     */
    private static boolean accessibilityMode = EasyTouchSettings.isCoverAll();

    public static void showOverlay(final int category) {
        // Example: a stored ratio of {0.5, 0.25} with a category size of 40 by 400 gives a 20 by
        // 100 window; the casts truncate toward zero.
        float[] ratio = EasyTouchSettings.getRatio(category);
        int widthPx = (int) (ratio[0] * EasyTouchSettings.getCategoryWidth(category));
        int heightPx = (int) (ratio[1] * EasyTouchSettings.getCategoryHeight(category));
        WindowManager.LayoutParams layoutParams = createLayoutParams(category, widthPx, heightPx);
        // Does nothing if the category already has a window, so a changed ratio has to go through
        // resizeOverlay rather than another call to this method.
        ensureOverlay(category, layoutParams);
    }

    public static int getWindowType(boolean preferAccessibility) {
        int windowType;
        // The accessibility overlay type is used only when it is asked for and
        // canUseAccessibilityWindow allows it; otherwise the API level decides, with TYPE_PHONE
        // below Android O.
        if (preferAccessibility && canUseAccessibilityWindow()) {
            windowType = WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                windowType = WindowManager.LayoutParams.TYPE_PHONE;
            }
        }
        return windowType;
    }

    /**
     * Moves every existing overlay to the WindowManager matching the new mode: removed from the
     * one it was added with, then added with the other. Removal failures are ignored. The entry's
     * flag changes only when the add succeeds; a failed add, or no WindowManager for the new mode,
     * drops the entry, so a later showOverlay adds the window again.
     */
    public static void setAccessibilityMode(boolean accessibilityMode) {
        EdgeOverlayManager.accessibilityMode = accessibilityMode;
        AccessibilityService service = LiteAccessibilityService.getInstance();
        WindowManager serviceWM = null;
        if (service != null) {
            serviceWM = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        }
        WindowManager appWM = (WindowManager) AppContext.get().getSystemService(Context.WINDOW_SERVICE);
        for (int i = 0; i < overlays.size(); i++) {
            OverlayEntry overlayEntry = overlays.valueAt(i);
            if (overlayEntry == null) {
                continue;
            }
            View view = overlayEntry.view;
            // The manager to remove from comes from the entry's own flag, so each window is
            // detached from the manager it was actually added with.
            WindowManager old = overlayEntry.accessibility ? serviceWM : appWM;
            WindowManager now = accessibilityMode ? serviceWM : appWM;
            WindowManager.LayoutParams params = overlayEntry.params;
            params.type = getWindowType(accessibilityMode);
            if (old != null) {
                try {
                    old.removeViewImmediate(view);
                } catch (Exception ignored) {
                }
            }
            if (now != null) {
                try {
                    now.addView(view, params);
                    overlayEntry.accessibility = accessibilityMode;
                    continue;
                } catch (Exception ignored) {
                }
            }
            overlays.setValueAt(i, null);
        }
    }

    static void hideOverlay(int category) {
        removeOverlay(category);
    }

    private static boolean canUseAccessibilityWindow() {
        // All three conditions must hold: the cover-all setting is on, the service is running, and
        // the API level is at least 22, where TYPE_ACCESSIBILITY_OVERLAY exists.
        return EasyTouchSettings.isCoverAll() && LiteAccessibilityService.isAccessibilityServiceRunning()
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    /**
     * Pins each category to a screen corner, the middle of a side, or the middle of the top or
     * bottom edge; the map is rebuilt on every call.
     */
    private static SparseIntArray createGravityMap() {
        SparseIntArray gravityMap = new SparseIntArray();
        gravityMap.put(OperateInfo.CATEGORY_EDGE_LEFT_1, Gravity.TOP | Gravity.LEFT);
        gravityMap.put(OperateInfo.CATEGORY_EDGE_LEFT_2, Gravity.CENTER_VERTICAL | Gravity.LEFT);
        gravityMap.put(OperateInfo.CATEGORY_EDGE_LEFT_3, Gravity.BOTTOM | Gravity.LEFT);
        gravityMap.put(OperateInfo.CATEGORY_EDGE_RIGHT_1, Gravity.TOP | Gravity.RIGHT);
        gravityMap.put(OperateInfo.CATEGORY_EDGE_RIGHT_2, Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        gravityMap.put(OperateInfo.CATEGORY_EDGE_RIGHT_3, Gravity.BOTTOM | Gravity.RIGHT);
        gravityMap.put(OperateInfo.CATEGORY_EDGE_BOTTOM_1, Gravity.BOTTOM | Gravity.LEFT);
        gravityMap.put(OperateInfo.CATEGORY_EDGE_BOTTOM_2, Gravity.BOTTOM);
        gravityMap.put(OperateInfo.CATEGORY_EDGE_BOTTOM_3, Gravity.BOTTOM | Gravity.RIGHT);
        gravityMap.put(OperateInfo.CATEGORY_EDGE_TOP_1, Gravity.TOP | Gravity.LEFT);
        gravityMap.put(OperateInfo.CATEGORY_EDGE_TOP_2, Gravity.TOP);
        gravityMap.put(OperateInfo.CATEGORY_EDGE_TOP_3, Gravity.TOP | Gravity.RIGHT);
        gravityMap.put(OperateInfo.CATEGORY_EDGE_CORNER_LT, Gravity.TOP | Gravity.LEFT);
        gravityMap.put(OperateInfo.CATEGORY_EDGE_CORNER_LB, Gravity.BOTTOM | Gravity.LEFT);
        gravityMap.put(OperateInfo.CATEGORY_EDGE_CORNER_RT, Gravity.TOP | Gravity.RIGHT);
        gravityMap.put(OperateInfo.CATEGORY_EDGE_CORNER_RB, Gravity.BOTTOM | Gravity.RIGHT);
        return gravityMap;
    }

    static WindowManager.LayoutParams createLayoutParams(int category, int widthPx, int heightPx) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // NOT_FOCUSABLE leaves key input with the app underneath while touches inside the strip
        // still reach it; LAYOUT_IN_SCREEN and LAYOUT_NO_LIMITS let the strip be placed against
        // the screen edges.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        params.format = PixelFormat.TRANSLUCENT;
        // SparseIntArray returns 0 for a category that is not in the map, which is
        // Gravity.NO_GRAVITY.
        params.gravity = createGravityMap().get(category);
        params.width = widthPx;
        params.height = heightPx;
        return params;
    }

    static void updateLayoutParams(int category, WindowManager.LayoutParams params) {
        // Expects an entry to exist for the category; the given params replace the stored ones
        // before the window is updated.
        OverlayEntry overlayEntry = overlays.get(category);
        overlayEntry.params = params;
        updateOverlayLayout(overlayEntry.view, params, overlayEntry.accessibility);
    }

    /**
     * Returns quietly when the category has no window, so moving a seek bar while the strip is
     * hidden only changes the ratio the caller saved.
     */
    static void resizeOverlay(int category, int newWidth, int newHeight) {
        OverlayEntry overlayEntry = overlays.get(category);
        if (overlayEntry == null) {
            return;
        }
        WindowManager.LayoutParams layoutParams = overlayEntry.params;
        if (layoutParams == null) {
            return;
        }
        layoutParams.width = newWidth;
        layoutParams.height = newHeight;
        updateLayoutParams(category, layoutParams);
    }

    /**
     * Uses the manager the view was added with. In accessibility mode it does nothing when the
     * service is not running, and a failure from updateViewLayout, such as a view that is no
     * longer attached, is printed and swallowed.
     */
    private static void updateOverlayLayout(View v, WindowManager.LayoutParams params, boolean accessibility) {
        try {
            WindowManager windowManager;
            if (accessibility) {
                if (!LiteAccessibilityService.isAccessibilityServiceRunning()) {
                    return;
                }
                AccessibilityService service = LiteAccessibilityService.getInstance();
                windowManager = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
                if (windowManager == null) {
                    return;
                }
            } else {
                windowManager = (WindowManager) AppContext.get().getSystemService(Context.WINDOW_SERVICE);
                if (windowManager == null) {
                    return;
                }
            }
            windowManager.updateViewLayout(v, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void setOverlayBackground(int category, boolean editing, int colorPressed) {
        OverlayEntry overlayEntry = overlays.get(category);
        if (overlayEntry == null) {
            return;
        }
        // A color of 0 is fully transparent, so leaving edit mode makes the strip invisible again.
        overlayEntry.view.setBackgroundColor(editing ? colorPressed : 0);
    }

    static void ensureOverlay(int category, WindowManager.LayoutParams layoutParams) {
        OverlayEntry overlayEntry = overlays.get(category);
        if (overlayEntry != null) {
            return;
        }
        addOverlay(category, layoutParams);
    }

    private static void dispatchEdgeEvent(final int category, final EdgeGestureLayout layout, final WindowManager.LayoutParams params,
                                          int actionType, boolean longSlide, float startX, float startY, float endX, float endY) {
        // Events the layout flags as long slides are dropped here; long slides are recognised
        // below from their distance instead.
        if (longSlide) {
            return;
        }

        // Example: a slide from (10, 100) to (130, 120) is about 121.7 long; with a minimum of 50
        // it passes, while a slide of 30 or less would be discarded as a stray touch.
        if (SLIDE_TYPES.contains(actionType)
                && GeometryUtils.distanceBetween(startX, startY, endX, endY) <= EasyTouchSettings.getSlideMinValidDistance()) {
            return;
        }

        // 类型 1、3 按横向距离判断，其余按纵向距离
        float slideDistance;
        if (OperateInfo.TYPE_DIR_LEFT == actionType || OperateInfo.TYPE_DIR_RIGHT == actionType) {
            slideDistance = Math.abs(startX - endX);
        } else {
            slideDistance = Math.abs(startY - endY);
        }
        // Continuing the example, the horizontal distance is 120, so a long-slide setting of 100
        // turns it into the long type, while a setting of 150 keeps it as a normal slide.
        boolean isLongSlide = slideDistance > EasyTouchSettings.getSlideLongDistance();
        int targetActionType = actionType;
        if (isLongSlide) {
            targetActionType = OperateInfo.convertToLongSlideType(actionType);
        }
        // The end point, truncated to whole pixels, is passed on as the position of the action.
        int x = (int) endX, y = (int) endY;
        EasyTouchActions.performOrPenetrate(category, targetActionType, layout, params, x, y);
    }

    private static void removeOverlay(int category) {
        View view;
        WindowManager windowManager = null;
        boolean accessibility;
        try {
            OverlayEntry overlayEntry = overlays.get(category);
            // The entry is removed from the map before the window is, so the category counts as
            // hidden even if removal below fails or finds no manager.
            overlays.remove(category);
            if (overlayEntry == null) {
                return;
            }
            view = overlayEntry.view;
            accessibility = overlayEntry.accessibility;
            // The app manager is fetched in this first try block; the service manager is fetched
            // in the second, where a missing service simply ends the call.
            if (!accessibility) {
                windowManager = (WindowManager) AppContext.get().getSystemService(Context.WINDOW_SERVICE);
                if (windowManager == null) {
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        try {
            if (accessibility) {
                AccessibilityService accessibilityService = LiteAccessibilityService.getInstance();
                if (accessibilityService == null) {
                    return;
                }
                windowManager = (WindowManager) accessibilityService.getSystemService(Context.WINDOW_SERVICE);
                if (windowManager == null) {
                    return;
                }
            }
            windowManager.removeViewImmediate(view);
        } catch (Exception ignored) {
        }
    }

    private static void addOverlay(final int category, WindowManager.LayoutParams params) {
        // Clears any earlier window for the category, so at most one layout is attached per
        // category.
        removeOverlay(category);

        // Built on the application context, so the window is not tied to an activity. Its
        // configuration callback re-sizes this category when the orientation changes.
        final EdgeGestureLayout edgeGestureLayout = new EdgeGestureLayout(AppContext.get()) {
            @Override
            protected void onConfigurationChanged(Configuration newConfig) {
                super.onConfigurationChanged(newConfig);
                EdgeOverlayManager.onOverlayConfigurationChanged(category, newConfig);
            }
        };
        // The listener captures the category, the layout and this params object, and
        // dispatchEdgeEvent passes them on to EasyTouchActions.
        edgeGestureLayout.setEventListener((actionType, longSlide, startX, startY, endX, endY) ->
                dispatchEdgeEvent(category, edgeGestureLayout, params, actionType, longSlide, startX, startY, endX, endY));
        WindowManager windowManager;
        boolean accessibility;
        final OverlayEntry overlayEntry;
        try {
            params.type = getWindowType(accessibilityMode);
            // The entry starts with the app flag and is set to the accessibility flag only after
            // addView succeeds.
            overlayEntry = new OverlayEntry(edgeGestureLayout, params, false);
            // This condition and the window type chosen above both depend on the mode and on
            // canUseAccessibilityWindow, so the window type matches the manager that is used.
            accessibility = accessibilityMode && canUseAccessibilityWindow();
            if (!accessibility) {
                windowManager = (WindowManager) AppContext.get().getSystemService(Context.WINDOW_SERVICE);
            } else {
                windowManager = (WindowManager) LiteAccessibilityService.getInstance().getSystemService(Context.WINDOW_SERVICE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        try {
            // The entry is stored only after addView succeeds; on failure nothing is recorded, and
            // the next showOverlay tries again.
            windowManager.addView(edgeGestureLayout, params);
            if (!accessibility) {
                overlayEntry.accessibility = false;
                overlays.put(category, overlayEntry);
            } else {
                overlays.put(category, overlayEntry);
                overlayEntry.accessibility = true;
            }
        } catch (Exception ignored) {
        }
    }

    private static void onOverlayConfigurationChanged(int category, Configuration newConfig) {
        OverlayEntry overlayEntry = overlays.get(category);
        View view = overlayEntry.view;
        WindowManager.LayoutParams params = overlayEntry.params;
        if (view == null || params == null) {
            return;
        }
        // Hiding in landscape shrinks the window to 0 by 0 instead of removing it, so it keeps its
        // entry and returns to its stored size on the next change out of landscape.
        boolean hideAll = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
                && EasyTouchSettings.isHideWhenLandscape(category);
        if (hideAll) {
            params.width = 0;
            params.height = 0;
        } else {
            float[] ratio = EasyTouchSettings.getRatio(category);
            params.width = (int) (ratio[0] * EasyTouchSettings.getCategoryWidth(category));
            params.height = (int) (ratio[1] * EasyTouchSettings.getCategoryHeight(category));
        }
        updateOverlayLayout(view, params, overlayEntry.accessibility);
    }

    /**
     * Records what later updates and removals need: the attached view, its current params and
     * which WindowManager owns it.
     */
    static class OverlayEntry {

        View view;
        WindowManager.LayoutParams params;
        /**
         * 是否使用无障碍WindowManager
         */
        boolean accessibility;

        OverlayEntry(View view, WindowManager.LayoutParams params, boolean accessibility) {
            this.view = view;
            this.params = params;
            this.accessibility = accessibility;
        }

    }
}
