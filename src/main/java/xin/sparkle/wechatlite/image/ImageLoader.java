package xin.sparkle.wechatlite.image;

import android.content.Context;
import android.widget.ImageView;

/**
 * The app's image loader: shows images and downloads them to local files through the Loader that
 * GlideInit installs.
 */
public class ImageLoader {
    private static final ImageLoader INSTANCE = new ImageLoader();
    private static Loader loader;

    public static void setLoader(Loader imageLoader) {
        loader = imageLoader;
    }

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public void load(Context context, String url, ImageView imageView) {
        loader.display(context, url, imageView);
    }

    /**
     * The callback gets the local file's path on the main thread, "" when the download failed.
     */
    public void download(Context context, String url, CallBack callBack) {
        loader.load(context, url, callBack);
    }

    public interface Loader {
        void display(Context context, String url, ImageView target);

        void load(Context context, String url, CallBack callback);
    }

    public interface CallBack {
        void onFinished(String localUrl);
    }
}
