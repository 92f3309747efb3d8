/*
 * Volume panel view with four vertical sliders, one each for the music, ring, alarm and voice-call
 * streams. The constructor inflates the layout, sets each slider's range and position from
 * AudioManager, and writes a slider's value to its stream only when a drag ends. The settings
 * button, the back key and an outside touch all remove the panel from the WindowManager.
 */
package xin.sparkle.wechatlite.module.workbench.audio;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.util.Arrays;

import xin.sparkle.wechatlite.R;
import xin.sparkle.wechatlite.util.ToastUtils;
import xin.sparkle.wechatlite.module.SettingsCache;

public class AudioAdjustBlock extends FrameLayout {

    BoxedVertical musicSlider;
    BoxedVertical ringSlider;
    BoxedVertical alarmSlider;
    BoxedVertical voiceCallSlider;

    AudioManager audioManager;


    public AudioAdjustBlock(Context context) {
        this(context, null);
    }

    public AudioAdjustBlock(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.layout_block_audio_adjust, this);

        musicSlider = findViewById(R.id.music);
        ringSlider = findViewById(R.id.ring);
        alarmSlider = findViewById(R.id.alarm);
        voiceCallSlider = findViewById(R.id.voice_call);
        // 设置：打开面板的设置页
        findViewById(R.id.settings).setOnClickListener(v -> {
            // FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that is not an
            // Activity; the panel then closes itself.
            getContext().startActivity(new Intent(getContext(), AudioAdjustActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            removeFromWindow();
        });

        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        // Without the audio service, the sliders keep their layout defaults and get no listeners.
        if (audioManager == null) {
            return;
        }
        setupVolumeSliders();
    }

    private void setupVolumeSliders() {
        for (Pair<Integer, BoxedVertical> pair : Arrays.asList(
            //遍历 抽象流类型 与 控件
            Pair.create(AudioManager.STREAM_MUSIC, musicSlider),
            Pair.create(AudioManager.STREAM_RING, ringSlider),
            Pair.create(AudioManager.STREAM_ALARM, alarmSlider),
            Pair.create(AudioManager.STREAM_VOICE_CALL, voiceCallSlider))) {
            int streamType = pair.first;
            BoxedVertical slider = pair.second;
            // A slider missing from the layout is skipped, so the other streams still work.
            if (slider == null) {
                continue;
            }
            // 设置控件的最大值和初始值
            int max = audioManager.getStreamMaxVolume(streamType);
            int value = audioManager.getStreamVolume(streamType);
            slider.setMax(max);
            slider.setValue(value);
            // 设置控件的改变监听
            slider.setOnBoxedPointsChangeListener(new BoxedVertical.PointsChangeListener() {
                @Override
                public void onPointsStart(BoxedVertical boxedVertical) {

                }

                @Override
                public void onPointsEnd(BoxedVertical boxedVertical) {
                    // The flag is read again at every drag end, so a change made in
                    // AudioAdjustActivity applies without rebuilding the panel.
                    int flag = SettingsCache.getBoolean("audio_adjust_enable_show_ui")
                        ? AudioManager.FLAG_SHOW_UI : 0;
                    try {
                        // On API 24 and later, the ring stream is unmuted first. If the global
                        // "zen_mode" setting is above 0, Do Not Disturb is on, so a toast is shown
                        // and the volume is left unchanged.
                        if (streamType == AudioManager.STREAM_RING && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            if (audioManager.isStreamMute(streamType)) {
                                audioManager.adjustStreamVolume(streamType, AudioManager.ADJUST_UNMUTE, flag);
                            }
                            int newZenMode = Settings.Global.getInt(getContext().getContentResolver(), "zen_mode");
                            if (newZenMode > 0) {
                                ToastUtils.show("勿扰模式不支持调整铃声音量！");
                                return;
                            }
                        }
                        // The slider value maps one-to-one to the stream index, e.g. with a ring
                        // max of 7, a slider left at 5 sets ring volume 5.
                        audioManager.setStreamVolume(streamType, boxedVertical.getValue(), flag);
                    } catch (Exception e) {
                        // Any failure, including a missing "zen_mode" setting, only shows the
                        // exception message; the stream keeps its old volume.
                        ToastUtils.show(e.getMessage());
                    }
                }

                @Override
                public void onPointsChanged(BoxedVertical boxedVertical, int i) {

                }
            });

        }

    }




    // Removes this view from the window it was added to.
    private void removeFromWindow() {
        Context ctx = getContext();
        WindowManager service = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        if (service != null) {
            // removeViewImmediate detaches the view synchronously; this assumes the panel was
            // added through this WindowManager.
            service.removeViewImmediate(this);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The panel closes on release of the back key, and the event is still passed on to the
        // children.
        if (event.getAction() == KeyEvent.ACTION_UP
            && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            removeFromWindow();
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_OUTSIDE arrives only when the panel's window watches outside touches; it is
        // consumed after closing the panel.
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            removeFromWindow();
            return true;
        }
        return super.onTouchEvent(event);
    }

}
