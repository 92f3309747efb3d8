/*
 * Lets the user change a GIF's playback speed with a seek bar and save the result. The GIF path
 * comes in the intent; Glide decodes it, and showGif wraps the drawable in a GifSpeedAdjuster
 * whose speed follows the bar. Saving writes the adjusted GIF to a new time-stamped file on an IO
 * thread, then opens GenSuccessShareActivity and closes this screen. A failed load, a non-GIF
 * result or an exception in showGif finishes the activity.
 */
package xin.sparkle.wechatlite.module.workbench.gif;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.gifdecoder.GifSpeedAdjuster;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.snackbar.Snackbar;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import xin.sparkle.wechatlite.R;
import xin.sparkle.wechatlite.common.SimpleSeekBarListener;
import xin.sparkle.wechatlite.common.activity.SupportBackActivity;
import xin.sparkle.wechatlite.module.workbench.clipboard.ClipboardHistory;
import xin.sparkle.wechatlite.storage.CacheFiles;

public class AdjustSpeedActivity extends SupportBackActivity {

    /**
     * The path travels under the "path" extra, which onCreate reads back.
     */
    public static void start(@NonNull final Activity activity,
                             @NonNull final String path) {
        final Intent intent = new Intent(activity, AdjustSpeedActivity.class);
        intent.putExtra("path", path);
        activity.startActivity(intent);
    }

    ImageView imageView;
    SeekBar seekBar;
    TextView resetButton, saveButton;
    String filePath;
    /**
     * Holds the save subscription, so onDestroy cancels a write that is still running.
     */
    CompositeDisposable disposables = new CompositeDisposable();

    /**
     * resetSpeed() is needed on its own because setProgress() fires no change callback when the
     * bar is already at resetTo. When the bar did move, the callback's offset of 0 also gives
     * speed 1.
     */
    private void resetProgress(@NonNull final GifSpeedAdjuster adjuster,
                               final int resetTo,
                               final View view) {
        adjuster.resetSpeed();
        seekBar.setProgress(resetTo);
    }

    private void saveGif(@NonNull final GifSpeedAdjuster adjuster,
                         final View view) {
        // The button stays disabled while writing. doFinally re-enables it after completion, error
        // or disposal alike.
        setSaveEnabled(false);
        final String destPath = createOutputPath();
        // Each Integer that writeRaw emits only triggers a change notice for destPath. Completion
        // opens the share screen, and an error shows a snackbar.
        disposables.add(adjuster.writeRaw(destPath)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(this::enableSave)
                .subscribe(progress -> onProgress(destPath, progress),
                        this::showError,
                        () -> openShare(destPath)));
    }

    /**
     * finish() keeps Back on the share screen from returning to this one.
     */
    private void openShare(@NonNull final String path) {
        GenSuccessShareActivity.start(this, path);
        finish();
    }

    /**
     * The progress value is not used. Every emission just reports the same path to CacheFiles.
     */
    private static void onProgress(@NonNull final String path, final Integer progress) {
        CacheFiles.notifyFileChanged(path);
    }

    private void showError(@NonNull final Throwable error) {
        Snackbar.make(findViewById(android.R.id.content),
                "提取失败:" + error.getMessage(), Snackbar.LENGTH_LONG)
                .setAction("复制错误信息", view -> copyError(error, view)).show();
    }

    private static void copyError(final Throwable throwable,
                                  final View view) {
        // toString() copies the exception class name along with its message.
        ClipboardHistory.getInstance().copyText(throwable.toString());
    }

    private void enableSave() {
        setSaveEnabled(true);
    }

    /**
     * A drawable that is not a GifDrawable is still displayed, but the bar and buttons are left
     * unwired.
     */
    protected void showGif(@NonNull final Drawable drawable) {
        imageView.setImageDrawable(drawable);
        if (!(drawable instanceof GifDrawable)) return;
        final GifDrawable gifDrawable = (GifDrawable) drawable;
        final GifSpeedAdjuster adjuster = new GifSpeedAdjuster(gifDrawable);
        gifDrawable.start();
        // The bar spans 0..10000, with 5000 meaning speed 1. scale is the number of steps per unit
        // of change, and max(20, ...) caps it at 500. Example: a max delay of 50 gives scale 100.
        final float scale = 10000 / Math.max(20F, adjuster.maxDelayInHundredths() * 2F);
        seekBar.setMax(10000);
        seekBar.setProgress(5000);
        seekBar.setOnSeekBarChangeListener(new SimpleSeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Right of centre slows playback and left of centre speeds it up. With scale 100:
                // progress 5300 gives offset 300 and speed 1/(3+1) = 0.25; progress 4800 gives
                // offset -200 and speed 1+2 = 3; progress 0 gives speed 51.
                float offset = progress - 5000;
                final float speed;
                if (offset >= 0) {
                    speed = 1F / (offset / scale + 1);
                } else {
                    speed = 1 + (-offset) / scale;
                }
                adjuster.adjustSpeed(speed);
            }
        });
        // Both buttons capture the adjuster of the GIF now shown, so save and reset act on that
        // same drawable.
        saveButton.setOnClickListener(view -> saveGif(adjuster, view));
        resetButton.setOnClickListener(view -> resetProgress(adjuster, 5000, view));
    }

    void setSaveEnabled(final boolean enable) {
        saveButton.setEnabled(enable);
        saveButton.setText(enable ? "保存" : "正在保存…");
    }

    /**
     * The name carries the current time in milliseconds, e.g. 123 gives "speed_123.gif" inside the
     * output folder.
     */
    @NonNull
    String createOutputPath() {
        final File cacheDir = CacheFiles.getOutputDir();
        final String destFileName = String.format("speed_%s.gif", System.currentTimeMillis());
        return new File(cacheDir, destFileName).getPath();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_gif_adjust_speed);
        imageView = findViewById(R.id.iv);
        seekBar = findViewById(R.id.seek_bar);
        resetButton = findViewById(R.id.reset);
        saveButton = findViewById(R.id.save);
        filePath = getIntent().getStringExtra("path");
        // With the memory cache skipped, the drawable comes from a fresh decode rather than from
        // Glide's memory cache.
        Glide.with(this)
                .load(filePath)
                .skipMemoryCache(true)
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        // Any exception from showGif is swallowed, and the code falls through to
                        // finish().
                        if (resource instanceof GifDrawable) {
                            try {
                                showGif(resource);
                                return;
                            } catch (Exception ignore) {
                            }
                        }
                        finish();
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable placeholder) {
                        finish();
                    }
                });
    }

    @Override
    public void onDestroy() {
        // Disposing first stops callbacks such as enableSave from reaching views of a destroyed
        // activity.
        disposables.dispose();
        super.onDestroy();
    }
}
