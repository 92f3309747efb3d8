/*
 * Installs a Glide-backed loader as the app's ImageLoader in the synchronous step, so every task
 * added after it can load images.
 */
package xin.sparkle.wechatlite.init.tasks;

import android.app.Application;

import xin.sparkle.wechatlite.glide.GlideImageLoader;
import xin.sparkle.wechatlite.image.ImageLoader;
import xin.sparkle.wechatlite.init.IInit;

public class GlideInit implements IInit {
    @Override
    public void init(Application application) {
        ImageLoader.setLoader(new GlideImageLoader());
    }

    @Override
    public void asyncInit(Application application) {

    }
}
