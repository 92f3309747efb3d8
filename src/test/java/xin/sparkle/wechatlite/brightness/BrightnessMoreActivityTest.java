/*
 * Exercises the extra brightness settings screen: the open/close timer, the switches for manual
 * brightness on open, auto brightness on close and the forced horizontal overlay, and the
 * height-offset bar. @Before opens the activity and keeps the overlay singleton and the
 * preferences that the assertions read. pickTime clicks a time field, sets the newest
 * TimePickerDialog, confirms it and idles the main looper so the chosen time is applied. The tests
 * grant the overlay permission first, because enabling the overlay adds a real window whose layout
 * params they then inspect.
 */
package xin.sparkle.wechatlite.brightness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

import xin.sparkle.brightness.library.BrightnessOverlay;
import xin.sparkle.brightness.library.BrightnessRule;
import xin.sparkle.brightness.library.ResourceIds.ViewIds;
import xin.sparkle.brightness.library.settings.PrefKeys;
import xin.sparkle.brightness.library.settings.SettingsHelper;

@RunWith(RobolectricTestRunner.class)
public class BrightnessMoreActivityTest {
    @Rule
    public final BrightnessRule rule = new BrightnessRule();

    private BrightnessMoreActivity activity;
    private BrightnessOverlay overlay;
    private SharedPreferences prefs;

    @Before
    public void open() {
        activity = Robolectric.buildActivity(BrightnessMoreActivity.class).setup().get();
        overlay = BrightnessOverlay.getInstance(activity);
        prefs = SettingsHelper.getPrefs(activity);
    }

    private void pickTime(int id, int hour, int minutes) {
        activity.findViewById(id).performClick();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minutes);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void check(int id, boolean checked) {
        ((Switch) activity.findViewById(id)).setChecked(checked);
    }

    /**
     * Only valid while the overlay window is added; with no window, overlayWindow() gives null and
     * the cast chain would throw.
     */
    private static WindowManager.LayoutParams overlayParams() {
        return (WindowManager.LayoutParams) BrightnessRule.overlayWindow().getLayoutParams();
    }

    @Test
    public void timerWithOpenAndCloseTimesFollowsTheWindow() {
        ShadowSettings.setCanDrawOverlays(true);
        // Fixes the local time at 12:00, so the window picked below opens 10 minutes from now and
        // closes 10 minutes after that.
        BrightnessRule.setLocalTime(12, 0);
        pickTime(ViewIds.open_time, 12, 10);
        pickTime(ViewIds.close_time, 12, 20);
        assertEquals("12:10", ((TextView) activity.findViewById(ViewIds.open_time)).getText().toString());
        // The timer is switched on before the open time, so the overlay must stay off for now.
        check(ViewIds.open_close_timer_switch, true);
        assertFalse(overlay.isEnabled());
        // Advancing the looper clock by 10 minutes reaches 12:10, the open time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertTrue(overlay.isEnabled());
        assertNotNull(BrightnessRule.overlayWindow());
        // Ten more minutes reach the 12:20 close time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertFalse(overlay.isEnabled());
        // a window that holds the present time turns the overlay on at once
        pickTime(ViewIds.open_time, 11, 50);
        assertTrue(overlay.isEnabled());
        assertTrue(prefs.getBoolean(PrefKeys.switchKey, false));
        // The timer must not touch the horizontal-mode preference.
        assertFalse(prefs.getBoolean(PrefKeys.forceOverlayHorizontalKey, false));
    }

    @Test
    public void switchesStoreTheirPreferenceAndOverlayHonoursThem() {
        ShadowSettings.setCanDrawOverlays(true);
        ContentResolver resolver = activity.getContentResolver();
        // Mode 1 is automatic brightness and mode 0 is manual; the system level starts at 50,
        // while the app's stored level is 120.
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, 1);
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 50);
        prefs.edit().putInt(PrefKeys.brightnessValueKey, 120).commit();
        check(ViewIds.open_with_manual_brightness, true);
        check(ViewIds.close_with_auto_brightness, true);
        check(ViewIds.force_overlay_horizontal_mode, true);
        assertTrue(prefs.getBoolean(PrefKeys.openWithManualBrightnessKey, false));
        assertTrue(prefs.getBoolean(PrefKeys.closeWithAutoBrightnessKey, false));
        assertTrue(prefs.getBoolean(PrefKeys.forceOverlayHorizontalKey, false));

        // With the manual-on-open switch set, enabling switches the system to manual mode and
        // applies the stored 120 rather than keeping 50.
        overlay.setEnabled(true);
        assertEquals(0, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
        assertEquals(120, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, -1));
        // Forced horizontal mode is expected to make the overlay square, with width equal to
        // height.
        assertEquals(overlayParams().width, overlayParams().height);

        check(ViewIds.force_overlay_horizontal_mode, false);
        // The height is taken with horizontal mode off, as the baseline for the offset.
        int height = overlayParams().height;
        ((SeekBar) activity.findViewById(ViewIds.manual_fix_height)).setProgress(BrightnessMoreActivity.HEIGHT_OFFSET_ZERO + 10);
        assertEquals(10, prefs.getInt(PrefKeys.brightnessHeightOffsetKey, 0));
        float density = activity.getResources().getDisplayMetrics().density;
        // The offset is in dp and converted with the screen density, so a density of 2.0 would add
        // 20 px and a density of 1.0 would add 10 px.
        assertEquals(Math.round(10 * density), overlayParams().height - height);

        overlay.setEnabled(false);
        // With the auto-on-close switch set, disabling the overlay puts brightness back to
        // automatic mode.
        assertEquals(1, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
    }
}
