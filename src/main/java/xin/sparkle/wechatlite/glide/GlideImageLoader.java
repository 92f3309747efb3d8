/*
 * Loads images with Glide for the app's ImageLoader: display shows a URL in an ImageView with full
 * disk caching, and load downloads a URL on the io scheduler and hands the file path to the
 * callback on the main thread.
 */
package xin.sparkle.wechatlite.glide;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.concurrent.ExecutionException;

import xin.sparkle.wechatlite.image.ImageLoader;

public class GlideImageLoader implements ImageLoader.Loader {

    /**
     * load clears this set before adding its new subscription, so starting a load disposes any
     * load still running, whose callback then does not fire.
     */
    io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    private static void fetchFilePath(Context context, String url,
                                      ObservableEmitter<String> emitter)
            throws InterruptedException, ExecutionException {
        // get() blocks until the file is downloaded, which is why this runs on the io scheduler.
        File resource = Glide.with(context.getApplicationContext())
                .downloadOnly().load(url).submit().get();
        String path;
        // RxJava does not accept a null item, so a null file is reported as an empty path.
        if (resource != null)
            path = resource.getAbsolutePath();
        else
            path = "";
        emitter.onNext(path);
        emitter.onComplete();
    }

    private static void reportError(ImageLoader.CallBack callback, Throwable error) {
        // Every error, a failed download included, reaches the callback as the same empty path.
        callback.onFinished("");
    }

    @Override
    public void display(Context context, String url, ImageView target) {
        Glide.with(context)
                .load(url)
                .apply(new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(target);
    }

    @Override
    public void load(Context context, String url, ImageLoader.CallBack callback) {
        disposables.clear();
        Disposable disposable =
                Observable.create((ObservableOnSubscribe<String>) emitter -> fetchFilePath(context, url, emitter))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(callback::onFinished, error -> reportError(callback, error));
        disposables.add(disposable);
    }

}
