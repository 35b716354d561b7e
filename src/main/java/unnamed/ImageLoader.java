package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

/**
 * Image loading entry points keyed by target view, URL or Uri.
 */
public interface ImageLoader {

    void clear(ImageView imageView);

    void displayPlaceholder(ImageView imageView, int id);

    void loadUriSized(ImageView imageView, Uri uri, int width, int height);

    /**
     * Takes two separate scale factors for the thumbnail and the original, plus an optional
     * target.
     */
    void loadWithScale(ImageView imageView, String url, float thumbnailScale, float originalScale, ImageLoadListener<Drawable> imageTranscodeTypeImageLoadListener, ResourceTarget<Drawable> resourceTarget, LoadPriority priority);

    void loadInto(ImageView imageView, String url, ImageLoadListener<Drawable> imageLoadListener);

    void loadIntoWithOptions(ImageView imageView, String url, ImageLoadListener<Drawable> imageLoadListener, LoadPriority priority);

    void loadIntoWithTransition(ImageView imageView, String url, ImageLoadListener<Drawable> imageTranscodeTypeImageLoadListener, ResourceTarget<Drawable> resourceTarget, LoadPriority priority);

    /**
     * The parameter named options is a load listener. asGif picks the GIF path.
     */
    void loadIntoCacheable(ImageView imageView, String url, ImageLoadListener<Drawable> options, boolean asGif);

    void loadIntoWithRequest(ImageView imageView, String url, RequestOptionsBase options, ImageLoadListener<Drawable> imageTranscodeTypeImageLoadListener, LoadPriority priority);

    /**
     * Loads with no ImageView. Results reach only the listener and target.
     */
    void preload(String url, ImageLoadListener<Drawable> imageLoadListener, ResourceTarget<Drawable> resourceTarget, boolean cacheable, LoadPriority priority);

    /**
     * Bitmap variant. Listener and target are typed to Bitmap, not Drawable.
     */
    void loadBitmap(ImageView itemIconImg, String finalImageUrl, ImageLoadListener<Bitmap> loadListener, ResourceTarget<Bitmap> target, LoadPriority priority);

}
