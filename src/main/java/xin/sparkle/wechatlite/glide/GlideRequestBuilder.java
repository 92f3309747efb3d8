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
 * The superclass is raw, so TranscodeType exists only in unchecked casts that erasure never
 * verifies at runtime. A builder created for one class can be cast to another without error until
 * a result is used.
 */
public class GlideRequestBuilder<TranscodeType> extends RequestBuilder implements Cloneable {
    /**
     * Package-private, so instances come only from this package, such as GlideRequests.asCustom.
     */
    GlideRequestBuilder(Glide glide, RequestManager requestManager,
                        Class transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    public GlideRequestBuilder<TranscodeType> asDrawableCopy() {
        return (GlideRequestBuilder<TranscodeType>) super.f();
    }

    public GlideRequestBuilder<TranscodeType> asDrawableClone() {
        return (GlideRequestBuilder<TranscodeType>) super.g();
    }

    public GlideRequestBuilder<TranscodeType> asDrawableFull() {
        return (GlideRequestBuilder<TranscodeType>) super.h();
    }

    public GlideRequestBuilder<TranscodeType> asDrawableBase() {
        return (GlideRequestBuilder<TranscodeType>) super.a();
    }

    @Override
    public RequestBuilder a() {
        return asDrawableBase();
    }

    @Override
    public RequestBuilder a(BaseRequestOptions options) {
        // Both a(BaseRequestOptions) and b(BaseRequestOptions) end in withOptions, which calls
        // super.a(options).
        return withOptions(options);
    }

    @Override
    public RequestBuilder a(RequestListener listener) {
        return withListener(listener);
    }

    @Override
    public RequestBuilder a(Object model) {
        return withModel(model);
    }

    /**
     * withStringModel and withModel rely on static overload choice: a String argument reaches
     * super.a(String) and anything else reaches super.a(Object).
     */
    @Override
    public RequestBuilder a(String model) {
        return withStringModel(model);
    }

    @Override
    public BaseRequestOptions a(float value) {
        return withSizeMultiplier(value);
    }

    @Override
    public BaseRequestOptions a(Priority priority) {
        return withPriority(priority);
    }

    @Override
    public BaseRequestOptions a(com.bumptech.glide.load.c value) {
        return withLoadParameter(value);
    }

    @Override
    public BaseRequestOptions a(Option option, Object value) {
        return withOption(option, value);
    }

    @Override
    public BaseRequestOptions a(DiskCacheStrategy diskCacheStrategy) {
        return withDiskCacheStrategy(diskCacheStrategy);
    }

    @Override
    public BaseRequestOptions a(Transformation tHTransformation) {
        return withTransformation(tHTransformation);
    }

    @Override
    public BaseRequestOptions a(DownsampleStrategy downsampleStrategy) {
        return withDownsampleStrategy(downsampleStrategy);
    }

    @Override
    public BaseRequestOptions a(Class clazz) {
        return withDecodeClass(clazz);
    }

    @Override
    public BaseRequestOptions a(boolean flag) {
        return withPrimaryFlag(flag);
    }

    @Override
    public BaseRequestOptions b(int width, int height) {
        return withSize(width, height);
    }

    @Override
    public BaseRequestOptions b(BaseRequestOptions options) {
        return withOptions(options);
    }

    @Override
    public BaseRequestOptions b(boolean flag) {
        return withSecondaryFlag(flag);
    }

    /**
     * As with the options class, each named method must call super, or it loops back through its
     * own override.
     */
    public GlideRequestBuilder<TranscodeType> withSizeMultiplier(float value) {
        return (GlideRequestBuilder<TranscodeType>) super.a(value);
    }

    public GlideRequestBuilder<TranscodeType> withPriority(Priority priority) {
        return (GlideRequestBuilder<TranscodeType>) super.a(priority);
    }

    public GlideRequestBuilder<TranscodeType> withLoadParameter(com.bumptech.glide.load.c value) {
        return (GlideRequestBuilder<TranscodeType>) super.a(value);
    }

    public <Y> GlideRequestBuilder<TranscodeType> withOption(Option<Y> option, Y value) {
        return (GlideRequestBuilder<TranscodeType>) super.a(option, value);
    }

    public GlideRequestBuilder<TranscodeType> withDiskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        return (GlideRequestBuilder<TranscodeType>) super.a(diskCacheStrategy);
    }

    public GlideRequestBuilder<TranscodeType> withTransformation(Transformation<Bitmap> transformation) {
        return (GlideRequestBuilder<TranscodeType>) super.a(transformation);
    }

    public GlideRequestBuilder<TranscodeType> withDownsampleStrategy(DownsampleStrategy downsampleStrategy) {
        return (GlideRequestBuilder<TranscodeType>) super.a(downsampleStrategy);
    }

    public GlideRequestBuilder<TranscodeType> withListener(RequestListener<TranscodeType> listener) {
        return (GlideRequestBuilder<TranscodeType>) super.a(listener);
    }

    public GlideRequestBuilder<TranscodeType> withDecodeClass(Class<?> clazz) {
        return (GlideRequestBuilder<TranscodeType>) super.a(clazz);
    }

    public GlideRequestBuilder<TranscodeType> withModel(Object model) {
        return (GlideRequestBuilder<TranscodeType>) super.a(model);
    }

    public GlideRequestBuilder<TranscodeType> withStringModel(String model) {
        return (GlideRequestBuilder<TranscodeType>) super.a(model);
    }

    /**
     * c() and clone() both return asDrawableBase(), so they yield the same result as a().
     */
    @Override
    public BaseRequestOptions c() {
        return asDrawableBase();
    }

    public GlideRequestBuilder<TranscodeType> withSize(int width, int height) {
        return (GlideRequestBuilder<TranscodeType>) super.b(width, height);
    }

    public GlideRequestBuilder<TranscodeType> withOptions(BaseRequestOptions<?> options) {
        return (GlideRequestBuilder<TranscodeType>) super.a(options);
    }

    public GlideRequestBuilder<TranscodeType> withPrimaryFlag(boolean flag) {
        return (GlideRequestBuilder<TranscodeType>) super.a(flag);
    }

    /**
     * Callers get the super.a() result, cast as Object, not a field-by-field copy made here.
     */
    @Override
    public Object clone() {
        return asDrawableBase();
    }

    public GlideRequestBuilder<TranscodeType> withSecondaryFlag(boolean flag) {
        return (GlideRequestBuilder<TranscodeType>) super.b(flag);
    }

    @Override
    public BaseRequestOptions f() {
        return asDrawableCopy();
    }

    @Override
    public BaseRequestOptions g() {
        return asDrawableClone();
    }

    @Override
    public BaseRequestOptions h() {
        return asDrawableFull();
    }
}
