/*
 * Gives an activity's helper the shared preferences and the overlay singleton, both fetched once
 * at construction.
 */
package xin.sparkle.brightness.library.delegate;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;

import xin.sparkle.brightness.library.BrightnessOverlay;
import xin.sparkle.brightness.library.settings.SettingsHelper;

public class BrightnessActivityDelegate {
    protected final Activity activity;
    protected final SharedPreferences preferences;
    protected final BrightnessOverlay overlay;

    protected BrightnessActivityDelegate(Activity activity) {
        this.activity = activity;
        preferences = SettingsHelper.getPrefs(activity);
        // Throws IllegalStateException if BrightnessOverlay.init has not run, so delegates must be
        // created after it.
        overlay = BrightnessOverlay.getInstance(activity);
    }

    protected <T extends View> T findView(int id) {
        return activity.findViewById(id);
    }
}
