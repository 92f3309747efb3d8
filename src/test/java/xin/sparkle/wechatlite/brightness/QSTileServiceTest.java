/*
 * Checks the quick settings tile. With overlay permission, a tap toggles the overlay singleton and
 * its window on and then off again. Without the permission, a tap leaves the overlay off and
 * starts BrightnessHomeActivity from the application context. The tile service is built and
 * created as a field, so each test gets a freshly created one.
 */
package xin.sparkle.wechatlite.brightness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import xin.sparkle.brightness.library.BrightnessOverlay;
import xin.sparkle.brightness.library.BrightnessRule;
import xin.sparkle.brightness.library.service.QSTileService;

@RunWith(RobolectricTestRunner.class)
public class QSTileServiceTest {
    @Rule
    public final BrightnessRule rule = new BrightnessRule();

    private final QSTileService tile = Robolectric.buildService(QSTileService.class).create().get();

    @Test
    public void tapTogglesOverlay() {
        ShadowSettings.setCanDrawOverlays(true);
        tile.onClick();
        assertTrue(BrightnessOverlay.getInstance(tile).isEnabled());
        assertNotNull(BrightnessRule.overlayWindow());
        tile.onClick();
        assertFalse(BrightnessOverlay.getInstance(tile).isEnabled());
        assertNull(BrightnessRule.overlayWindow());
    }

    @Test
    public void tapWithoutOverlayPermissionOpensHome() {
        // No overlay permission is granted in this test, so the tap falls through to opening the
        // home screen.
        tile.onClick();
        assertFalse(BrightnessOverlay.getInstance(tile).isEnabled());
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BrightnessHomeActivity.class.getName(), home.getComponent().getClassName());
    }
}
