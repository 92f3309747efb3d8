/*
 * Static holder for the app-supplied factory of two intents, set by BrightnessOverlay.init;
 * getIntentFactory returns null until then.
 */
package xin.sparkle.brightness.library;

import android.content.Context;
import android.content.Intent;

public class IntentFactoryHolder {
    static IntentFactory intentFactory;

    public static IntentFactory getIntentFactory() {
        return intentFactory;
    }

    public static void setIntentFactory(IntentFactory intentFactory) {
        IntentFactoryHolder.intentFactory = intentFactory;
    }

    public interface IntentFactory {
        Intent createPrimaryIntent(Context context);

        Intent createSecondaryIntent(Context context);
    }
}
