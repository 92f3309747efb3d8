package xin.sparkle.wechatlite.module.workbench.gif;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.c_2;
import com.bumptech.glide.load.resource.d.c;
import com.bumptech.glide.request.a.g;

import java.io.File;

import xin.sparkle.wechatlite.R;
import xin.sparkle.wechatlite.util.CacheFiles;
import xin.sparkle.wechatlite.util.ToastUtils;
import xin.sparkle.wechatlite.common.activity.SupportBackActivity;

public class ReverseActivity extends SupportBackActivity {

    TextView titleView;
    ProgressBar progressBar;
    boolean finished;
    io.reactivex.disposables.a disposables = new io.reactivex.disposables.a();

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
        File file = new File(cacheDir, String.format("reverse_%s.gif", System.currentTimeMillis()));
        return file.getPath();
    }

    @Override
    public void onBackPressed() {
        if (progressBar.getProgress() != progressBar.getMax() && !finished) {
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
        c_2.a(this).a(path).a(
                new g<Drawable>() {
                    @Override
                    public void a(Drawable resource, com.bumptech.glide.request.b.b<? super Drawable> transition) {
                        if (resource instanceof c) {
                            finished = false;
                            c drawable = (c) resource;
                            final com.bumptech.glide.b.g gif = new com.bumptech.glide.b.g(drawable);
                            progressBar.setMax(gif.b());
                            final String outputPath = createOutputPath();
                            io.reactivex.disposables.b d = gif.b(outputPath)
                                    .b(io.reactivex.f.a.b())
                                    .a(io.reactivex.a.b.a.a())
                                    .b(() -> markFinished())
                                    .a(integer -> updateProgress(gif, integer), e -> showError(e), () -> saveAndFinish(outputPath));
                            disposables.a(d);
                        } else {
                            ToastUtils.show("不可识别的GIF格式");
                            finish();
                        }
                    }

                    private void updateProgress(com.bumptech.glide.b.g gif, Integer integer) {
                        titleView.setText(String.format("%s/%s", integer, gif.b()));
                        progressBar.setProgress(integer);
                    }

                    private void saveAndFinish(String episode) {
                        GenSuccessShareActivity.start(ReverseActivity.this, episode);
                        CacheFiles.register(episode);
                        finish();
                    }

                    private void showError(Throwable e) {
                        ToastUtils.show(e.toString());
                    }

                    private void markFinished() {
                        finished = true;
                    }

                    @Override
                    public void c(Drawable drawable) {
                        ToastUtils.show("加载图片失败，请确认图片是否已损坏");
                        finish();
                    }
                });
    }

}
