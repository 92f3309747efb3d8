/*
 * Lets the user step through a GIF's frames and save one frame or all of them under .jpg names in
 * the output folder. After Glide loads the file, showFrames wraps the GifDrawable in a
 * GifFrameExtractor, starts playback and keeps the seek bar in step with the playing position. The
 * step buttons and the bar pause playback, seek the extractor and show its current frame as a
 * bitmap. Extract-all decodes every frame, saves each as it arrives and shows the count on the
 * button. All subscriptions sit in disposables, which onDestroy disposes.
 */
package xin.sparkle.wechatlite.module.workbench.gif;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.gifdecoder.GifFrameExtractor;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.snackbar.Snackbar;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import xin.sparkle.wechatlite.R;
import xin.sparkle.wechatlite.common.SimpleSeekBarListener;
import xin.sparkle.wechatlite.common.activity.SupportBackActivity;
import xin.sparkle.wechatlite.module.workbench.clipboard.ClipboardHistory;
import xin.sparkle.wechatlite.storage.CacheFiles;

public class ExtractFrameActivity extends SupportBackActivity {

    public static void start(@NonNull final Activity activity,
                             @NonNull final String path) {
        final Intent intent = new Intent(activity, ExtractFrameActivity.class);
        intent.putExtra("path", path);
        activity.startActivity(intent);
    }

