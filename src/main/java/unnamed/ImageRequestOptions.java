/*
 * Subclass of Glide RequestOptions that narrows each chained setter's return type. Chains such as
 * new ImageRequestOptions().apply(x).priority(p) therefore keep the subclass type that
 * ImageRequestBuilder and ImageRequestManager check for. The class is final and no method adds
 * logic. Copying, locking and auto-clone behavior all come from RequestOptions.
 */
package unnamed;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import android.graphics.Bitmap;

/**
 * Each override calls the base implementation through super. Each cast assumes the base returns
 * an ImageRequestOptions (RequestOptions clones itself); anything else throws ClassCastException.
 */
public final class ImageRequestOptions extends RequestOptions implements Cloneable {

    /**
     * Glide requires a multiplier from 0 to 1 and throws IllegalArgumentException otherwise.
     */
    public final ImageRequestOptions sizeMultiplier(float sizeMultiplier) {
        return (ImageRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    public final ImageRequestOptions useAnimationPool(boolean useAnimationPool) {
        return (ImageRequestOptions) super.useAnimationPool(useAnimationPool);
    }

    /**
     * Selects what Glide writes to and reads from its disk cache for the request.
     */
    public final ImageRequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return (ImageRequestOptions) super.diskCacheStrategy(strategy);
    }

    public final ImageRequestOptions priority(Priority priority) {
        return (ImageRequestOptions) super.priority(priority);
    }

    public final ImageRequestOptions placeholder(int placeholder) {
        return (ImageRequestOptions) super.placeholder(placeholder);
    }

    /**
     * Passing true makes the request bypass Glide's memory cache.
     */
    public final ImageRequestOptions skipMemoryCache(boolean skip) {
        return (ImageRequestOptions) super.skipMemoryCache(skip);
    }

    /**
     * Width and height are stored as the target decode size without any check in this class.
     */
    public final ImageRequestOptions override(int width, int height) {
        return (ImageRequestOptions) super.override(width, height);
    }

    public final ImageRequestOptions signature(Key signature) {
        return (ImageRequestOptions) super.signature(signature);
    }

    /**
     * Calls the base clone() directly; calling this.clone() here would loop.
     */
    public final ImageRequestOptions clone() {
        return (ImageRequestOptions) super.clone();
    }

    /**
     * The value's type must match the Option's type parameter, so the compiler rejects a
     * mismatched pair.
     */
    public final <T> ImageRequestOptions set(Option<T> key, T value) {
        return (ImageRequestOptions) super.set(key, value);
    }

    /**
     * Sets the resource class the request is decoded into.
     */
    public final ImageRequestOptions decode(Class<?> resourceClass) {
        return (ImageRequestOptions) super.decode(resourceClass);
    }

    public final ImageRequestOptions format(DecodeFormat format) {
        return (ImageRequestOptions) super.format(format);
    }

    /**
     * Goes to the base optionalCenterCrop().
     */
    public final ImageRequestOptions optionalCenterCrop() {
        return (ImageRequestOptions) super.optionalCenterCrop();
    }

    public final ImageRequestOptions optionalFitCenter() {
        return (ImageRequestOptions) super.optionalFitCenter();
    }

    public final ImageRequestOptions optionalCenterInside() {
        return (ImageRequestOptions) super.optionalCenterInside();
    }

    /**
     * Applies the given Bitmap transformation to the loaded image.
     */
    public final ImageRequestOptions transform(Transformation<Bitmap> transformation) {
        return (ImageRequestOptions) super.transform(transformation);
    }

    public final ImageRequestOptions centerInside() {
        return (ImageRequestOptions) super.centerInside();
    }

    /**
     * Copies the settings made on other into these options; the builder and manager use this to
     * convert plain RequestOptions.
     */
    public final ImageRequestOptions apply(RequestOptions other) {
        return (ImageRequestOptions) super.apply(other);
    }

    /**
     * Marks the options as locked; the base then refuses later changes unless autoClone is in
     * effect.
     */
    public final ImageRequestOptions lock() {
        return (ImageRequestOptions) super.lock();
    }

    /**
     * Goes to the base autoClone(), which also locks the options.
     */
    public final ImageRequestOptions autoClone() {
        return (ImageRequestOptions) super.autoClone();
    }

}
