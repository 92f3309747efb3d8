/*
 * Checks that a chat notification whose title or text contains the stored remind text starts the
 * alarm sound and the vibration, each only when its own setting is on. setUp gives the media
 * shadow a playable default alarm sound, stores one remind item and a 3-second vibrate length, and
 * connects a test accessibility service. notify feeds notification events into that service. The
 * assertions read the AccessibilityHelper singleton's player and the vibrator shadow, and then
 * switch the alerts off again from the attention settings screen.
 */
package xin.sparkle.wechatlite.accessibility.remind.alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.media.AudioManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import xin.sparkle.wechatlite.R;
import xin.sparkle.wechatlite.accessibility.TestAccessibilityService;
import xin.sparkle.wechatlite.module.attention.AttentionSettingActivity;
import xin.sparkle.wechatlite.module.attention.ObjectStorage;
import xin.sparkle.wechatlite.module.attention.model.RemindItem;
import xin.sparkle.wechatlite.module.attention.model.RemindTable;
import xin.sparkle.wechatlite.module.mine.settings.MagicSettings;

@RunWith(RobolectricTestRunner.class)
public class AccessibilityHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The assertions read this instance's player field, so it has to be the same object the
     * service alerts through.
     */
    private final AccessibilityHelper helper = AccessibilityHelper.getInstance();
    private ShadowVibrator vibrator;
    private TestAccessibilityService service;

    @Before
    public void setUp() {
        // The shadow player needs media info for the default alarm URI before it can prepare and
        // play that sound; here that is a 5000 ms duration with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_ALARM_ALERT_URI),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
        vibrator = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));
        RemindItem item = new RemindItem();
        item.remindText = "开会";
        List<RemindItem> items = new ArrayList<>();
        items.add(item);
        // A table with a single item is enough, because each test notification either contains
        // that item's text or it does not.
        ObjectStorage.writeObject("remind", new RemindTable(items));
        // Three seconds, which the first test expects to see as 3000 ms on the vibrator shadow.
        MagicSettings.putInt("attention_setting_vibrate_seconds", 3);
        service = TestAccessibilityService.connect();
    }

    /**
     * Builds a notification-state-changed event from package "com.chat" whose parcelable data is a
     * Notification carrying the given title and text, and hands it straight to the connected
     * service.
     */
    private void notify(String title, String text) {
        AccessibilityEvent event = TestAccessibilityService.event(
                AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED, "com.chat");
        event.setParcelableData(new Notification.Builder(app, "chat")
                .setContentTitle(title).setContentText(text).build());
        service.onAccessibilityEvent(event);
    }

    @Test
    public void keywordNotificationRingsAndVibratesUntilSwitchedOff() {
        MagicSettings.putBoolean("play_volume", true);
        MagicSettings.putBoolean("setting_vibrate", true);
        MagicSettings.putBoolean("setting_auto_adjust_volume", true);
        // The text holds only part of the remind text, so no alert may start: the player is never
        // created and the vibrator stays off.
        notify("老板", "明天九点");
        assertNull(helper.player);
        assertFalse(vibrator.isVibrating());

        // Now the remind text appears as a substring at the end of the notification text.
        notify("老板", "明天九点开会");
        assertTrue(helper.player.isPlaying());
        assertTrue(vibrator.isVibrating());
        assertEquals(3000, vibrator.getMilliseconds());
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // With auto-adjust on, the alarm stream is expected to be raised to its maximum volume.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_ALARM), audio.getStreamVolume(AudioManager.STREAM_ALARM));

        AttentionSettingActivity activity = Robolectric.setupActivity(AttentionSettingActivity.class);
        // The alarm switch on the settings screen stops only the sound and drops the player, so
        // vibration must still be running until the vibrate switch is clicked.
        activity.findViewById(R.id.remind_alarm).performClick();
        assertNull(helper.player);
        assertTrue(vibrator.isVibrating());
        activity.findViewById(R.id.remind_vibrate).performClick();
        assertFalse(vibrator.isVibrating());
    }

    @Test
    public void onlyTheSwitchedOnAlertRuns() {
        MagicSettings.putBoolean("play_volume", false);
        MagicSettings.putBoolean("setting_vibrate", true);
        // The match here comes from the title alone, with empty text.
        notify("开会", "");
        assertNull(helper.player);
        assertTrue(vibrator.isVibrating());
        // Clears the vibration left by the first half, so the later assertFalse reflects only the
        // second notification.
        ShadowVibrator.reset();
        MagicSettings.putBoolean("play_volume", true);
        MagicSettings.putBoolean("setting_vibrate", false);
        // This time the remind text sits inside the notification text instead of the title.
        notify("群消息", "下午开会");
        assertTrue(helper.player.isPlaying());
        assertFalse(vibrator.isVibrating());
        // Stops the sound this test started, so the shared helper is not left playing.
        helper.stopSound();
    }
}
