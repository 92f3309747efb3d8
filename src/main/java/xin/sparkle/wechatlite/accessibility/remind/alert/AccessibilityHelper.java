/*
 * Turns notifications into alarms. For each notification event, the event text plus the
 * notification's title and message are searched for any keyword of the RemindTable stored under
 * "remind". The first hit rings and/or vibrates according to MagicSettings. The singleton keeps
 * one MediaPlayer, and each new alarm releases the previous one before starting. stopSound and
 * stopVibrate let other code end an alarm. The table is read from storage on every notification,
 * so edits to the keyword list take effect without restarting the service.
 */
package xin.sparkle.wechatlite.accessibility.remind.alert;

import android.accessibilityservice.AccessibilityService;
import android.app.Notification;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;

import xin.sparkle.wechatlite.accessibility.AccessibilityRegistry;
import xin.sparkle.wechatlite.app.AppContext;
import xin.sparkle.wechatlite.module.attention.ObjectStorage;
import xin.sparkle.wechatlite.module.attention.model.RemindItem;
import xin.sparkle.wechatlite.module.attention.model.RemindTable;
import xin.sparkle.wechatlite.module.mine.settings.MagicSettings;

/**
 * Reminder alert: a notification whose text (ticker, title or message) holds a keyword of the
 * "remind" list rings and vibrates as AttentionSettingActivity set it.
 */
public class AccessibilityHelper implements AccessibilityRegistry.EventHandler {
    private static final AccessibilityHelper instance = new AccessibilityHelper();
    /**
     * The player currently ringing, or null; there is at most one, because playSound stops the old
     * one first.
     */
    MediaPlayer player;

    public static AccessibilityHelper getInstance() {
        return instance;
    }

    @Override
    public void onAccessibilityEvent(AccessibilityService service, AccessibilityEvent event) {
        if (event.getEventType() != AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED) {
            return;
        }
        // Parts are joined with spaces so neighbouring parts do not run together into one word.
        StringBuilder text = new StringBuilder(TextUtils.join(" ", event.getText()));
        if (event.getParcelableData() instanceof Notification) {
            Notification notification = (Notification) event.getParcelableData();
            // Title and message from the notification extras are added to the searched text. A
            // missing one is appended as the string "null", because StringBuilder appends null
            // that way.
            text.append(' ').append(notification.extras.getCharSequence(Notification.EXTRA_TITLE))
                    .append(' ').append(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        // The stored object is checked by type, so a missing or differently typed entry means no
        // alert.
        Object table = ObjectStorage.readObject("remind");
        if (!(table instanceof RemindTable) || ((RemindTable) table).getRemindItems() == null) {
            return;
        }
        for (RemindItem item : ((RemindTable) table).getRemindItems()) {
            // Empty keywords are skipped, since every text contains the empty string. The first
            // match alerts once and returns, so several matching keywords still give one alarm.
            if (!TextUtils.isEmpty(item.remindText) && text.indexOf(item.remindText) >= 0) {
                alert(service);
                return;
            }
        }
    }

    private void alert(Context context) {
        if (MagicSettings.getBoolean("play_volume")) {
            playSound(context);
        }
        if (MagicSettings.getBoolean("setting_vibrate")) {
            // Vibration length in seconds, 8 by default; for example, 8 becomes 8000 ms. The long
            // multiply keeps large values from overflowing int.
            int seconds = MagicSettings.getInt("attention_setting_vibrate_seconds", 8);
            ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(seconds * 1000L);
        }
    }

    private void playSound(Context context) {
        // Raises the alarm stream, which the player below uses, to its maximum; flag 0 shows no
        // volume UI.
        if (MagicSettings.getBoolean("setting_auto_adjust_volume")) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            audioManager.setStreamVolume(AudioManager.STREAM_ALARM,
                    audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM), 0);
        }
        stopSound();
        // Attributes are set before prepare so that playback goes to the alarm stream.
        player = new MediaPlayer();
        try {
            player.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ALARM).build());
            player.setDataSource(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
            // prepare blocks on the calling thread. Any failure releases the half-built player and
            // leaves the field null.
            player.prepare();
            player.start();
        } catch (Exception e) {
            Log.e("AccessibilityHelper", "play failed", e);
            stopSound();
        }
    }

    /**
     * Does nothing when no player is active; otherwise it releases the player and clears the
     * field.
     */
    public void stopSound() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Uses the application context, so it works even when no service is connected.
     */
    public void stopVibrate() {
        ((Vibrator) AppContext.get().getSystemService(Context.VIBRATOR_SERVICE)).cancel();
    }
}