    /**
     * Holds the position-tracking and extract-all subscriptions. showFrames clears it before
     * adding its own.
     */
    CompositeDisposable disposables = new CompositeDisposable();
    ImageView imageView;
    TextView countLabel;
    SeekBar seekBar;
    ImageButton prevButton, playPauseButton, nextButton;
    TextView extractCurrentButton, extractAllButton;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_gif_extract_frame);
        imageView = findViewById(R.id.iv);
        countLabel = findViewById(R.id.count_label);
        seekBar = findViewById(R.id.seek_bar);
        prevButton = findViewById(R.id.prev);
        playPauseButton = findViewById(R.id.playOrPause);
        nextButton = findViewById(R.id.next);
        extractCurrentButton = findViewById(R.id.extract_current);
        extractAllButton = findViewById(R.id.extract_all);
        String filePath = getIntent().getStringExtra("path");
        Glide.with(this)
                .load(filePath)
                .skipMemoryCache(true)
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull final Drawable resource, @Nullable final Transition<? super Drawable> transition) {
                        if (resource instanceof GifDrawable) {
                            try {
                                showFrames(resource);
                                return;
                            } catch (Exception ignore) {
                            }
                        }
                        finish();
                    }

                    @Override
                    public void onLoadFailed(@Nullable final Drawable placeholder) {
                        finish();
                    }
                });
    }

    /**
     * Takes the frame index out of a (bitmap, index) pair, so only the index goes downstream after
     * the frame is saved.
     */
    private static Integer getSecond(Pair pair) {
        return (Integer) pair.second;
    }

    private void extractAll(@NonNull final GifFrameExtractor frames,
                            final View view) {
        frames.pause();
        setExtractAllEnabled(false);
        // saveFrame runs in doOnNext upstream of observeOn, so the main thread sees only indices.
        // doFinally calls onExtractStart, which restores the label and re-enables the button after
        // completion, error or disposal.
        disposables.add(frames.decodeAll().doOnNext(this::saveFrame)
                .map(ExtractFrameActivity::getSecond)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(this::onExtractStart)
                .subscribe(progress -> updateProgressText(frames, progress), this::showError, this::onExtractFinished));
    }

    /**
     * The label shows progress + 1: progress 4 of 10 frames reads "提取中(5/10)".
     */
    private void updateProgressText(@NonNull final GifFrameExtractor frames,
                                    final Integer progress) {
        extractAllButton.setText(
                String.format("提取中(%s/%s)", progress + 1, frames.getFrameCount()));
    }

    /**
     * The image is set back to the animated drawable first, because frame stepping replaced it
     * with a bitmap. The drawable's own running state decides whether to pause or play.
     */
    private void togglePlay(@NonNull final GifDrawable gifDrawable,
                            @NonNull final GifFrameExtractor frames,
                            final View view) {
        imageView.setImageDrawable(gifDrawable);
        if (gifDrawable.isRunning()) {
            frames.pause();
        } else {
            frames.play();
        }
    }

    /**
     * setProgress also fires onProgressChanged in showFrames, so the count label follows playback
     * too.
     */
    private void updateSeekBar(Integer position) {
        seekBar.setProgress(position);
    }

    private void showError(@NonNull final Throwable error) {
        Snackbar.make(findViewById(android.R.id.content),
                "提取失败", Snackbar.LENGTH_LONG)
                .setAction("复制", view -> copyError(error, view)).show();
    }

    private static void copyError(final Throwable throwable,
                                  final View view) {
        ClipboardHistory.getInstance().copyText(throwable.toString());
    }

    /**
     * The label is reset on every call, which also clears any "提取中" progress text.
     */
    private void setExtractAllEnabled(final boolean enabled) {
        extractAllButton.setText("提取全部");
        extractAllButton.setEnabled(enabled);
    }

    private void saveFrame(@NonNull final Pair<Bitmap, Integer> pair) {
        // Each frame file is named after its own index from the pair, not the index currently on
        // screen.
        CacheFiles.saveBitmap(pair.first, frameFileName(pair.second));
    }

    /**
     * Saves under the current index, with the same time-stamped naming as extract-all.
     */
    private void saveCurrent(@NonNull final GifFrameExtractor frames,
                             final View view) {
        // Pausing first stops the index from moving between reading it and taking the frame, so
        // the name matches the saved image.
        frames.pause();
        final String fileName = frameFileName(frames.getCurrentIndex());
        CacheFiles.saveBitmap(frames.currentFrame(), fileName);
        showSavedMessage("提取成功");
    }

    /**
     * Returns early only when the bar is at its max and the index is 0. Otherwise frames, bar and
     * image all move to progress + 1 together.
     */
    private void nextFrame(@NonNull final GifFrameExtractor frames,
                           final View view) {
        frames.pause();
        if (frames.getCurrentIndex() == 0 && seekBar.getProgress() == seekBar.getMax()) {
            return;
        }
        int position = seekBar.getProgress() + 1;
        frames.seekTo(position);
        seekBar.setProgress(position);
        imageView.setImageBitmap(frames.currentFrame());
    }

    @NonNull
    private String frameFileName(int frame) {
        return String.format("extract_%s_%s.jpg",
                System.currentTimeMillis(),
                frame);
    }

    private void prevFrame(@NonNull final GifFrameExtractor frames,
                           final View view) {
        // Steps back from the bar's position rather than the extractor's. At progress 4 it seeks
        // to 3 and shows that frame.
        frames.pause();
        int position = seekBar.getProgress() - 1;
        frames.seekTo(position);
        seekBar.setProgress(position);
        imageView.setImageBitmap(frames.currentFrame());
    }

    private void onExtractFinished() {
        showSavedMessage("全部提取成功");
    }

    private void onExtractStart() {
        setExtractAllEnabled(true);
    }

    /**
     * Seek positions run 0..frames.getFrameCount() - 1, and the label shows them 1-based: position
     * 0 with 10 frames reads "1/10".
     */
    @SuppressLint("SetTextI18n")
    protected void showFrames(@NonNull final Drawable drawable) {
        imageView.setImageDrawable(drawable);
        if (!(drawable instanceof GifDrawable)) {
            return;
        }
        final GifDrawable gifDrawable = (GifDrawable) drawable;
        final GifFrameExtractor frames = new GifFrameExtractor(gifDrawable);
        countLabel.setText(String.format("%s/%s", frames.getCurrentIndex() + 1, frames.getFrameCount()));
        seekBar.setMax(frames.getFrameCount() - 1);
        // clear() disposes earlier subscriptions but, unlike dispose(), leaves the container
        // usable for the ones added next.
        disposables.clear();
        frames.play();
        // While playing, the bar follows frames.positions(). The subscription is kept in
        // disposables alongside the others.
        disposables.add(frames.positions()
                .subscribe(this::updateSeekBar));
        // onProgressChanged fires for both user drags and programmatic setProgress calls, so it
        // only updates the label. Seeking happens once, when a drag ends.
        seekBar.setOnSeekBarChangeListener(new SimpleSeekBarListener() {
            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                countLabel.setText(String.format("%s/%s", progress + 1, frames.getFrameCount()));
            }

            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {
                frames.pause();
                frames.seekTo(seekBar.getProgress());
                imageView.setImageBitmap(frames.currentFrame());
                countLabel.setText(String.format("%s/%s", seekBar.getProgress() + 1, frames.getFrameCount()));
            }
        });
        prevButton.setOnClickListener(view -> prevFrame(frames, view));
        playPauseButton.setOnClickListener(view -> togglePlay(gifDrawable, frames, view));
        nextButton.setOnClickListener(view -> nextFrame(frames, view));
        extractCurrentButton.setOnClickListener(view -> saveCurrent(frames, view));
        extractAllButton.setOnClickListener(view -> extractAll(frames, view));
    }

    void showSavedMessage(final String prefix) {
        // Appends the output folder path after the given prefix so the user can find the saved
        // files.
        String message = prefix + "，输出目录：" + CacheFiles.getOutputDir().getPath();
        Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG)
                .show();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // Disposing before super stops position updates and extract callbacks from touching views
        // after destruction.
        disposables.dispose();
        super.onDestroy();
    }
}
