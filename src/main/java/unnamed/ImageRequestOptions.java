package unnamed;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Priority;
import android.graphics.Bitmap;

/**
 * Each single-letter override forwards to a typed method, which calls the base implementation
 * through super. Because of that, the overrides never call themselves. Each cast assumes the base
 * returns an ImageRequestOptions; anything else throws ClassCastException.
 */
public final class ImageRequestOptions extends RequestOptions implements Cloneable {

    @Override
    public RequestOptions a() {
        return copy();
    }

    @Override
    public RequestOptions a(float sizeMultiplier) {
        return sizeMultiplier(sizeMultiplier);
    }

    @Override
    public RequestOptions a(int placeholder) {
        return placeholder(placeholder);
    }

    @Override
    public RequestOptions a(int width, int height) {
        return override(width, height);
    }

    @Override
    public RequestOptions a(Priority strategy) {
        return diskCacheStrategy(strategy);
    }

    /**
     * The raw signature drops the key/value type link that setOption enforces.
     */
    @Override
    public RequestOptions a(OptionKey key, Object value) {
        return setOption(key, value);
    }

    /**
     * Raw counterpart of bitmapTransform, which takes rr<Bitmap>.
     */
    @Override
    public RequestOptions a(rr transformation) {
        return bitmapTransform(transformation);
    }

    @Override
    public RequestOptions a(Priority2 priority) {
        return priority(priority);
    }

    @Override
    public RequestOptions a(RequestOptions other) {
        return apply(other);
    }

    @Override
    public RequestOptions a(boolean useCache) {
        return useCache(useCache);
    }

    @Override
    public RequestOptions b(Class resourceClass) {
        return setResourceClass(resourceClass);
    }

    @Override
    public RequestOptions b(rm decodeFormat) {
        return decodeFormat(decodeFormat);
    }

    @Override
    public RequestOptions b(st transformation) {
        return transform(transformation);
    }

    @Override
    public RequestOptions b(boolean disableAnimation) {
        return disableAnimation(disableAnimation);
    }

    /**
     * Returns copy() rather than the result of Object.clone.
     */
    @Override
    public Object clone() {
        return copy();
    }

    @Override
    public RequestOptions d() {
        return autoClone();
    }

    @Override
    public RequestOptions e() {
        return centerCrop();
    }

    @Override
    public RequestOptions f() {
        return fitCenter();
    }

    @Override
    public RequestOptions g() {
        return centerInside();
    }

    @Override
    public RequestOptions h() {
        return circleCrop();
    }

    @Override
    public RequestOptions i() {
        return lock();
    }

    /**
     * The typed methods below narrow the base return type so calls can be chained.
     */
    public final ImageRequestOptions sizeMultiplier(float sizeMultiplier) {
        return (ImageRequestOptions) super.a(sizeMultiplier);
    }

    public final ImageRequestOptions useCache(boolean useCache) {
        return (ImageRequestOptions) super.a(useCache);
    }

    public final ImageRequestOptions transform(st transformation) {
        return (ImageRequestOptions) super.b(transformation);
    }

    public final ImageRequestOptions diskCacheStrategy(Priority strategy) {
        return (ImageRequestOptions) super.a(strategy);
    }

    public final ImageRequestOptions placeholder(int placeholder) {
        return (ImageRequestOptions) super.a(placeholder);
    }

    public final ImageRequestOptions disableAnimation(boolean disableAnimation) {
        return (ImageRequestOptions) super.b(disableAnimation);
    }

    public final ImageRequestOptions override(int width, int height) {
        return (ImageRequestOptions) super.a(width, height);
    }

    public final ImageRequestOptions decodeFormat(rm decodeFormat) {
        return (ImageRequestOptions) super.b(decodeFormat);
    }

    /**
     * Calls the base a() directly; calling this.a() here would loop back into copy().
     */
    public final ImageRequestOptions copy() {
        return (ImageRequestOptions) super.a();
    }

    /**
     * The generic parameter ties the value type to the key's type.
     */
    public final <T> ImageRequestOptions setOption(OptionKey<T> key, T value) {
        return (ImageRequestOptions) super.a(key, value);
    }

    public final ImageRequestOptions setResourceClass(Class<?> resourceClass) {
        return (ImageRequestOptions) super.b(resourceClass);
    }

    public final ImageRequestOptions priority(Priority2 priority) {
        return (ImageRequestOptions) super.a(priority);
    }

    /**
     * Goes to base d(), not through the d() override.
     */
    public final ImageRequestOptions autoClone() {
        return (ImageRequestOptions) super.d();
    }

    public final ImageRequestOptions centerCrop() {
        return (ImageRequestOptions) super.e();
    }

    public final ImageRequestOptions fitCenter() {
        return (ImageRequestOptions) super.f();
    }

    public final ImageRequestOptions bitmapTransform(rr<Bitmap> transformation) {
        return (ImageRequestOptions) super.a(transformation);
    }

    public final ImageRequestOptions centerInside() {
        return (ImageRequestOptions) super.g();
    }

    public final ImageRequestOptions apply(RequestOptions other) {
        return (ImageRequestOptions) super.a(other);
    }

    public final ImageRequestOptions circleCrop() {
        return (ImageRequestOptions) super.h();
    }

    /**
     * Goes to base i(); the override i() routes here.
     */
    public final ImageRequestOptions lock() {
        return (ImageRequestOptions) super.i();
    }

}
