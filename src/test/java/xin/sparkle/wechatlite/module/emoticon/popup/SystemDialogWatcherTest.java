/*
 * Checks which reasons in the close-system-dialogs broadcast hide the emoticon panel. EmoticonInit
 * runs first, remote images are off and one stored cat emoticon is linked, so the panel shows from
 * local data alone.
 */
package xin.sparkle.wechatlite.module.emoticon.popup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static xin.sparkle.wechatlite.module.emoticon.EmoticonTestSupport.*;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import xin.sparkle.wechatlite.init.tasks.EmoticonInit;
import xin.sparkle.wechatlite.module.SettingsCache;

@RunWith(RobolectricTestRunner.class)
public class SystemDialogWatcherTest {

    @Test
    public void homeAndRecentsHideThePanelOtherReasonsDoNot() {
        Application app = startApp();
        new EmoticonInit().init(app);
        SettingsCache.setBoolean("emoticon_net_images", false);
        emoticon("/sdcard/cat.png", "cat");
        link("/sdcard/cat.png", "cat");
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        // Each pair holds a reason extra and the window count expected after the broadcast; null
        // sends the reason as a null string.
        String[][] cases = {{"globalactions", "1"}, {null, "1"}, {"homekey", "0"}, {"recentApps", "0"}, {"dream", "0"}};
        for (String[] c : cases) {
            PopupManager.getInstance().show(app, "cat", (which, desc, path, session) -> { });
            // Waiting for exactly one window also shows that showing the panel again while one is
            // still up does not add a second window.
            waitFor(() -> wm.getViews().size() == 1);
            app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", c[0]));
            // Idling the main looper delivers the broadcast before the window count is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(c[0], Integer.parseInt(c[1]), wm.getViews().size());
        }
    }
}
