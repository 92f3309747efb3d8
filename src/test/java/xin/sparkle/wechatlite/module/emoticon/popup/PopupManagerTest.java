/*
 * Drives the emoticon popup end to end under Robolectric. setUp writes two small PNGs to a temp
 * folder, serves them through a local python search server and points the search base URL at it.
 * It then stores dog.png as an emoticon linked to the label cat. Each test asks PopupManager to
 * show a keyword, finds the panel among the shadow window manager's views and waits for its list
 * to settle, while clicks are recorded as strings in chosen.
 */
package xin.sparkle.wechatlite.module.emoticon.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static xin.sparkle.wechatlite.module.emoticon.EmoticonTestSupport.*;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import xin.sparkle.wechatlite.R;
import xin.sparkle.wechatlite.accessibility.AccessibilityListener;
import xin.sparkle.wechatlite.database.AppDatabase;
import xin.sparkle.wechatlite.database.entity.EmoticonLabel;
import xin.sparkle.wechatlite.module.SettingsCache;
import xin.sparkle.wechatlite.module.emoticon.EmoticonSettingActivity;
import xin.sparkle.wechatlite.module.emoticon.floating.FloatingEmoticonView;
import xin.sparkle.wechatlite.module.mine.settings.MagicSettings;

@RunWith(RobolectricTestRunner.class)
public class PopupManagerTest {
    Application app;
    Process server;
    String remoteUrl;
    String localPath;
    long catLabel;
    final List<String> chosen = new ArrayList<>();
    /**
     * Each pick is flattened to "which desc path" so a test can match on a prefix; the session
     * argument is dropped.
     */
    final AccessibilityListener listener = (which, desc, path, session) -> chosen.add(which + " " + desc + " " + path);

    /** The search stand-in serves a folder holding cat_remote.png and dog.png. */
    @Before
    public void setUp() throws Exception {
        app = startApp();
        File folder = Files.createTempDirectory("search").toFile();
        for (String name : new String[]{"cat_remote.png", "dog.png"}) {
            ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", new File(folder, name));
        }
        // The last argument is 0, and the real port is read back from the server's first output
        // line as its third space-separated word; readLine blocks until that line arrives.
        server = new ProcessBuilder("python3", "stubs/search/search_server.py", folder.getPath(), "0").start();
        String port = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine().split(" ")[2];
        MagicSettings.putString("emoticon_search_base_url", "http://127.0.0.1:" + port + "/");
        remoteUrl = "http://127.0.0.1:" + port + "/images/cat_remote.png";
        localPath = new File(folder, "dog.png").getPath();
        // dog.png becomes the stored emoticon for cat, while cat_remote.png can only be reached
        // through the search server; catLabel keeps the id that link returns for later lookups.
        emoticon(localPath, "cat");
        catLabel = link(localPath, "cat");
        // Remote results start switched on and not limited to Wi-Fi, so the first test sees both
        // sources.
        SettingsCache.setBoolean("emoticon_net_images", true);
        SettingsCache.setBoolean("emoticon_enable_only_wifi", false);
    }

    @After
    public void tearDown() {
        // Hides any panel a test left open, so the next test starts with no emoticon overlay.
        PopupManager.getInstance().hide();
        server.destroy();
    }

    private List<View> windows() {
        List<View> panels = new ArrayList<>();
        // Only FloatingEmoticonView windows count; any other overlay on the shadow window manager
        // is ignored.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (view instanceof FloatingEmoticonView) {
                panels.add(view);
            }
        }
        return panels;
    }

    private RecyclerView panelList() {
        // Throws an index error when no panel is showing.
        return windows().get(0).findViewById(R.id.recycler_view);
    }

    /** Shows the panel and waits until its list holds count items, none of them the loading cell. */
    private RecyclerView show(String keyword, int count) {
        PopupManager.getInstance().show(app, keyword, listener);
        // The count alone could match while the last cell is still the loading cell, type 2, so
        // both conditions must hold before the list is returned.
        waitFor(() -> panelList().getAdapter().getItemCount() == count
                && panelList().getAdapter().getItemViewType(count - 1) != 2);
        return panelList();
    }

    @Test
    public void showsStoredThenRemoteAndStoresTheChosenOne() {
        RecyclerView list = show("cat", 2);
        // Type 0 is a stored emoticon and type 1 a search result: the stored dog.png comes first
        // and the remote cat_remote.png after it.
        assertEquals(0, list.getAdapter().getItemViewType(0));
        assertEquals(1, list.getAdapter().getItemViewType(1));

        // Picking the remote row must close the panel and report which 0, the remote URL as desc
        // and a local path starting with a slash.
        row(list, 1).performClick();
        waitFor(() -> !chosen.isEmpty() && windows().isEmpty());
        assertTrue(chosen.get(0).startsWith("0 " + remoteUrl + " /"));
        // The pick is saved in the background and gives the label a second link; each link's
        // username is looked up as an emoticon URL, and that emoticon must carry the desc cat.
        waitFor(() -> AppDatabase.getInstance().emoticonLabelDao().findByLabelId(catLabel).size() == 2);
        for (EmoticonLabel session : AppDatabase.getInstance().emoticonLabelDao().findByLabelId(catLabel)) {
            assertEquals("cat", AppDatabase.getInstance().emoticonDao().findByUrl(session.username).get(0).desc);
        }

        // The stored copy now stands for the remote image, so the search result is not offered twice.
        show("cat", 2);
        assertEquals(0, panelList().getAdapter().getItemViewType(1));
        // A keyword of only spaces leaves no panel at all, and the open one is already gone
        // without any wait.
        PopupManager.getInstance().show(app, "  ", listener);
        assertTrue(windows().isEmpty());
    }

    @Test
    public void remoteImagesFollowTheSettingsAndTheNetwork() {
        // Clicking the Wi-Fi-only switch in the settings screen turns it on, since setUp set it to
        // false.
        Robolectric.buildActivity(EmoticonSettingActivity.class).setup().get()
                .findViewById(R.id.emoticon_enable_only_wifi).performClick();
        assertTrue(MagicSettings.getBoolean("emoticon_enable_only_wifi"));
        // With Wi-Fi required and no Wi-Fi network set yet, only the stored emoticon is listed.
        show("cat", 1);

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Making a connected Wi-Fi network active lets the search result back in, which gives two
        // items.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        show("cat", 2);

        // With remote images off, the list drops back to the stored item whatever the network is.
        SettingsCache.setBoolean("emoticon_net_images", false);
        show("cat", 1);
        // With remote images off and no stored match, the open panel is closed rather than shown
        // empty.
        PopupManager.getInstance().show(app, "nothing stored", listener);
        waitFor(() -> windows().isEmpty());
    }
}
