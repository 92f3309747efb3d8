/*
 * Glide module that puts the disk cache in a wechatlite_cache_images folder of the app's internal
 * cache, capped at 250 × 1024 × 1024 = 262,144,000 bytes.
 */
package xin.sparkle.wechatlite.glide;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.module.AppGlideModule;

public class LiteAppGlideModule extends AppGlideModule {
    private static DiskCache createDiskCache(Context context) {
        return new InternalCacheDiskCacheFactory(context, "wechatlite_cache_images", 250L * 1024 * 1024).build();
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        super.applyOptions(context, builder);
        // createDiskCache runs when Glide calls this factory, not during applyOptions.
        builder.setDiskCache(() -> createDiskCache(context));
    }
}
