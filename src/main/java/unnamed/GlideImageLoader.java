package unnamed;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

/**
 * ImageLoader on Glide. Every call is Glide.with(context).load(..) with the optional priority,
 * size or options, then the listener, and then the view, or the target when no view is given.
 */
public class GlideImageLoader implements ImageLoader {

    private final Context context;

    /**
     * An activity ties the loads to its lifecycle; an application context keeps them going.
     */
    public GlideImageLoader(Context context) {
        this.context = context;
    }

    @Override
    public void clear(ImageView imageView) {
        Glide.with(context).clear(imageView);
    }

    @Override
    public void displayPlaceholder(ImageView imageView, int id) {
        Glide.with(context).load(id).into(imageView);
    }

    @Override
    public void loadUriSized(ImageView imageView, Uri uri, int width, int height) {
        Glide.with(context).load(uri).apply(new RequestOptions().override(width, height)).into(imageView);
    }

    /**
     * The two floats are the wanted width and height of the result (callers pass the sticker's size).
     */
    @Override
    public void loadWithScale(ImageView imageView, String url, float thumbnailScale, float originalScale, RequestListener<Drawable> imageTranscodeTypeImageLoadListener, SimpleTarget<Drawable> resourceTarget, Priority priority) {
        RequestOptions options = new RequestOptions().override((int) thumbnailScale, (int) originalScale).priority(priority);
        into(Glide.with(context).load(url).apply(options).listener(imageTranscodeTypeImageLoadListener), imageView, resourceTarget);
    }

    @Override
    public void loadInto(ImageView imageView, String url, RequestListener<Drawable> imageLoadListener) {
        Glide.with(context).load(url).listener(imageLoadListener).into(imageView);
    }

    @Override
    public void loadIntoWithOptions(ImageView imageView, String url, RequestListener<Drawable> imageLoadListener, Priority priority) {
        Glide.with(context).load(url).apply(RequestOptions.priorityOf(priority)).listener(imageLoadListener).into(imageView);
    }

    @Override
    public void loadIntoWithTransition(ImageView imageView, String url, RequestListener<Drawable> imageTranscodeTypeImageLoadListener, SimpleTarget<Drawable> resourceTarget, Priority priority) {
        into(Glide.with(context).load(url).apply(RequestOptions.priorityOf(priority)).listener(imageTranscodeTypeImageLoadListener), imageView, resourceTarget);
    }

    /**
     * A true flag loads past the memory and disk caches (every caller passes false).
     */
    @Override
    public void loadIntoCacheable(ImageView imageView, String url, RequestListener<Drawable> options, boolean asGif) {
        Glide.with(context).load(url).apply(cacheOptions(asGif)).listener(options).into(imageView);
    }

    @Override
    public void loadIntoWithRequest(ImageView imageView, String url, RequestOptions options, RequestListener<Drawable> imageTranscodeTypeImageLoadListener, Priority priority) {
        Glide.with(context).load(url).apply(options).apply(RequestOptions.priorityOf(priority)).listener(imageTranscodeTypeImageLoadListener).into(imageView);
    }

    /**
     * Loads into the target only; the target's onResourceReady is the sign the image is cached.
     * A true flag skips the caches, for a file that may change under the same path.
     */
    @Override
    public void preload(String url, RequestListener<Drawable> imageLoadListener, SimpleTarget<Drawable> resourceTarget, boolean cacheable, Priority priority) {
        Glide.with(context).load(url).apply(cacheOptions(cacheable).priority(priority)).listener(imageLoadListener).into(resourceTarget);
    }

    @Override
    public void loadIntoTargetWithOptions(String url, RequestListener<Drawable> imageLoadListener, SimpleTarget<Drawable> resourceTarget, boolean cacheable, Priority priority) {
        preload(url, imageLoadListener, resourceTarget, cacheable, priority);
    }

    @Override
    public void loadBitmap(ImageView itemIconImg, String finalImageUrl, RequestListener<Bitmap> loadListener, SimpleTarget<Bitmap> target, Priority priority) {
        into(Glide.with(context).asBitmap().load(finalImageUrl).apply(RequestOptions.priorityOf(priority)).listener(loadListener), itemIconImg, target);
    }

    public void loadImage(ImageView imageView, String url, RequestListener<Drawable> imageLoadListener) {
        loadInto(imageView, url, imageLoadListener);
    }

    public void loadImage(ImageView imageView, String url, RequestListener<Drawable> imageLoadListener, Priority priority) {
        loadIntoWithOptions(imageView, url, imageLoadListener, priority);
    }

    private static RequestOptions cacheOptions(boolean skipCache) {
        return skipCache
                ? new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
                : new RequestOptions();
    }

    /** Into the view when there is one, else into the target. */
    private static <T> void into(RequestBuilder<T> request, ImageView imageView, Target<T> target) {
        if (imageView != null) {
            request.into(imageView);
        } else {
            request.into(target);
        }
    }
}
