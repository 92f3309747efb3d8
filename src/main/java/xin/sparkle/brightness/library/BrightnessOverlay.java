/*
 * Owns the single coloured View used as a brightness filter and attaches it to or detaches it from
 * a window manager. init marks the class ready, restores the saved colour and switch state, stores
 * the intent factory and, when scheduling is on, lets the scheduler's time window decide the
 * state. applyEnabled picks at each call between the app's window manager and the accessibility
 * service's, then adds or removes the view and can change the system brightness mode. Listeners
 * registered through addCallback are run by runAllExcept after state changes made elsewhere.
 */
package xin.sparkle.brightness.library;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import java.util.Map;
import java.util.WeakHashMap;

import xin.sparkle.brightness.library.settings.DisplayUtils;
import xin.sparkle.brightness.library.settings.PrefKeys;
import xin.sparkle.brightness.library.settings.SettingsHelper;
import xin.sparkle.brightness.library.service.BrightnessAccessibilityService;

public class BrightnessOverlay {

    /**
     * Throws until init has set initialized; after that the first call creates the instance with
     * the context it is given, and later calls ignore their argument.
     */
    public static BrightnessOverlay getInstance(Context context) {
        if (!initialized) throw new IllegalStateException("请先初始化");
        if (BrightnessOverlay.instance == null) {
            BrightnessOverlay.instance = new BrightnessOverlay(context);
        }
        return BrightnessOverlay.instance;
    }

    static volatile BrightnessOverlay instance;
    static volatile boolean initialized;
    int color;
    boolean enabled;
    Context context;
    WindowManager windowManager;
    WindowManager.LayoutParams layoutParams;
    View view;
    /**
     * Weak keys: a callback stays registered only while its owner holds another reference to it;
     * the values are unused.
     */
    Map<Runnable, Object> callbacks = new WeakHashMap<>();

    BrightnessOverlay(Context context) {
        this.context = context.getApplicationContext();
        // The window manager and the view come from the context passed in, while later lookups use
        // the application context.
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = DisplayUtils.createOverlayParams(this.context);
        view = new View(context) {
            @Override
            protected void onConfigurationChanged(Configuration newConfig) {
                super.onConfigurationChanged(newConfig);
                layoutParams.width = DisplayUtils.getOverlayWidth(BrightnessOverlay.this.context);
                layoutParams.height = DisplayUtils.getOverlayHeight(BrightnessOverlay.this.context);
                Log.e("View", String.format("update: w=%s, h=%s", layoutParams.width, layoutParams.height));
                windowManager.updateViewLayout(view, layoutParams);
            }
        };
    }

    public static void init(Application application, IntentFactoryHolder.IntentFactory intentFactory) {
        // Set before getInstance, which would otherwise throw.
        BrightnessOverlay.initialized = true;
        BrightnessOverlay.getInstance(application).applyInitialState();
        IntentFactoryHolder.setIntentFactory(intentFactory);
        boolean scheduleEnabled = SettingsHelper.getPrefs(application).getBoolean(PrefKeys.openCloseTimerKey, false);
        AutoBrightnessScheduler.init(application).setScheduleEnabled(scheduleEnabled);
        // With scheduling on, the current time decides the state, overriding the saved switch read
        // in applyInitialState; apply writes it asynchronously.
        if (scheduleEnabled) {
            boolean inWindow = AutoBrightnessScheduler.init(application).isInWindow();
            BrightnessOverlay.instance.setEnabled(inWindow);
            SettingsHelper.getPrefs(application).edit().putBoolean(PrefKeys.switchKey, inWindow).apply();
        }
    }

    /**
     * Runs on the instance init has just created. Without overlay permission the saved switch is
     * ignored and the overlay starts off; force makes applyEnabled run even though the flag is
     * already false.
     */
    private void applyInitialState() {
        SharedPreferences pref = SettingsHelper.getPrefs(context);
        int color = pref.getInt(PrefKeys.colorKey, 0);
        boolean enabled = false;
        if (!DisplayUtils.needsOverlayPermission(context)) {
            enabled = pref.getBoolean(PrefKeys.switchKey, false);
        }
        BrightnessOverlay.instance.color = color;
        BrightnessOverlay.instance.applyEnabled(enabled, true);
        Log.e("initAppLaunch", String.format("enable:%s, argb:%s, color=%s", enabled, Integer.toHexString(color), getColor()));
    }

