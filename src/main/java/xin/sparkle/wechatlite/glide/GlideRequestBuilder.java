/*
 * Subclass of Glide's RequestBuilder whose named with... methods and copy return
 * GlideRequestBuilder, so a chain built from them keeps this type and its resource type parameter.
 * Each base method it overrides hands off to one of these named methods, which calls the base
 * version through super and casts the result back. The overrides themselves keep the base return
 * types. GlideRequests.asCustom creates instances.
 */
package xin.sparkle.wechatlite.glide;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

/**
 * TranscodeType only labels the builder for callers: the base class is extended raw, so every cast
 * to GlideRequestBuilder<TranscodeType> is unchecked and fails only on a different runtime class.
 */
public class GlideRequestBuilder<TranscodeType> extends RequestBuilder implements Cloneable {
    /**
     * Package-private, so builders come from code in this package such as GlideRequests.asCustom;
     * the arguments go unchanged to the base constructor.
     */
    GlideRequestBuilder(Glide glide, RequestManager requestManager,
                        Class transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    public GlideRequestBuilder<TranscodeType> withOptionalCenterCrop() {
        return (GlideRequestBuilder<TranscodeType>) super.optionalCenterCrop();
    }

    public GlideRequestBuilder<TranscodeType> withOptionalFitCenter() {
        return (GlideRequestBuilder<TranscodeType>) super.optionalFitCenter();
    }

    public GlideRequestBuilder<TranscodeType> withOptionalCenterInside() {
        return (GlideRequestBuilder<TranscodeType>) super.optionalCenterInside();
    }

    /**
     * super.clone() runs the base clone, not the override below, so copy and clone don't call each
     * other in a loop.
     */
    public GlideRequestBuilder<TranscodeType> copy() {
        return (GlideRequestBuilder<TranscodeType>) super.clone();
    }

    @Override
    public RequestBuilder clone() {
        return copy();
    }

    @Override
    public RequestBuilder apply(BaseRequestOptions options) {
        // apply ends in withOptions, which calls super.apply(options).
        return withOptions(options);
    }

    /**
     * The raw listener reaches the RequestListener<TranscodeType> parameter of withListener
     * through an unchecked conversion.
     */
    @Override
    public RequestBuilder listener(RequestListener listener) {
        return withListener(listener);
    }

    @Override
    public RequestBuilder load(Object model) {
        return withModel(model);
    }

    /**
     * withStringModel and withModel rely on static overload choice: a String argument reaches
     * super.load(String) and anything else reaches super.load(Object).
     */
    @Override
    public RequestBuilder load(String model) {
        return withStringModel(model);
    }

    /**
     * These overrides declare BaseRequestOptions or RequestBuilder as their return types, but the
     * object returned is the GlideRequestBuilder from the matching with... method, so a caller
     * holding the base type can cast it back.
     */
    @Override
    public BaseRequestOptions sizeMultiplier(float value) {
        return withSizeMultiplier(value);
    }

    @Override
    public BaseRequestOptions priority(Priority priority) {
        return withPriority(priority);
    }

    @Override
    public BaseRequestOptions signature(com.bumptech.glide.load.Key value) {
        return withSignature(value);
    }

    /**
     * The raw Option and value meet the type variable of withOption without a check, so through
     * this override any value type compiles with any option.
     */
    @Override
    public BaseRequestOptions set(Option option, Object value) {
        return withOption(option, value);
    }

    @Override
    public BaseRequestOptions diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        return withDiskCacheStrategy(diskCacheStrategy);
    }

    /**
     * The raw Transformation is accepted as Transformation<Bitmap> by withTransformation through
     * an unchecked conversion.
     */
    @Override
    public BaseRequestOptions transform(Transformation tHTransformation) {
        return withTransformation(tHTransformation);
    }

    @Override
    public BaseRequestOptions downsample(DownsampleStrategy downsampleStrategy) {
        return withDownsampleStrategy(downsampleStrategy);
    }

