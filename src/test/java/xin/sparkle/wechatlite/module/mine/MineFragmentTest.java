/*
 * Tests MineFragment hosted in a bare AppCompatActivity by clicking its entries and checking the
 * intents, dialogs, settings and files each one produces. The StandIns rule wraps every test. Its
 * account object supplies the app config that AppConfigFetchInit fetches, and StandIns.await waits
 * for work that ends off the main thread.
 */
package xin.sparkle.wechatlite.module.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import xin.sparkle.wechatlite.R;
import xin.sparkle.wechatlite.common.activity.WebActivity;
import xin.sparkle.wechatlite.init.tasks.AppConfigFetchInit;
import xin.sparkle.wechatlite.module.SettingsCache;
import xin.sparkle.wechatlite.module.account.CallDialog;
import xin.sparkle.wechatlite.module.account.StandIns;
import xin.sparkle.wechatlite.module.config.ConfigManager;

@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {
    private ActivityController<AppCompatActivity> controller;
    private View view;
    private ShadowActivity shadow;

    @Rule
    public final TestRule standIns = StandIns.rule();

    @Before
    public void setUp() throws Exception {
        controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        MineFragment fragment = MineFragment.newInstance();
        // commitNow attaches the fragment synchronously, so its view exists on the next line.
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        view = fragment.getView();
        shadow = shadowOf(controller.get());
    }

    @Test
    public void entriesOpenDocsSupportShareAndStoreHideFromRecent() {
        view.findViewById(R.id.guide_docs).performClick();
        // Started activities are taken from the shadow's queue in order, so each assertion must
        // consume the intent that its own click produced.
        Intent web = shadow.getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://docs.example/guide.html", web.getStringExtra("url"));
        assertEquals("使用指南", web.getCharSequenceExtra("title").toString());

        view.findViewById(R.id.kefu).performClick();
        // The support entry opens a CallDialog instead of starting an activity.
        assertTrue(ShadowDialog.getLatestDialog() instanceof CallDialog);

        view.findViewById(R.id.share).performClick();
        // Share starts a wrapper intent, and its EXTRA_INTENT holds the send intent that carries
        // the text.
        Intent send = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("https://www.coolapk.com/apk/206042"));

        SwitchCompat hide = view.findViewById(R.id.hide_from_recent);
        // The switch's starting state is read rather than assumed, and the stored setting must end
        // up as its opposite.
        boolean before = hide.isChecked();
        hide.performClick();
        assertEquals(!before, SettingsCache.getBoolean("wechat_lite_hide_from_recent"));
    }

    @Test
    public void clearCacheEmptiesBothCacheDirs() throws Exception {
        // One file sits in a subfolder of the internal cache and one sits directly in the external
        // cache, so both roots and a nested folder are covered.
        File cached = new File(controller.get().getCacheDir(), "img/a.gif");
        File external = new File(controller.get().getExternalCacheDir(), "b.tmp");
        cached.getParentFile().mkdirs();
        new FileOutputStream(cached).close();
        new FileOutputStream(external).close();
        view.findViewById(R.id.clear_cache).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deletion finishes off the main thread; the wait ends once both the subfolder and the
        // external file are gone.
        StandIns.await(() -> !cached.getParentFile().exists() && !external.exists());
        // The cache directory itself must survive, so only its contents are removed.
        assertTrue(controller.get().getCacheDir().exists());
    }

    @Test
    public void rewardShowsOnlyWhenTheFetchedConfigEnablesIt() throws Exception {
        View reward = view.findViewById(R.id.reward);
        // StandIns.account hands out this JSON as the app config, and the real init task fetches
        // it.
        StandIns.account.setAppConfig("{\"enableReward\":true}");
        new AppConfigFetchInit().asyncInit(controller.get().getApplication());
        StandIns.await(() -> ConfigManager.getInstance().isRewardEnabled());
        // Visibility is checked after a pause and a resume, which is when the fragment shows the
        // newly fetched config.
        controller.pause().resume();
        assertEquals(View.VISIBLE, reward.getVisibility());
        reward.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the reward dialog starts a view intent asynchronously, so the test peeks at
        // the queue until one arrives.
        StandIns.await(() -> shadow.peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_VIEW, shadow.getNextStartedActivity().getAction());

        StandIns.account.setAppConfig("{\"enableReward\":false}");
        new AppConfigFetchInit().asyncInit(controller.get().getApplication());
        StandIns.await(() -> !ConfigManager.getInstance().isRewardEnabled());
        controller.pause().resume();
        assertEquals(View.GONE, reward.getVisibility());
        // The stored config must also hold false, not only the view.
        assertFalse(ConfigManager.getInstance().getConfig().enableReward);
    }
}
