package unnamed;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.Priority;
import android.content.Context;
import android.net.Uri;

/**
 * Builder whose option setters keep the stored options as ImageRequestOptions.
 */
public class ImageRequestBuilder<TranscodeType> extends RequestBuilderBase<TranscodeType> implements Cloneable {

    @Override
    public RequestBuilderBase a(float sizeMultiplier) {
        return thumbnail(sizeMultiplier);
    }

    @Override
    public RequestBuilderBase a(Uri uri) {
        return load(uri);
    }

    @Override
    public RequestBuilderBase a(Integer resourceId) {
        return load(resourceId);
    }

    @Override
    public RequestBuilderBase a(Object model) {
        return load(model);
    }

    @Override
    public RequestBuilderBase a(String string) {
        return load(string);
    }

    @Override
    public RequestBuilderBase a(TransitionOptions transitionOptions) {
        return transition(transitionOptions);
    }

    @Override
    public RequestBuilderBase a(RequestListener requestListener) {
        return listener(requestListener);
    }

    @Override
    public RequestBuilderBase a(RequestOptions requestOptions) {
        return apply(requestOptions);
    }

    @Override
    public RequestBuilderBase b() {
        return cloneRequest();
    }

    @Override
    public RequestBuilderBase b(RequestListener requestListener) {
        return thumbnail(requestListener);
    }

    @Override
    public Object clone() {
        return cloneRequest();
    }

    /**
     * Package-private; ImageRequestManager.asType is the place that creates these.
     */
    ImageRequestBuilder(
            ImageEngine engine,
            RequestManagerBase requestManager,
            Class<TranscodeType> transcodeClass,
            Context context) {
        super(engine, requestManager, transcodeClass, context);
    }

    // Updates the current options in place when they are already ImageRequestOptions,
    // otherwise copies them into new ImageRequestOptions first.
    public ImageRequestBuilder<TranscodeType> diskCacheStrategy(Priority strategy) {
        if
        (a() instanceof ImageRequestOptions) {
            b = ((ImageRequestOptions) a()).diskCacheStrategy(strategy);
        } else {
            // apply(b) first copies the current settings, so earlier options survive the
            // conversion.
            b = new ImageRequestOptions().apply(b).diskCacheStrategy(strategy);
        }
        return this;
    }

    /**
     * Same two branches as diskCacheStrategy. The result is always assigned back to b, so a
     * returned copy replaces the old options.
     */
    public ImageRequestBuilder<TranscodeType> placeholder(int resourceId) {
        if (a() instanceof ImageRequestOptions) {
            b = ((ImageRequestOptions) a()).placeholder(resourceId);
        } else {
            b = new ImageRequestOptions().apply(b).placeholder(resourceId);
        }
        return this;
    }

    /**
     * Same conversion rule as diskCacheStrategy. The size is only forwarded, not checked here.
     */
    public ImageRequestBuilder<TranscodeType> override(int width, int height) {
        if (a() instanceof ImageRequestOptions) {
            b = ((ImageRequestOptions) a()).override(width, height);
        } else {
            b = new ImageRequestOptions().apply(b).override(width, height);
        }
        return this;
    }

    public ImageRequestBuilder<TranscodeType> apply(RequestOptions requestOptions) {
        return (ImageRequestBuilder<TranscodeType>) super.a(requestOptions);
    }

    public ImageRequestBuilder<TranscodeType> transition(TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        return (ImageRequestBuilder<TranscodeType>) super.a(transitionOptions);
    }

    public ImageRequestBuilder<TranscodeType> listener(RequestListener<TranscodeType> requestListener) {
        return (ImageRequestBuilder<TranscodeType>) super.a(requestListener);
    }

    /**
     * Despite its name, this takes a listener and forwards it to the base b overload. listener()
     * uses the base a overload instead.
     */
    public ImageRequestBuilder<TranscodeType> thumbnail(RequestListener<TranscodeType> requestListener) {
        return (ImageRequestBuilder<TranscodeType>) super.b(requestListener);
    }

    /**
     * A multiplier-based thumbnail, forwarded unchanged.
     */
    public ImageRequestBuilder<TranscodeType> thumbnail(float sizeMultiplier) {
        return (ImageRequestBuilder<TranscodeType>) super.a(sizeMultiplier);
    }

    public ImageRequestBuilder<TranscodeType> load(Object model) {
        return (ImageRequestBuilder<TranscodeType>) super.a(model);
    }

    public ImageRequestBuilder<TranscodeType> load(String string) {
        return (ImageRequestBuilder<TranscodeType>) super.a(string);
    }

    public ImageRequestBuilder<TranscodeType> load(Uri uri) {
        return (ImageRequestBuilder<TranscodeType>) super.a(uri);
    }

    public ImageRequestBuilder<TranscodeType> load(Integer resourceId) {
        return (ImageRequestBuilder<TranscodeType>) super.a(resourceId);
    }

    /**
     * Forwards to base b(); clone() and the b() override both route here.
     */
    public ImageRequestBuilder<TranscodeType> cloneRequest() {
        return (ImageRequestBuilder<TranscodeType>) super.b();
    }

}