    private boolean readAccessibilityOverlayPref() {
        return SettingsHelper.getPrefs(context).getBoolean(PrefKeys.accessibilityOverlayKey, false);
    }

    public void setColor(int color) {
        this.color = color;
        if (view != null) view.setBackgroundColor(color);
    }

    /**
     * Lets the caller that made a change skip its own callback; pass null to run all of them.
     */
    public void runAllExcept(Runnable except) {
        for (Runnable callback : callbacks.keySet()) {
            if (callback != null && callback != except)
                callback.run();
        }
    }

    public void setEnabled(boolean enabled) {
        applyEnabled(enabled, false);
    }

    public void applyEnabled(boolean enabled, boolean force) {
        // An unchanged state does nothing unless forced; force lets a caller re-attach the view
        // with freshly chosen window parameters.
        if (enabled == this.enabled && !force) return;
        // Detaches a view that is showing so it can be added again below, possibly to a different
        // window manager.
        if (force && this.enabled) {
            try {
                windowManager.removeViewImmediate(view);
            } catch (Exception e) {
            }
        }
        // The accessibility window needs a live service instance, API 22 or later for
        // TYPE_ACCESSIBILITY_OVERLAY, and the user's preference.
        boolean useAccessibilityWindow = BrightnessAccessibilityService.instance != null
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1
                && readAccessibilityOverlayPref();
        if (useAccessibilityWindow) {
            WindowManager windowManager = (WindowManager) BrightnessAccessibilityService.instance.getSystemService(Context.WINDOW_SERVICE);
            if (windowManager != null) {
                try {
                    // Removes the view from the current manager before switching to the service's
                    // one.
                    this.windowManager.removeViewImmediate(view);
                } catch (Exception e) {
                }
                this.windowManager = windowManager;
                layoutParams = DisplayUtils.createOverlayParams(context);
                layoutParams.type = WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY;
            }
        } else {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            layoutParams = DisplayUtils.createOverlayParams(context);
        }
        this.enabled = enabled;
        if (enabled) {
            layoutParams.width = DisplayUtils.getOverlayWidth(context);
            layoutParams.height = DisplayUtils.getOverlayHeight(context);
            Log.e("View", String.format("enable: w=%s, h=%s, color=%s", layoutParams.width, layoutParams.height, getColor()));
            view.setBackgroundColor(getColor());
            // Without overlay permission it stops here, after setting the flag and colour but
            // before adding the view.
            if (DisplayUtils.needsOverlayPermission(context)) return;
            windowManager.addView(view, layoutParams);
            // Optionally forces manual mode and applies the stored brightness, falling back to the
            // current system value; skipped without write-settings permission.
            if (SettingsHelper.getPrefs(context).getBoolean(PrefKeys.openWithManualBrightnessKey, false) && !DisplayUtils.needsWriteSettingsPermission(context)) {
                DisplayUtils.setAutoBrightnessMode(context, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                DisplayUtils.setSystemBrightness(context, SettingsHelper.getPrefs(context).getInt(PrefKeys.brightnessValueKey, DisplayUtils.getSystemBrightness(context)));
            }
        } else {
            if (SettingsHelper.getPrefs(context).getBoolean(PrefKeys.closeWithAutoBrightnessKey, false) && !DisplayUtils.needsWriteSettingsPermission(context))
                DisplayUtils.setAutoBrightnessMode(context, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
            try {
                // Removal throws if the view is not attached, for example after the permission
                // return above; the exception is logged.
                windowManager.removeViewImmediate(view);
            } catch (Exception e) {
                this.enabled = false;
                Log.e("error", e.getMessage());
            }
        }
    }

    /**
     * Same API and preference test as applyEnabled, without requiring the service instance to be
     * running.
     */
    public boolean canShow() {
        return DisplayUtils.isLollipopMr1OrLater() && readAccessibilityOverlayPref();
    }

    public int getColor() {
        return color;
    }

    public void addCallback(Runnable runnable) {
        callbacks.put(runnable, null);
    }

    public boolean isEnabled() {
        return enabled;
    }
}
