/*
 * Robolectric tests of application start-up and of MainActivity's tabs, Back handling and Mine-tab
 * switch. The first test checks what the application's onCreate has already installed: context,
 * database, brightness overlay, image loader, a settings default and clipboard history. It then
 * drives the activity through every tab. The helper shown finds the one visible fragment. tab
 * clicks a tab and drains the main looper so the fragment switch has run before shown looks.
 * excluded reads an app task's shadow. Each test builds its own activity with
 * Robolectric.setupActivity.
 */
package xin.sparkle.wechatlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAppTask;

import java.util.Collections;

import xin.sparkle.brightness.library.BrightnessOverlay;
import xin.sparkle.wechatlite.app.AppContext;
import xin.sparkle.wechatlite.database.AppDatabase;
import xin.sparkle.wechatlite.database.DatabaseHolder;
import xin.sparkle.wechatlite.image.ImageLoader;
import xin.sparkle.wechatlite.module.SettingsCache;
import xin.sparkle.wechatlite.module.easytouch.EasyTouchFragment;
import xin.sparkle.wechatlite.module.emoticon.EmoticonFragment;
import xin.sparkle.wechatlite.module.mine.MineFragment;
import xin.sparkle.wechatlite.module.mine.settings.MagicSettings;
import xin.sparkle.wechatlite.module.workbench.WorkbenchContainerFragment;
import xin.sparkle.wechatlite.module.workbench.clipboard.ClipboardHistory;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The Robolectric application, whose onCreate has run before any test method starts.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns the only visible fragment, or null when none is. The assert inside fails the test if
     * a second visible fragment turns up, so each call also proves the previous tab's fragment was
     * hidden.
     */
    private static Fragment shown(MainActivity activity) {
        Fragment shown = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                assertEquals(null, shown);
                shown = fragment;
            }
        }
        return shown;
    }

    /**
     * The click only posts the switch. Idling the main looper runs it before the caller looks. The
     * activity is returned so calls chain into shown.
     */
    private static MainActivity tab(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * True once setExcludeFromRecents(true) has been applied to this task.
     */
    private static boolean excluded(ActivityManager.AppTask task) {
        return ((ShadowAppTask) Shadow.extract(task)).isExcludedFromRecents();
    }

    @Test
    public void startUpSetsUpTheAppAndTheMainScreenShowsEachTabsFragment() {
        assertTrue(app instanceof LiteApplication);
        assertSame(app, AppContext.get());
        assertNotNull(DatabaseHolder.getDatabase());
        assertSame(DatabaseHolder.getDatabase(), AppDatabase.getInstance());
        assertNotNull(BrightnessOverlay.getInstance(app));
        ImageLoader.getInstance().load(app, "", new ImageView(app)); // a loader is installed
        assertTrue(MagicSettings.getBoolean("emoticon_net_images"));
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", "复制的文字"));
        // The clip change reaches ClipboardHistory with no looper idling, and the copied text is
        // read back as the record at index 0.
        assertEquals("复制的文字", ClipboardHistory.getInstance().getRecords().get(0));

        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Four tab views, one for each nav id clicked below.
        assertEquals(4, ((ViewGroup) activity.findViewById(R.id.tabs_parent)).getChildCount());
        // With no click, the emoticon tab's fragment is the one shown at launch.
        assertTrue(shown(activity) instanceof EmoticonFragment);
        assertTrue(shown(tab(activity, R.id.nav_workbench)) instanceof WorkbenchContainerFragment);
        assertTrue(shown(tab(activity, R.id.nav_easy_touch)) instanceof EasyTouchFragment);
        assertTrue(shown(tab(activity, R.id.nav_mine)) instanceof MineFragment);
        // The first fragment in the manager is the emoticon one added at launch. assertSame proves
        // that coming back re-shows that instance rather than creating a new fragment.
        Fragment emoticon = activity.getSupportFragmentManager().getFragments().get(0);
        assertSame(emoticon, shown(tab(activity, R.id.nav_emoticon)));
    }

    @Test
    public void backFirstLeavesTheEmoticonSelectModeOfTheShownTab() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        EmoticonFragment emoticon = (EmoticonFragment) shown(activity);
        // A visible recycle bin is the emoticon select mode. Back must leave it first instead of
        // finishing the activity.
        emoticon.getView().findViewById(R.id.recycle_bin).setVisibility(View.VISIBLE);
        activity.onBackPressed();
        assertFalse(emoticon.isRecycleBinVisible());
        assertFalse(activity.isFinishing());
        // on another tab the emoticon select mode does not hold Back
        emoticon.getView().findViewById(R.id.recycle_bin).setVisibility(View.VISIBLE);
        // The emoticon fragment is hidden on the Mine tab, so Back finishes the activity even with
        // its recycle bin visible.
        tab(activity, R.id.nav_mine).onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void hideFromRecentSwitchedInTheMineTabExcludesTheTask() {
        ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // One shadow task is handed to the activity manager so the app has a task to exclude from
        // recents.
        ActivityManager.AppTask task = ShadowAppTask.newInstance();
        shadowOf(manager).setAppTasks(Collections.singletonList(task));
        // The setting starts off, so the single click below turns it on.
        SettingsCache.setBoolean("wechat_lite_hide_from_recent", false);
        MainActivity activity = tab(Robolectric.setupActivity(MainActivity.class), R.id.nav_mine);
        View hide = activity.findViewById(R.id.hide_from_recent);
        hide.performClick();
        assertTrue(excluded(task));
    }
}
