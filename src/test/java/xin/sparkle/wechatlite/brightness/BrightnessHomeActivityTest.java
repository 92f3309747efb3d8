/*
 * Drives the brightness home screen through its colour bars, overlay switch, quick-colour grid and
 * "more" button. It checks the preview, the BrightnessOverlay singleton, the overlay window that
 * BrightnessRule reports and the stored preferences. open builds the activity through setup() and
 * bar moves one SeekBar. confirmLatestDialog clicks the positive button of the newest alert
 * dialog, then idles the main looper so work posted by the click has run before the next
 * assertion. Tests that need the overlay window grant the overlay permission first, and the
 * permission test leaves it ungranted on purpose.
 */
package xin.sparkle.wechatlite.brightness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;

import xin.sparkle.brightness.library.BrightnessOverlay;
import xin.sparkle.brightness.library.BrightnessRule;
import xin.sparkle.brightness.library.ResourceIds.ViewIds;
import xin.sparkle.brightness.library.settings.PrefKeys;
import xin.sparkle.brightness.library.settings.SettingsHelper;

@RunWith(RobolectricTestRunner.class)
public class BrightnessHomeActivityTest {
    @Rule
    public final BrightnessRule rule = new BrightnessRule();

    private BrightnessHomeActivity open() {
        return Robolectric.buildActivity(BrightnessHomeActivity.class).setup().get();
    }

    private static void bar(BrightnessHomeActivity activity, int id, int value) {
        ((SeekBar) activity.findViewById(id)).setProgress(value);
    }

    private static void confirmLatestDialog() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Without idling, work the click posted to the main looper would not have run yet, and the
        // following assertions would see the state from before the dialog acted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void barsSetPreviewHexAndOverlayColour() {
        BrightnessHomeActivity activity = open();
        // Alpha 128 is 0x80 and red 255 is 0xff, with green and blue left at 0, so the combined
        // colour is 0x80ff0000 and the result text is its lowercase hex "#80ff0000".
        bar(activity, ViewIds.alpha_bar, 128);
        bar(activity, ViewIds.red_bar, 255);
        assertEquals("#80ff0000", ((TextView) activity.findViewById(ViewIds.result)).getText().toString());
        // The same value must reach the preview's tint, the overlay singleton and the stored
        // colour preference.
        assertEquals(0x80ff0000, activity.findViewById(ViewIds.preview).getBackgroundTintList().getDefaultColor());
        assertEquals(0x80ff0000, BrightnessOverlay.getInstance(activity).getColor());
        assertEquals(0x80ff0000, SettingsHelper.getPrefs(activity).getInt(PrefKeys.colorKey, 0));
    }

    @Test
    public void switchAddsAndRemovesOverlayWindow() {
        // The switch only adds a window once drawing over other apps is allowed; the next test
        // shows what happens without it.
        ShadowSettings.setCanDrawOverlays(true);
        BrightnessHomeActivity activity = open();
        bar(activity, ViewIds.alpha_bar, 100);
        Switch overlaySwitch = activity.findViewById(ViewIds.switch_btn);
        overlaySwitch.setChecked(true);
        View window = BrightnessRule.overlayWindow();
        assertNotNull(window);
        // Alpha 100 with red, green and blue still at 0 gives a window background of argb(100, 0,
        // 0, 0).
        assertEquals(Color.argb(100, 0, 0, 0), ((ColorDrawable) window.getBackground()).getColor());
        assertTrue(SettingsHelper.getPrefs(activity).getBoolean(PrefKeys.switchKey, false));
        overlaySwitch.setChecked(false);
        assertNull(BrightnessRule.overlayWindow());
        assertFalse(BrightnessOverlay.getInstance(activity).isEnabled());
    }

    @Test
    public void switchWithoutOverlayPermissionAsksForItAndStaysOff() {
        // No overlay permission is granted here, so checking the switch is expected to snap back
        // unchecked, add no window and offer a dialog whose confirmation starts the
        // overlay-permission screen for a result.
        BrightnessHomeActivity activity = open();
        Switch overlaySwitch = activity.findViewById(ViewIds.switch_btn);
        overlaySwitch.setChecked(true);
        assertFalse(overlaySwitch.isChecked());
        assertNull(BrightnessRule.overlayWindow());
        confirmLatestDialog();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.getAction());
    }

    @Test
    public void quickColourAppliedOnTapAndRemovedOnLongPress() {
        BrightnessHomeActivity activity = open();
        View quickRoot = activity.findViewById(ViewIds.quick_setting_root);
        // The quick-colour area stays hidden while no quick colour is stored.
        assertEquals(View.GONE, quickRoot.getVisibility());
        bar(activity, ViewIds.alpha_bar, 80);
        bar(activity, ViewIds.blue_bar, 200);
        // Saves the current colour, argb(80, 0, 0, 200), as the first quick colour, which makes
        // the area visible.
        activity.findViewById(ViewIds.add_quick_setting).performClick();
        assertEquals(View.VISIBLE, quickRoot.getVisibility());
        // Moving blue to 10 after saving means a tap that restores 200 proves the item holds its
        // saved colour, not the current bar values.
        bar(activity, ViewIds.blue_bar, 10);
        GridView grid = activity.findViewById(ViewIds.quick_setting_items);
        View item = grid.getAdapter().getView(0, null, grid);
        item.performClick();
        assertEquals(Color.argb(80, 0, 0, 200), BrightnessOverlay.getInstance(activity).getColor());
        assertEquals(200, ((SeekBar) activity.findViewById(ViewIds.blue_bar)).getProgress());
        // A long press followed by confirmation deletes the only entry, which hides the area again
        // and leaves the stored list as an empty string rather than removing the key.
        grid.getAdapter().getView(0, null, grid).performLongClick();
        confirmLatestDialog();
        assertEquals(View.GONE, quickRoot.getVisibility());
        assertEquals("", SettingsHelper.getPrefs(activity).getString(PrefKeys.quickColorsKey, null));
    }

    @Test
    public void storedQuickColoursSkipBadEntries() {
        BrightnessHomeActivity activity = open();
        // Entries are split on commas and only whole integers are kept: "12" and "-5" survive,
        // while "ab", the empty entry and "1.5" are skipped, giving [12, -5].
        SettingsHelper.getPrefs(activity).edit().putString(PrefKeys.quickColorsKey, "12,ab,-5,,1.5").commit();
        assertEquals(java.util.Arrays.asList(12, -5), SettingsHelper.getRecentColors(activity));
        // the grid shows the stored list again when the "more" screen returns
        activity.findViewById(ViewIds.more).performClick();
        Intent more = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BrightnessMoreActivity.class.getName(), more.getComponent().getClassName());
        // Returning RESULT_OK from the "more" screen makes the grid reload the stored list, so it
        // holds the two valid entries.
        shadowOf(activity).receiveResult(more, android.app.Activity.RESULT_OK, null);
        assertEquals(2, ((GridView) activity.findViewById(ViewIds.quick_setting_items)).getAdapter().getCount());
    }
}
