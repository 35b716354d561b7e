/*
 * Glide RequestManager that hands out ImageRequestBuilder instead of the base builder, so callers
 * get its typed priority, placeholder and override methods. as() is the factory. asBitmap,
 * asDrawable and the load methods call the base and cast the result, which works only while the
 * base routes through as(). setRequestOptions makes the manager's default options always
 * ImageRequestOptions.
 */
package unnamed;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

public class ImageRequestManager extends RequestManager {

    public ImageRequestManager(
            Glide engine, Lifecycle lifecycle, RequestManagerTreeNode requestTracker, Context context) {
        super(engine, lifecycle, requestTracker, context);
    }

    /**
     * Passes this manager's own glide and context fields, so every builder it creates belongs to
     * this manager.
     */
    public <ResourceType> ImageRequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
        return new ImageRequestBuilder<>(glide, this, resourceClass, context);
    }

    /**
     * The cast assumes the base asBitmap() builds an ImageRequestBuilder (it goes through as()).
     */
    public ImageRequestBuilder<Bitmap> asBitmap() {
        return (ImageRequestBuilder<Bitmap>) super.asBitmap()
                ;
    }

    public ImageRequestBuilder<Drawable> asDrawable() {
        return (ImageRequestBuilder<Drawable>) super.asDrawable()
                ;
    }

    /**
     * Each load overload returns a Drawable builder, matching the base load methods it wraps.
     */
    public ImageRequestBuilder<Drawable> load(String string) {
        return (ImageRequestBuilder<Drawable>) super.load(string);
    }

    public ImageRequestBuilder<Drawable> load(Uri uri) {
        return (ImageRequestBuilder<Drawable>) super.load(uri);
    }

    public ImageRequestBuilder<Drawable> load(Integer resourceId) {
        return (ImageRequestBuilder<Drawable>) super.load(resourceId);
    }

    @Override
    protected void setRequestOptions(RequestOptions toApply) {
        if (toApply instanceof ImageRequestOptions) {
            super.setRequestOptions(toApply);
        } else {
            // Other options are wrapped so the stored options are always ImageRequestOptions.
            super.setRequestOptions(new ImageRequestOptions().apply(toApply));
        }
    }

}
