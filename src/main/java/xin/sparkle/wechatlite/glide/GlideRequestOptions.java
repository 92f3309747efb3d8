/*
 * Subclass of Glide's RequestOptions whose chainable methods return GlideRequestOptions, so an
 * options chain keeps this type without casts. Each overridden base method returns this class and
 * passes straight to a public named method that calls the base version, so callers may use either
 * form and get the same result. GlideRequests relies on withOptions to carry plain RequestOptions
 * into this class.
 */
package xin.sparkle.wechatlite.glide;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * Each override of a base method forwards to a named method, which must call super rather than
 * the override. Otherwise, for example, sizeMultiplier(float) → withSizeMultiplier →
 * sizeMultiplier(float) would recurse until the stack overflows. Each cast to GlideRequestOptions
 * throws ClassCastException if the base returns another class.
 */
public final class GlideRequestOptions extends RequestOptions implements Cloneable {

    public GlideRequestOptions withOptionalFitCenter() {
        return (GlideRequestOptions) super.optionalFitCenter();
    }

    public GlideRequestOptions withOptionalCenterInside() {
        return (GlideRequestOptions) super.optionalCenterInside();
    }

    public GlideRequestOptions withLock() {
        return (GlideRequestOptions) super.lock();
    }

    public GlideRequestOptions withAutoClone() {
        return (GlideRequestOptions) super.autoClone();
    }

    /**
     * Narrowing the return type to GlideRequestOptions is legal Java because it is a subclass of
     * the base return type, so unlike the overrides in GlideRequestBuilder these need no cast by
     * callers.
     */
    @Override
    public GlideRequestOptions sizeMultiplier(float value) {
        return withSizeMultiplier(value);
    }

    @Override
    public GlideRequestOptions priority(Priority value) {
        return withPriority(value);
    }

    @Override
    public GlideRequestOptions signature(com.bumptech.glide.load.Key value) {
        return withSignature(value);
    }

    /**
     * The raw Option and value reach withOption without the check its type variable would give.
     */
    @Override
    public GlideRequestOptions set(Option option, Object value) {
        return withOption(option, value);
    }

    @Override
    public GlideRequestOptions diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        return withDiskCacheStrategy(diskCacheStrategy);
    }

    /**
     * The raw Transformation reaches withTransformation as Transformation<Bitmap> through an
     * unchecked conversion.
     */
    @Override
    public GlideRequestOptions transform(Transformation tHTransformation) {
        return withTransformation(tHTransformation);
    }

    @Override
    public GlideRequestOptions downsample(DownsampleStrategy downsampleStrategy) {
        return withDownsampleStrategy(downsampleStrategy);
    }

    @Override
    public GlideRequestOptions decode(Class clazz) {
        return withDecodeClass(clazz);
    }

    @Override
    public GlideRequestOptions useAnimationPool(boolean flag) {
        return withAnimationPool(flag);
    }

    /**
     * clone() returns copy(), so both give the same result.
     */
    public GlideRequestOptions copy() {
        return (GlideRequestOptions) super.clone();
    }


    /**
     * The width and height pass to the base override unchanged; no check on their range happens
     * here.
     */
    public GlideRequestOptions withSize(int width, int height) {
        return (GlideRequestOptions) super.override(width, height);
    }

    /**
     * The base override(width, height) and apply(options) calls route back through withSize and
     * withOptions, so keep their super calls intact.
     */
    public GlideRequestOptions withOptions(BaseRequestOptions<?> options) {
        // GlideRequests.setRequestOptions calls this on a new instance, so plain RequestOptions
        // set on that manager end up applied to a GlideRequestOptions.
        return (GlideRequestOptions) super.apply(options);
    }

    @Override
    public GlideRequestOptions override(int width, int height) {
        return withSize(width, height);
    }

    @Override
    public GlideRequestOptions apply(BaseRequestOptions options) {
        return withOptions(options);
    }

    @Override
    public GlideRequestOptions skipMemoryCache(boolean flag) {
        return withSkipMemoryCache(flag);
    }

    public GlideRequestOptions withOptionalCenterCrop() {
        return (GlideRequestOptions) super.optionalCenterCrop();
    }

    public GlideRequestOptions withSizeMultiplier(float value) {
        return (GlideRequestOptions) super.sizeMultiplier(value);
    }

    public GlideRequestOptions withPriority(Priority priority) {
        return (GlideRequestOptions) super.priority(priority);
    }

    /**
     * Y ties the value's type to the option's, so calling withOption directly gets the type check
     * that the raw set override skips.
     */
    public <Y> GlideRequestOptions withOption(Option<Y> option, Y value) {
        return (GlideRequestOptions) super.set(option, value);
    }

    /**
     * Takes only Transformation<Bitmap>, so a transformation typed for another resource has to go
     * through the raw transform override.
     */
    public GlideRequestOptions withTransformation(Transformation<Bitmap> transformation) {
        return (GlideRequestOptions) super.transform(transformation);
    }

    public GlideRequestOptions withDownsampleStrategy(DownsampleStrategy downsampleStrategy) {
        return (GlideRequestOptions) super.downsample(downsampleStrategy);
    }

    @Override
    public GlideRequestOptions clone() {
        return copy();
    }

    public GlideRequestOptions withSignature(com.bumptech.glide.load.Key value) {
        return (GlideRequestOptions) super.signature(value);
    }

    public GlideRequestOptions withDiskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        return (GlideRequestOptions) super.diskCacheStrategy(diskCacheStrategy);
    }

    public GlideRequestOptions withDecodeClass(Class<?> clazz) {
        return (GlideRequestOptions) super.decode(clazz);
    }

    public GlideRequestOptions withAnimationPool(boolean flag) {
        return (GlideRequestOptions) super.useAnimationPool(flag);
    }

    public GlideRequestOptions withSkipMemoryCache(boolean flag) {
        return (GlideRequestOptions) super.skipMemoryCache(flag);
    }

    @Override
    public GlideRequestOptions optionalCenterCrop() {
        return withOptionalCenterCrop();
    }

    @Override
    public GlideRequestOptions optionalFitCenter() {
        return withOptionalFitCenter();
    }

    @Override
    public GlideRequestOptions optionalCenterInside() {
        return withOptionalCenterInside();
    }

    /**
     * With lock and autoClone overridden too, calling them on this class is statically typed
     * GlideRequestOptions and runs withLock and withAutoClone.
     */
    @Override
    public GlideRequestOptions lock() {
        return withLock();
    }

    @Override
    public GlideRequestOptions autoClone() {
        return withAutoClone();
    }
}
