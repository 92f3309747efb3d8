/*
 * Schedules the overlay to switch on and off each day at times kept in preferences.
 * setScheduleEnabled clears pending work, then arms one alarm per action with a delay worked out
 * from the current wall-clock minute. A fired alarm's broadcast reaches the registered receiver,
 * which posts the action code to the main-thread handler. The handler toggles the shared
 * BrightnessOverlay, re-arms that action a day later, stores the switch state and notifies overlay
 * listeners. init must run first, since every method reads the static application it stores.
 */
package xin.sparkle.brightness.library;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.widget.Toast;

import java.util.Calendar;

import xin.sparkle.brightness.library.settings.DisplayUtils;
import xin.sparkle.brightness.library.settings.PrefKeys;
import xin.sparkle.brightness.library.settings.SettingsHelper;
import xin.sparkle.brightness.library.service.QSTileService;

/**
 * Singleton that turns the overlay on and off at the stored open and close times. Each timer is an
 * alarm on the clock that counts deep sleep; it hands its message to the main looper and sets
 * itself again a day later.
 */
@SuppressLint("ApplySharedPref")
public class AutoBrightnessScheduler {

    /**
     * Action codes; each one is also the alarm extra, the handler message code and the
     * PendingIntent request code, so the two alarms stay separate.
     */
    final int openWhat = 1;
    final int closeWhat = 2;
    static Application application;
    final long dayMillis = 24 * 60 * 60 * 1000;
    static AutoBrightnessScheduler instance = new AutoBrightnessScheduler();
    static final String alarmAction = "xin.sparkle.brightness.library.AUTO_BRIGHTNESS";
    /**
     * Reads the action code back from the alarm extra; a missing extra gives 0, which matches
     * neither case in the handler yet still reaches the switch write and callbacks after the
     * switch.
     */
    BroadcastReceiver alarmReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handler.sendEmptyMessage(intent.getIntExtra("what", 0));
        }
    };
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case openWhat://设置定时开启已经触发，启动覆盖层开启，并继续设置下一次类型与该类型一致的定时器
                    // Without overlay permission this returns early. The open timer is set for the
                    // next day, and the switch and callback updates below are skipped.
                    if (DisplayUtils.needsOverlayPermission(application)) {
                        sendAlarmDelayed(openWhat, dayMillis);
                        try {
                            Toast.makeText(application, "请先开启悬浮窗权限", Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            //ignore
                        }
                        QSTileService.openHome(application);
                        return;
                    }
                    BrightnessOverlay.getInstance(application).setEnabled(true);
                    // The next open is measured from the moment this message is handled, not from
                    // the stored time, so a late delivery shifts later ones too.
                    sendAlarmDelayed(openWhat, dayMillis);
                    break;
                case closeWhat://同上，关闭覆盖层
                    BrightnessOverlay.getInstance(application).setEnabled(false);
                    sendAlarmDelayed(closeWhat, dayMillis);
                    break;
            }

            // Reached for every code except the early return above: stores the switch as on only
            // for openWhat, then runs each registered overlay callback so listeners can refresh;
            // commit writes synchronously on the main thread.
            SettingsHelper.getPrefs(application).edit().putBoolean(PrefKeys.switchKey, msg.what == openWhat).commit();
            BrightnessOverlay.getInstance(application).runAllExcept(null);
        }
    };

    public static AutoBrightnessScheduler init(Application application) {
        // Registers the receiver only when a different Application is passed, so repeated init
        // calls with the same one do not register it twice.
        if (AutoBrightnessScheduler.application != application) {
            application.registerReceiver(instance.alarmReceiver, new IntentFilter(alarmAction));
        }
        AutoBrightnessScheduler.application = application;
        return instance;
    }

    private PendingIntent alarm(int what) {
        // setPackage limits delivery to this app. FLAG_UPDATE_CURRENT keeps one PendingIntent per
        // request code and refreshes its extra, so the cancel calls, which build the same intent,
        // match the armed alarm.
        Intent intent = new Intent(alarmAction).setPackage(application.getPackageName()).putExtra("what", what);
        return PendingIntent.getBroadcast(application, what, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void sendAlarmDelayed(int what, long delayMillis) {
        AlarmManager alarmManager = (AlarmManager) application.getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME counts from boot including sleep and, not being a wakeup type, fires at
        // the next wake if the device is asleep when it falls due.
        alarmManager.setExact(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + delayMillis, alarm(what));
    }

    public void setScheduleEnabled(boolean enabled) {
        SettingsHelper.getPrefs(application).edit().putBoolean(PrefKeys.openCloseTimerKey, enabled).commit();
        // Clears queued handler messages and both alarms first, so turning off and rescheduling
        // both start with nothing pending.
        handler.removeCallbacksAndMessages(null);
        AlarmManager alarmManager = (AlarmManager) application.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(alarm(openWhat));
        alarmManager.cancel(alarm(closeWhat));
        if (!enabled) return;//先移除之前的定时器后，看当前的状态，是关闭定时器，才返回
        Calendar today = Calendar.getInstance();
        int nowHour = today.get(Calendar.HOUR_OF_DAY);
        int nowMinutes = today.get(Calendar.MINUTE);
        int openHour = SettingsHelper.getPrefs(application).getInt(PrefKeys.openTimeHourKey, 0);
        int openMinutes = SettingsHelper.getPrefs(application).getInt(PrefKeys.openTimeMinutesKey, 0);
        int closeHour = SettingsHelper.getPrefs(application).getInt(PrefKeys.closeTimeHourKey, 0);
        int closeMinutes = SettingsHelper.getPrefs(application).getInt(PrefKeys.closeTimeMinutesKey, 0);
        sendAlarmDelayed(openWhat, computeDelayMillis(nowHour, nowMinutes, openHour, openMinutes));
        sendAlarmDelayed(closeWhat, computeDelayMillis(nowHour, nowMinutes, closeHour, closeMinutes));
    }

    /**
     * Writes the hour and minutes for one end, then reapplies the stored on/off flag, which
     * re-arms both alarms with the new time only when scheduling is on and otherwise just cancels
     * them.
     */
    public void setTimeWindow(boolean isOpen, int hour, int mins) {
        SettingsHelper.getPrefs(application).edit().putInt(isOpen ? PrefKeys.openTimeHourKey : PrefKeys.closeTimeHourKey, hour).commit();
        SettingsHelper.getPrefs(application).edit().putInt(isOpen ? PrefKeys.openTimeMinutesKey : PrefKeys.closeTimeMinutesKey, mins).commit();
        setScheduleEnabled(SettingsHelper.getPrefs(application).getBoolean(PrefKeys.openCloseTimerKey, false));
    }

    /**
     * Compares minutes since midnight with both bounds excluded. Example: open 22:00 (1320) and
     * close 06:00 (360) cross midnight, so 23:15 (1395) is inside and 06:00 is outside; equal open
     * and close times give false.
     */
    public boolean isInWindow() {
        Calendar today = Calendar.getInstance();
        int nowHour = today.get(Calendar.HOUR_OF_DAY);
        int nowMinutes = today.get(Calendar.MINUTE);
        int openHour = SettingsHelper.getPrefs(application).getInt(PrefKeys.openTimeHourKey, 0);
        int openMinutes = SettingsHelper.getPrefs(application).getInt(PrefKeys.openTimeMinutesKey, 0);
        int closeHour = SettingsHelper.getPrefs(application).getInt(PrefKeys.closeTimeHourKey, 0);
        int closeMinutes = SettingsHelper.getPrefs(application).getInt(PrefKeys.closeTimeMinutesKey, 0);
        if (openHour * 60 + openMinutes > closeHour * 60 + closeMinutes)//时间段跨过零点
            return nowHour * 60 + nowMinutes > openHour * 60 + openMinutes || nowHour * 60 + nowMinutes < closeHour * 60 + closeMinutes;
        return closeHour * 60 + closeMinutes > nowHour * 60 + nowMinutes && nowHour * 60 + nowMinutes > openHour * 60 + openMinutes;

    }

    /**
     * Minutes until the next occurrence of the setting, in 0..1439, times 60,000. Example: now
     * 22:30 (1350), setting 07:00 (420): (420 + 1440 - 1350) % 1440 = 510 minutes, or 30,600,000
     * ms. A setting equal to the current minute gives 0, so that alarm fires at once.
     */
    private long computeDelayMillis(int nowHour, int nowMinutes, int settingHour, int settingMins) {
        int nowTime = nowHour * 60 + nowMinutes;
        int settingTime = settingHour * 60 + settingMins;
        int dayMinues = 24 * 60;
        return 60 * 1000 * ((settingTime + dayMinues - nowTime) % dayMinues);
    }
}
