/*
 * Declares what an image-loading backend offers to views: clearing a view, showing a resource
 * placeholder, and loading a Uri or URL string into an ImageView or a SimpleTarget. The methods
 * take Glide priorities, listeners, scales and cache or GIF flags. Only the contract is shown, so
 * sizing, caching and scaling behavior belong to whichever class implements it.
 */
package unnamed;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.Priority;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

public interface ImageLoader {

    void clear(ImageView imageView);

    void displayPlaceholder(ImageView imageView, int id);

    void loadUriSized(ImageView imageView, Uri uri, int width, int height);

    /**
     * The two float scales, the listener and the target are passed as-is; how thumbnail and full
     * image relate is up to the implementation.
     */
    void loadWithScale(ImageView imageView, String url, float thumbnailScale, float originalScale, RequestListener<Drawable> imageTranscodeTypeImageLoadListener, SimpleTarget<Drawable> resourceTarget, Priority priority);

    void loadInto(ImageView imageView, String url, RequestListener<Drawable> imageLoadListener);

    void loadIntoWithOptions(ImageView imageView, String url, RequestListener<Drawable> imageLoadListener, Priority priority);

    void loadIntoWithTransition(ImageView imageView, String url, RequestListener<Drawable> imageTranscodeTypeImageLoadListener, SimpleTarget<Drawable> resourceTarget, Priority priority);

    void loadIntoCacheable(ImageView imageView, String url, RequestListener<Drawable> options, boolean asGif);

    void loadIntoWithRequest(ImageView imageView, String url, RequestOptions options, RequestListener<Drawable> imageTranscodeTypeImageLoadListener, Priority priority);

    /**
     * Takes no view, so results reach the caller only through the listener and resourceTarget.
     */
    void preload(String url, RequestListener<Drawable> imageLoadListener, SimpleTarget<Drawable> resourceTarget, boolean cacheable, Priority priority);

    /** Same as preload; the ad sync calls it under this name. */
    void loadIntoTargetWithOptions(String url, RequestListener<Drawable> imageLoadListener, SimpleTarget<Drawable> resourceTarget, boolean cacheable, Priority priority);

    /**
     * Bitmap counterpart of the Drawable methods, with the listener and target typed to Bitmap.
     */
    void loadBitmap(ImageView itemIconImg, String finalImageUrl, RequestListener<Bitmap> loadListener, SimpleTarget<Bitmap> target, Priority priority);

}
