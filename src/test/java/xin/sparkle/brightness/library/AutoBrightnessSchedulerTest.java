/*
 * Robolectric tests for AutoBrightnessScheduler's daily time window. Helpers set the open and
 * close times, fake the local clock through BrightnessRule, and advance the main looper by minutes
 * so timers fire as simulated time passes. One test checks which times count as inside the window.
 * Another checks that an enabled schedule turns the overlay on and off at the window's edges and
 * repeats daily. A third checks that an open without overlay permission falls back to the home
 * screen and retries the next day.
 */
package xin.sparkle.brightness.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import xin.sparkle.brightness.library.settings.PrefKeys;
import xin.sparkle.brightness.library.settings.SettingsHelper;
import xin.sparkle.wechatlite.brightness.BrightnessHomeActivity;

@RunWith(RobolectricTestRunner.class)
public class AutoBrightnessSchedulerTest {
    @Rule
    public final BrightnessRule rule = new BrightnessRule();

    private final Application app = RuntimeEnvironment.getApplication();
    private final AutoBrightnessScheduler scheduler = AutoBrightnessScheduler.init(app);

    private void window(int openHour, int openMinutes, int closeHour, int closeMinutes) {
        // true sets the open time and false the close time.
        scheduler.setTimeWindow(true, openHour, openMinutes);
        scheduler.setTimeWindow(false, closeHour, closeMinutes);
    }

    private boolean inWindowAt(int hour, int minutes) {
        BrightnessRule.setLocalTime(hour, minutes);
        return scheduler.isInWindow();
    }

    private void idleMinutes(long minutes) {
        // Runs the main-looper tasks and timers due within the span, moving the simulated clock
        // forward.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
    }

    @Test
    public void isInWindowAcrossMidnightAndEqualTimes() {
        window(22, 0, 6, 0);
        assertTrue(inWindowAt(23, 30));
        assertTrue(inWindowAt(5, 0));
        assertFalse(inWindowAt(12, 0));
        // Neither the open time nor the close time itself counts as inside.
        assertFalse(inWindowAt(22, 0));
        assertFalse(inWindowAt(6, 0));
        // Equal open and close times give an empty window.
        window(8, 0, 8, 0);
        assertFalse(inWindowAt(8, 0));
        assertFalse(inWindowAt(12, 0));
    }

    @Test
    public void timersFireAtNextOpenAndCloseTimeThenDaily() {
        ShadowSettings.setCanDrawOverlays(true);
        BrightnessOverlay overlay = BrightnessOverlay.getInstance(app);
        BrightnessRule.setLocalTime(23, 30);
        // At 23:30 the close time 23:45 is 15 minutes away and the open time 6:15 is 405 minutes
        // away.
        window(6, 15, 23, 45);
        scheduler.setScheduleEnabled(true);
        // the close timer, due first, is an alarm on the clock that counts the time the phone sleeps
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(AlarmManager.ELAPSED_REALTIME, shadowOf(alarms).peekNextScheduledAlarm().type);
        assertEquals(SystemClock.elapsedRealtime() + 15 * 60_000L, shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime);
        // 404 minutes reaches 6:14, one short of the open time; the next minute hits 6:15.
        idleMinutes(404);
        assertFalse(overlay.isEnabled());
        idleMinutes(1);
        assertTrue(overlay.isEnabled());
        assertNotNull(BrightnessRule.overlayWindow());
        // Opening also stores the overlay switch as on in the prefs.
        assertTrue(SettingsHelper.getPrefs(app).getBoolean(PrefKeys.switchKey, false));
        // From 6:15, 1049 minutes reaches 23:44 and one more reaches the 23:45 close; 390 minutes
        // after that is 6:15 again.
        idleMinutes(1049);
        assertTrue(overlay.isEnabled());
        idleMinutes(1);
        assertFalse(overlay.isEnabled());
        idleMinutes(390);
        assertTrue(overlay.isEnabled());
        // the timer flag has its own key: it does not force the horizontal overlay
        assertFalse(SettingsHelper.getPrefs(app).getBoolean(PrefKeys.forceOverlayHorizontalKey, false));
    }

    @Test
    public void openTimerWithoutOverlayPermissionOpensHomeAndTriesAgainNextDay() {
        BrightnessRule.setLocalTime(12, 0);
        window(12, 1, 13, 0);
        scheduler.setScheduleEnabled(true);
        // At 12:01 the open timer fires without overlay permission, so the overlay stays off, a
        // toast asks for the permission and the home activity starts in a new task.
        idleMinutes(1);
        assertFalse(BrightnessOverlay.getInstance(app).isEnabled());
        assertEquals("请先开启悬浮窗权限", ShadowToast.getTextOfLatestToast());
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(BrightnessHomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        ShadowSettings.setCanDrawOverlays(true);
        // Once the permission is granted, the open timer fires again at 12:01 the next day.
        idleMinutes(1440);
        assertTrue(BrightnessOverlay.getInstance(app).isEnabled());
    }
}