    @Override
    public BaseRequestOptions decode(Class clazz) {
        return withDecodeClass(clazz);
    }

    @Override
    public BaseRequestOptions useAnimationPool(boolean flag) {
        return withAnimationPool(flag);
    }

    @Override
    public BaseRequestOptions override(int width, int height) {
        return withSize(width, height);
    }

    @Override
    public BaseRequestOptions skipMemoryCache(boolean flag) {
        return withSkipMemoryCache(flag);
    }

    /**
     * Each named method must call super, not the same-named method: withSizeMultiplier calling
     * sizeMultiplier(value) would return to withSizeMultiplier and recurse until the stack
     * overflows. Each cast throws ClassCastException if the base call returns an object of another
     * class.
     */
    public GlideRequestBuilder<TranscodeType> withSizeMultiplier(float value) {
        return (GlideRequestBuilder<TranscodeType>) super.sizeMultiplier(value);
    }

    public GlideRequestBuilder<TranscodeType> withPriority(Priority priority) {
        return (GlideRequestBuilder<TranscodeType>) super.priority(priority);
    }

    public GlideRequestBuilder<TranscodeType> withSignature(com.bumptech.glide.load.Key value) {
        return (GlideRequestBuilder<TranscodeType>) super.signature(value);
    }

    public <Y> GlideRequestBuilder<TranscodeType> withOption(Option<Y> option, Y value) {
        return (GlideRequestBuilder<TranscodeType>) super.set(option, value);
    }

    public GlideRequestBuilder<TranscodeType> withDiskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        return (GlideRequestBuilder<TranscodeType>) super.diskCacheStrategy(diskCacheStrategy);
    }

    public GlideRequestBuilder<TranscodeType> withTransformation(Transformation<Bitmap> transformation) {
        return (GlideRequestBuilder<TranscodeType>) super.transform(transformation);
    }

    public GlideRequestBuilder<TranscodeType> withDownsampleStrategy(DownsampleStrategy downsampleStrategy) {
        return (GlideRequestBuilder<TranscodeType>) super.downsample(downsampleStrategy);
    }

    public GlideRequestBuilder<TranscodeType> withListener(RequestListener<TranscodeType> listener) {
        return (GlideRequestBuilder<TranscodeType>) super.listener(listener);
    }

    public GlideRequestBuilder<TranscodeType> withDecodeClass(Class<?> clazz) {
        return (GlideRequestBuilder<TranscodeType>) super.decode(clazz);
    }

    public GlideRequestBuilder<TranscodeType> withModel(Object model) {
        return (GlideRequestBuilder<TranscodeType>) super.load(model);
    }

    public GlideRequestBuilder<TranscodeType> withStringModel(String model) {
        return (GlideRequestBuilder<TranscodeType>) super.load(model);
    }

    public GlideRequestBuilder<TranscodeType> withSize(int width, int height) {
        return (GlideRequestBuilder<TranscodeType>) super.override(width, height);
    }

    public GlideRequestBuilder<TranscodeType> withOptions(BaseRequestOptions<?> options) {
        return (GlideRequestBuilder<TranscodeType>) super.apply(options);
    }

    public GlideRequestBuilder<TranscodeType> withAnimationPool(boolean flag) {
        return (GlideRequestBuilder<TranscodeType>) super.useAnimationPool(flag);
    }

    public GlideRequestBuilder<TranscodeType> withSkipMemoryCache(boolean flag) {
        return (GlideRequestBuilder<TranscodeType>) super.skipMemoryCache(flag);
    }

    @Override
    public BaseRequestOptions optionalCenterCrop() {
        return withOptionalCenterCrop();
    }

    @Override
    public BaseRequestOptions optionalFitCenter() {
        return withOptionalFitCenter();
    }

    @Override
    public BaseRequestOptions optionalCenterInside() {
        return withOptionalCenterInside();
    }
}
