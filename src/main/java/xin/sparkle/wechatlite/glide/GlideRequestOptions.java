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
 * Each override of a base one-letter method forwards to a named method, which must call super
 * rather than the override. Otherwise, for example, a(float) → withSizeMultiplier → a(float) would
 * recurse until the stack overflows. Each cast to GlideRequestOptions throws ClassCastException if
 * the base returns another class.
 */
public final class GlideRequestOptions extends RequestOptions implements Cloneable {

    public GlideRequestOptions centerCropOptions() {
        return (GlideRequestOptions) super.g();
    }

    public GlideRequestOptions fitCenterOptions() {
        return (GlideRequestOptions) super.h();
    }

    public GlideRequestOptions circleCropOptions() {
        return (GlideRequestOptions) super.i();
    }

    public GlideRequestOptions noTransformOptions() {
        return (GlideRequestOptions) super.j();
    }

    /**
     * Overload resolution here depends on the static parameter type, so changing a parameter type
     * can silently bind to a different base method.
     */
    @Override
    public BaseRequestOptions a(float value) {
        return withSizeMultiplier(value);
    }

    @Override
    public BaseRequestOptions a(Priority value) {
        return withPriority(value);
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

    /**
     * clone() and c() both return this, so all three give the same result.
     */
    public GlideRequestOptions copy() {
        return (GlideRequestOptions) super.c();
    }


    public GlideRequestOptions withSize(int width, int height) {
        return (GlideRequestOptions) super.b(width, height);
    }

    /**
     * The base b(width, height) and b(options) calls route back through withSize and withOptions,
     * so keep their super calls intact.
     */
    public GlideRequestOptions withOptions(BaseRequestOptions<?> options) {
        return (GlideRequestOptions) super.b(options);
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

    public GlideRequestOptions adjustedOptions() {
        return (GlideRequestOptions) super.f();
    }

    public GlideRequestOptions withSizeMultiplier(float value) {
        return (GlideRequestOptions) super.a(value);
    }

    public GlideRequestOptions withPriority(Priority priority) {
        return (GlideRequestOptions) super.a(priority);
    }

    public <Y> GlideRequestOptions withOption(Option<Y> option, Y value) {
        return (GlideRequestOptions) super.a(option, value);
    }

    public GlideRequestOptions withTransformation(Transformation<Bitmap> transformation) {
        return (GlideRequestOptions) super.a(transformation);
    }

    public GlideRequestOptions withDownsampleStrategy(DownsampleStrategy downsampleStrategy) {
        return (GlideRequestOptions) super.a(downsampleStrategy);
    }

    @Override
    public BaseRequestOptions c() {
        return copy();
    }

    public GlideRequestOptions withLoadParameter(com.bumptech.glide.load.c value) {
        return (GlideRequestOptions) super.a(value);
    }

    public GlideRequestOptions withDiskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        return (GlideRequestOptions) super.a(diskCacheStrategy);
    }

    public GlideRequestOptions withDecodeClass(Class<?> clazz) {
        return (GlideRequestOptions) super.a(clazz);
    }

    public GlideRequestOptions withPrimaryFlag(boolean flag) {
        return (GlideRequestOptions) super.a(flag);
    }

    /**
     * The return is still typed Object, as declared by the override, though the value is a
     * GlideRequestOptions.
     */
    @Override
    public Object clone() {
        return copy();
    }

    public GlideRequestOptions withSecondaryFlag(boolean flag) {
        return (GlideRequestOptions) super.b(flag);
    }

    @Override
    public BaseRequestOptions f() {
        return adjustedOptions();
    }

    @Override
    public BaseRequestOptions g() {
        return centerCropOptions();
    }

    @Override
    public BaseRequestOptions h() {
        return fitCenterOptions();
    }

    @Override
    public BaseRequestOptions i() {
        return circleCropOptions();
    }

    @Override
    public BaseRequestOptions j() {
        return noTransformOptions();
    }
}
