/*
 * Configures the brightness overlay library at startup by pointing its preference keys and prefs
 * file at this app's settings, then registering which activities the library opens.
 */
package xin.sparkle.wechatlite.init.tasks;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import xin.sparkle.brightness.library.BrightnessOverlay;
import xin.sparkle.brightness.library.IntentFactoryHolder;
import xin.sparkle.brightness.library.settings.PrefKeys;
import xin.sparkle.wechatlite.brightness.BrightnessHomeActivity;
import xin.sparkle.wechatlite.brightness.BrightnessMoreActivity;
import xin.sparkle.wechatlite.init.IInit;

public class BrightnessInit implements IInit {
    @Override
    public void asyncInit(Application application) {

    }

    @Override
    public void init(Application application) {
        // These static keys are set before BrightnessOverlay.init so the library already sees
        // these names when it initializes.
        PrefKeys.colorKey = "brightness_color";
        PrefKeys.quickColorsKey = "brightness_quick_colors";
        PrefKeys.switchKey = "brightness_switch";
        PrefKeys.prefsName = "remind_magic_settings";
        // The factory maps the library's primary intent to the home screen and its secondary
        // intent to the more-options screen, each built from the context the library passes in.
        BrightnessOverlay.init(application, new IntentFactoryHolder.IntentFactory() {
            @Override
            public Intent createPrimaryIntent(Context context) {
                return new Intent(context, BrightnessHomeActivity.class);
            }

            @Override
            public Intent createSecondaryIntent(Context context) {
                return new Intent(context, BrightnessMoreActivity.class);
            }
        });
    }
}
