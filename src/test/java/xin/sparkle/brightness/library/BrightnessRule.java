package xin.sparkle.brightness.library;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

import xin.sparkle.brightness.library.service.BrightnessAccessibilityService;
import xin.sparkle.wechatlite.init.tasks.BrightnessInit;

/**
 * The overlay is a process singleton and Robolectric keeps statics between tests: each test starts
 * with a fresh overlay on its own application (the app's BrightnessInit run again), and the time
 * zone a test sets is put back.
 */
public class BrightnessRule extends ExternalResource {
    private final TimeZone zone = TimeZone.getDefault();

    @Override
    protected void before() {
        BrightnessOverlay.instance = null;
        BrightnessAccessibilityService.instance = null;
        ShadowAlarmManager.setAutoSchedule(true);
        new BrightnessInit().init(RuntimeEnvironment.getApplication());
    }

    @Override
    protected void after() {
        BrightnessOverlay.instance = null;
        TimeZone.setDefault(zone);
    }

    /** Moves the default time zone so that the local time is now hour:minutes:30. */
    public static void setLocalTime(int hour, int minutes) {
        long day = 24 * 3600_000L;
        long target = (hour * 60 + minutes) * 60_000L + 30_000;
        long offset = Math.floorMod(target - System.currentTimeMillis() + day / 2, day) - day / 2;
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "test"));
    }

    /** The overlay window added through the application's window manager, or null. */
    public static View overlayWindow() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                return view;
            }
        }
        return null;
    }
}
