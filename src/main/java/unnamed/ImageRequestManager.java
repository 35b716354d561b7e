package unnamed;

import com.bumptech.glide.request.RequestOptions;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

/**
 * Request manager that hands out ImageRequestBuilder instances and stores its options as
 * ImageRequestOptions.
 */
public class ImageRequestManager extends RequestManagerBase {

    @Override
    public RequestBuilderBase a(Uri uri) {
        return load(uri);
    }

    @Override
    public RequestBuilderBase a(Class resourceClass) {
        return asType(resourceClass);
    }

    @Override
    public RequestBuilderBase a(Integer resourceId) {
        return load(resourceId);
    }

    @Override
    public RequestBuilderBase a(String string) {
        return load(string);
    }

    @Override
    public RequestBuilderBase f() {
        return asBitmap();
    }

    @Override
    public RequestBuilderBase g() {
        return asDrawable();
    }

    public ImageRequestManager(
            ImageEngine engine, Lifecycle lifecycle, ya requestTracker, Context context) {
        super(engine, lifecycle, requestTracker, context);
    }

    /**
     * Builds the request directly, without going through the base manager's factory.
     */
    public <ResourceType> ImageRequestBuilder<ResourceType> asType(Class<ResourceType> resourceClass) {
        return new ImageRequestBuilder<>(a, this, resourceClass, b);
    }

    /**
     * The cast assumes the base f() builds an ImageRequestBuilder.
     */
    public ImageRequestBuilder<Bitmap> asBitmap() {
        return (ImageRequestBuilder<Bitmap>) super.f()
                ;
    }

    public ImageRequestBuilder<Drawable> asDrawable() {
        return (ImageRequestBuilder<Drawable>) super.g()
                ;
    }

    /**
     * The load overloads produce Drawable builders, so callers that need a Bitmap use asBitmap()
     * instead.
     */
    public ImageRequestBuilder<Drawable> load(String string) {
        return (ImageRequestBuilder<Drawable>) super.a(string);
    }

    public ImageRequestBuilder<Drawable> load(Uri uri) {
        return (ImageRequestBuilder<Drawable>) super.a(uri);
    }

    public ImageRequestBuilder<Drawable> load(Integer resourceId) {
        return (ImageRequestBuilder<Drawable>) super.a(resourceId);
    }

    /**
     * An ImageRequestOptions instance is passed through as-is, without being wrapped.
     */
    @Override
    protected void a(RequestOptions toApply) {
        if (toApply instanceof ImageRequestOptions) {
            super.a(toApply);
        } else {
            // Other options are wrapped so the stored options are always ImageRequestOptions.
            super.a(new ImageRequestOptions().apply(toApply));
        }
    }

}
