/*
 * Fetches the remote app config at startup and then once a day on the RxJava io scheduler, storing
 * each result in ConfigManager; failures are only logged.
 */
package xin.sparkle.wechatlite.init.tasks;

import android.app.Application;
import android.util.Log;

import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

import xin.sparkle.wechatlite.init.IInit;
import xin.sparkle.wechatlite.module.account.AccountService;
import xin.sparkle.wechatlite.module.config.ConfigManager;
import xin.sparkle.wechatlite.module.config.ConfigModel;

public class AppConfigFetchInit implements IInit {
    @Override
    public void init(Application application) {

    }

    @Override
    public void asyncInit(Application application) {
        // An initial delay of 0 fires tick 0 at once, then tick 1 a day later, and so on; the
        // returned subscription is not kept, so the timer lasts as long as the process.
        Observable.interval(0L, 1L, TimeUnit.DAYS, io.reactivex.schedulers.Schedulers.io())
                .subscribe((Long aLong) -> fetchConfig(aLong), (Throwable e) -> logError(e));
    }

    /**
     * The tick number is ignored, and each tick starts its own fetch whose error handler keeps a
     * failed fetch from ending the daily interval.
     */
    private static void fetchConfig(Long aLong) {
        AccountService.getInstance().fetchConfig()
                .subscribe((ConfigModel data) -> saveConfig(data), (Throwable e) -> logFetchError(e));
    }

    private static void saveConfig(ConfigModel data) {
        ConfigManager.getInstance().setConfig(data);
    }

    private static void logFetchError(Throwable e) {
        Log.e("AppConfigFetchInit", "error:" + e.getMessage());
    }

    /**
     * Reached only if the interval stream itself errors, which ends the daily schedule.
     */
    private static void logError(Throwable e) {
        Log.e("AppConfigFetchInit", "error:" + e.getMessage());
    }
}
