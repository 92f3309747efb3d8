/*
 * RequestManager subclass that hands out GlideRequestBuilder instances and keeps its default
 * options as GlideRequestOptions. as(Class) goes to asCustom, which builds the builder directly;
 * loadString, bitmapRequest, drawableRequest and fileRequest call the base methods and cast what
 * they return.
 */
package xin.sparkle.wechatlite.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

public class GlideRequests extends RequestManager {
    public GlideRequests(Glide glide, Lifecycle lifecycle,
                         RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public RequestBuilder as(Class resourceClass) {
        return asCustom(resourceClass);
    }


    @Override
    public RequestBuilder load(String string) {
        return loadString(string);
    }

    // Wraps plain options so that they are always held as GlideRequestOptions
    @Override
    protected void setRequestOptions(RequestOptions options) {
        // A value already of this class is passed as is; any other is applied onto a new
        // GlideRequestOptions with withOptions.
        super.setRequestOptions(
                !(options instanceof GlideRequestOptions) ? new GlideRequestOptions().withOptions(options) : options
        );
    }

    public GlideRequestBuilder<Drawable> loadString(String string) {
        return (GlideRequestBuilder<Drawable>) super.load(string);
    }

    /**
     * Builds the GlideRequestBuilder itself instead of calling the base as, passing the inherited
     * glide and context fields together with this manager.
     */
    public <ResourceType> GlideRequestBuilder<ResourceType> asCustom(Class<ResourceType> resourceClass) {
        return new GlideRequestBuilder<ResourceType>
                (glide, this, resourceClass, context);
    }

    @Override
    public RequestBuilder asBitmap() {
        return bitmapRequest();
    }

    @Override
    public RequestBuilder asDrawable() {
        return drawableRequest();
    }

    @Override
    public RequestBuilder downloadOnly() {
        return fileRequest();
    }

    /**
     * The cast succeeds only if super.asBitmap() creates its builder through as(Class), which this
     * class sends to asCustom; the same holds for loadString, drawableRequest and fileRequest.
     */
    public GlideRequestBuilder<Bitmap> bitmapRequest() {
        return (GlideRequestBuilder<Bitmap>) super.asBitmap();
    }

    public GlideRequestBuilder<Drawable> drawableRequest() {
        return (GlideRequestBuilder<Drawable>) super.asDrawable();
    }

    public GlideRequestBuilder<File> fileRequest() {
        return (GlideRequestBuilder<File>) super.downloadOnly();
    }
}
