/*
 * Turns the GIF at the path passed in the launching Intent into a reversed copy in the cache
 * directory, showing frame progress as it goes. onCreate has Glide decode the file and hands a
 * GifDrawable to GifReverser. GifReverser's reverse stream runs on an IO thread and reports frame
 * numbers on the main thread to the title and the progress bar. When the stream completes, the
 * share screen opens with the new file and this screen closes. Back presses are refused until the
 * stream ends, and onDestroy disposes the work.
 */
package xin.sparkle.wechatlite.module.workbench.gif;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.File;

import xin.sparkle.wechatlite.R;
import xin.sparkle.wechatlite.storage.CacheFiles;
import xin.sparkle.wechatlite.util.ToastUtils;
import xin.sparkle.wechatlite.common.activity.SupportBackActivity;

public class ReverseActivity extends SupportBackActivity {

    TextView titleView;
    ProgressBar progressBar;
    /**
     * Stays false from creation until the reverse stream terminates, so back is also refused while
     * Glide is still loading the image.
     */
    boolean finished;
    /**
     * Holds the reverse subscription so onDestroy can cancel it.
     */
    io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    /**
     * An empty or null path starts nothing; otherwise the path travels as the "path" extra read
     * back in onCreate.
     */
    public static void start(Activity activity, String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }

        Intent intent = new Intent(activity, ReverseActivity.class);
        intent.putExtra("path", path);
        activity.startActivity(intent);
    }

    private String createOutputPath() {
        File cacheDir = CacheFiles.getDir();
        // The millisecond clock in the name gives each run its own output file in the cache
        // directory.
        File file = new File(cacheDir, String.format("reverse_%s.gif", System.currentTimeMillis()));
        return file.getPath();
    }

    @Override
    public void onBackPressed() {
        if (!finished) {
            ToastUtils.show("正在处理，请稍后");
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gif_reverse);

        titleView = (TextView) findViewById(R.id.title);
        progressBar = (ProgressBar) findViewById(R.id.progress);

        String path = getIntent().getStringExtra("path");
        // skipMemoryCache(true) makes Glide bypass its in-memory cache for this load.
        Glide.with(this).load(path).skipMemoryCache(true).into(
                new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                        if (resource instanceof GifDrawable) {
                            finished = false;
                            GifDrawable drawable = (GifDrawable) resource;
                            final com.bumptech.glide.gifdecoder.GifReverser gif = new com.bumptech.glide.gifdecoder.GifReverser(drawable);
                            // The bar counts frames, so each emitted integer is a position within
                            // the frame count; for example, 3 of 10 shows "3/10" and fills the bar
                            // to 3.
                            progressBar.setMax(gif.getFrameCount());
                            final String outputPath = createOutputPath();
                            // doFinally runs on completion, on error and on disposal, so back is
                            // re-enabled in every case; on error the screen stays open and shows
                            // the exception text.
                            io.reactivex.disposables.Disposable d = gif.reverse(outputPath)
                                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                    .doFinally(() -> markFinished())
                                    .subscribe(integer -> updateProgress(gif, integer), e -> showError(e), () -> saveAndFinish(outputPath));
                            disposables.add(d);
                        } else {
                            ToastUtils.show("不可识别的GIF格式");
                            finish();
                        }
                    }

                    private void updateProgress(com.bumptech.glide.gifdecoder.GifReverser gif, Integer integer) {
                        titleView.setText(String.format("%s/%s", integer, gif.getFrameCount()));
                        progressBar.setProgress(integer);
                    }

                    private void saveAndFinish(String path) {
                        // The output is registered with CacheFiles after the share screen is
                        // started and before this screen closes.
                        GenSuccessShareActivity.start(ReverseActivity.this, path);
                        CacheFiles.register(path);
                        finish();
                    }

                    private void showError(Throwable e) {
                        ToastUtils.show(e.toString());
                    }

                    private void markFinished() {
                        finished = true;
                    }

                    @Override
                    public void onLoadFailed(Drawable drawable) {
                        ToastUtils.show("加载图片失败，请确认图片是否已损坏");
                        finish();
                    }
                });
    }

    @Override
    public void onDestroy() {
        // Disposing stops further callbacks from reaching this activity's views after it is
        // destroyed.
        disposables.dispose();
        super.onDestroy();
    }

}
