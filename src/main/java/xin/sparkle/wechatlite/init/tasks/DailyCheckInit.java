/*
 * Every 12 hours from startup, refreshes the user's info, retries failed active uploads, and syncs
 * time over SNTP. Errors are only logged.
 */
package xin.sparkle.wechatlite.init.tasks;

import android.app.Application;
import android.util.Log;

import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

import xin.sparkle.wechatlite.init.IInit;
import xin.sparkle.wechatlite.module.account.UserCenter;
import xin.sparkle.wechatlite.module.pay.SntpClock;

public class DailyCheckInit implements IInit {
    @Override
    public void init(Application application) {}

    @Override
    public void asyncInit(Application application) {
        Log.e("DailyCheckInit", "asyncInit");
        // Ticks fire at 0, 12 and 24 hours on the io scheduler, but observeOn hands each tick to
        // the main thread, so runDailyTasks runs there.
        Observable.interval(0L, 12L, TimeUnit.HOURS, io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((Long aLong) -> runDailyTasks(aLong), (Throwable e) -> logError(e));
    }

    /**
     * The tick value is unused; the three calls run in order, and if one throws, the error ends
     * the interval and no later checks run.
     */
    private static void runDailyTasks(Long aLong) {
        Log.e("DailyCheckInit", "refresh");
        UserCenter.getInstance().refreshUserInfo();
        Log.e("DailyCheckInit", "reUploadFailedActive");
        UserCenter.getInstance().reuploadFailedActive();
        Log.e("DailyCheckInit", "doAsync");
        SntpClock.getInstance().syncTime();
        Log.e("DailyCheckInit", "end");
    }

    private static void logError(Throwable e) {
        Log.e("DailyCheckInit", "error:" + e.getMessage());
    }
}
