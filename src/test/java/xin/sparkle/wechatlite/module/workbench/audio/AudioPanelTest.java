/*
 * Tests AudioAdjustBlock shown as an overlay through WindowUtils, with volumes read from
 * Robolectric's AudioManager and Do Not Disturb set through the global zen_mode value. Sliders are
 * moved by a synthetic press and release at a height worked out from a share of the slider.
 * Closing is checked through whether the block is still attached to a window.
 */
package xin.sparkle.wechatlite.module.workbench.audio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import xin.sparkle.wechatlite.R;
import xin.sparkle.wechatlite.module.SettingsCache;
import xin.sparkle.wechatlite.util.WindowUtils;

/** Job 3: the audio panel's sliders, its closing, and its settings screen. */
@RunWith(RobolectricTestRunner.class)
public class AudioPanelTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

    /** Shows the panel as the easy-touch action does. */
    private AudioAdjustBlock showPanel() {
        // Built on the application context, as an overlay that is not tied to an activity.
        AudioAdjustBlock block = new AudioAdjustBlock(app);
        WindowUtils.show(block);
        shadowOf(Looper.getMainLooper()).idle();
        return block;
    }

    /** A press at the given share of the slider's height from its bottom, then a release. */
    private static void drag(View slider, float share) {
        // Share 1 gives y 0, the top, and share 0 gives the full height, the bottom; for a 200 px
        // slider, share 0.25 gives y 150.
        float y = slider.getHeight() * (1 - share);
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
        // Press and release happen at the same point, and idling afterwards lets the volume change
        // and any toast run.
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void slidersSetTheirStreamsAndRingIsRefusedInDoNotDisturb() {
        // zen_mode 0 keeps Do Not Disturb off while all four sliders are tested.
        Settings.Global.putInt(app.getContentResolver(), "zen_mode", 0);
        AudioAdjustBlock block = showPanel();
        int[] streams = {AudioManager.STREAM_MUSIC, AudioManager.STREAM_RING, AudioManager.STREAM_ALARM, AudioManager.STREAM_VOICE_CALL};
        int[] ids = {R.id.music, R.id.ring, R.id.alarm, R.id.voice_call};
        for (int i = 0; i < 4; i++) {
            BoxedVertical slider = block.findViewById(ids[i]);
            // Each slider must open at its stream's current volume, and dragging it to the top
            // must set that stream to its maximum.
            assertEquals(audio.getStreamVolume(streams[i]), slider.getValue());
            drag(slider, 1);
            assertEquals(audio.getStreamMaxVolume(streams[i]), audio.getStreamVolume(streams[i]));
        }
        // The ring stream is already at maximum from the loop, so a maximum that stays after
        // dragging to the bottom shows the change was refused.
        Settings.Global.putInt(app.getContentResolver(), "zen_mode", 1);
        drag(block.findViewById(R.id.ring), 0);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_RING), audio.getStreamVolume(AudioManager.STREAM_RING));
        assertEquals("勿扰模式不支持调整铃声音量！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backOrOutsideTouchClosesAndSettingsStoreShowUi() {
        AudioAdjustBlock block = showPanel();
        // A release of the back key closes the panel.
        block.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(block.isAttachedToWindow());
        block = showPanel();
        // A fresh panel is shown for each check, and a touch outside the window at a negative
        // point also closes it.
        block.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, -10, -10, 0));
        assertFalse(block.isAttachedToWindow());

        block = showPanel();
        block.findViewById(R.id.settings).performClick();
        // The settings button both closes the panel and starts AudioAdjustActivity.
        assertFalse(block.isAttachedToWindow());
        assertEquals(AudioAdjustActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        AudioAdjustActivity settings = Robolectric.setupActivity(AudioAdjustActivity.class);
        CheckBox showUi = settings.findViewById(R.id.cb_ui);
        // The checkbox must mirror the stored audio_adjust_enable_show_ui flag, and a click must
        // flip that flag.
        boolean before = SettingsCache.getBoolean("audio_adjust_enable_show_ui");
        assertEquals(before, showUi.isChecked());
        showUi.performClick();
        assertEquals(!before, SettingsCache.getBoolean("audio_adjust_enable_show_ui"));
    }
}
