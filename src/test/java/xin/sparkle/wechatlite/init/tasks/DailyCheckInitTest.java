/*
 * Drives the start-up tasks against the account and time servers the StandIns rule starts.
 * DailyCheckInit refreshes the logged-in user, re-uploads an expiry date saved after a failed
 * upload and syncs the server clock, while AppConfigFetchInit stores the fetched app config. The
 * "update_active_failed" preferences map a user id to the date waiting for upload, and the entry
 * is removed once handled, whether it was uploaded or dropped.
 */
package xin.sparkle.wechatlite.init.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import xin.sparkle.wechatlite.module.account.AccountService;
import xin.sparkle.wechatlite.module.account.StandIns;
import xin.sparkle.wechatlite.module.account.UserCenter;
import xin.sparkle.wechatlite.module.account.UserInfo;
import xin.sparkle.wechatlite.module.config.ConfigManager;
import xin.sparkle.wechatlite.module.mine.settings.MagicSettings;
import xin.sparkle.wechatlite.module.pay.SntpClock;

@RunWith(RobolectricTestRunner.class)
public class DailyCheckInitTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Dates whose upload failed, keyed by user id.
     */
    private SharedPreferences failed;

    @Rule
    public final TestRule standIns = StandIns.rule();

    @Before
    public void setUp() throws Exception {
        failed = app.getSharedPreferences("update_active_failed", Context.MODE_PRIVATE);
    }

    /** A user on the server whose expiry is 2020-01-01, logged in here. */
    private UserInfo loggedInWithExpiry2020(String uid) {
        // The user is created on the server and given the earlier expiry there, then logged in
        // with the server's copy so the local and server expiry agree.
        UserInfo created = StandIns.createUser(uid);
        AccountService.getInstance().updateExpiredAt(created.objectId, uid, "2020-01-01").blockingFirst();
        UserCenter.getInstance().setUserInfo(AccountService.getInstance().queryUser(uid).blockingFirst().results.get(0));
        return created;
    }

    @Test
    public void dailyCheckRefreshesReuploadsTheFailedDateAndSyncsTime() throws Exception {
        loggedInWithExpiry2020("qian@example.cn");
        // The saved failed date is later than the server expiry, so it should be uploaded.
        failed.edit().putString("qian@example.cn", "2021-01-01").commit();
        Thread.sleep(5);
        // Taken before the task starts, so a server time at or past it shows the clock was synced
        // during this run.
        long before = System.currentTimeMillis();
        new DailyCheckInit().asyncInit(app);
        // Waits until the entry is gone, the local user shows the new expiry and the clock has
        // synced.
        StandIns.await(() -> !failed.contains("qian@example.cn")
                && "2021-01-01".equals(UserCenter.getInstance().getUserInfo().expiredAt.iso)
                && SntpClock.getInstance().getServerTime().getTime() >= before);
        assertEquals("2021-01-01", AccountService.getInstance().queryUser("qian@example.cn").blockingFirst().results.get(0).expiredAt.iso);
    }

    @Test
    public void aStoredDateBeforeTheCurrentExpiryIsDroppedNotUploaded() throws Exception {
        loggedInWithExpiry2020("li.si@example.cn");
        // An earlier saved date would shorten the expiry, so it is removed without touching the
        // server.
        failed.edit().putString("li.si@example.cn", "2019-06-01").commit();
        // Called directly, and the asserts follow at once, so the entry is already gone when it
        // returns.
        UserCenter.getInstance().reuploadFailedActive();
        assertFalse(failed.contains("li.si@example.cn"));
        assertEquals("2020-01-01", AccountService.getInstance().queryUser("li.si@example.cn").blockingFirst().results.get(0).expiredAt.iso);
    }

    @Test
    public void configFetchStoresTheAppConfig() throws Exception {
        // emoticonSendList is itself a JSON string nested in the config object, hence the double
        // escaping.
        StandIns.account.setAppConfig("{\"enableReward\":true,\"emoticonSendList\":\"[{\\\"title\\\":\\\"微信\\\",\\\"sendButton\\\":\\\"发送\\\"}]\"}");
        new AppConfigFetchInit().asyncInit(app);
        // Polls the stored setting until it holds the sendButton text, which means the fetched
        // config has been saved.
        StandIns.await(() -> MagicSettings.getString("ConfigManager_ConfigModel").contains("发送"));
        assertTrue(ConfigManager.getInstance().getConfig().enableReward);
        assertEquals("发送", ConfigManager.getInstance().getConfig().getSendModelList().get(0).sendButton);
    }
}
