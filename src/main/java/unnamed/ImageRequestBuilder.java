package unnamed;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.Priority;
import android.content.Context;
import android.net.Uri;

/**
 * Builder whose option setters keep the stored options as ImageRequestOptions.
 */
public class ImageRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    /**
     * Package-private; ImageRequestManager.as is the place that creates these.
     */
    ImageRequestBuilder(
            Glide engine,
            RequestManager requestManager,
            Class<TranscodeType> transcodeClass,
            Context context) {
        super(engine, requestManager, transcodeClass, context);
    }

    // Updates the current options in place when they are already ImageRequestOptions,
    // otherwise copies them into new ImageRequestOptions first.
    public ImageRequestBuilder<TranscodeType> priority(Priority priority) {
        if
        (getMutableOptions() instanceof ImageRequestOptions) {
            requestOptions = ((ImageRequestOptions) getMutableOptions()).priority(priority);
        } else {
            // apply(requestOptions) first copies the current settings, so earlier options survive the
            // conversion.
            requestOptions = new ImageRequestOptions().apply(requestOptions).priority(priority);
        }
        return this;
    }

    /**
     * Same two branches as priority. The result is always assigned back to requestOptions, so a
     * returned copy replaces the old options.
     */
    public ImageRequestBuilder<TranscodeType> placeholder(int resourceId) {
        if (getMutableOptions() instanceof ImageRequestOptions) {
            requestOptions = ((ImageRequestOptions) getMutableOptions()).placeholder(resourceId);
        } else {
            requestOptions = new ImageRequestOptions().apply(requestOptions).placeholder(resourceId);
        }
        return this;
    }

    /**
     * Same conversion rule as priority. The size is only forwarded, not checked here.
     */
    public ImageRequestBuilder<TranscodeType> override(int width, int height) {
        if (getMutableOptions() instanceof ImageRequestOptions) {
            requestOptions = ((ImageRequestOptions) getMutableOptions()).override(width, height);
        } else {
            requestOptions = new ImageRequestOptions().apply(requestOptions).override(width, height);
        }
        return this;
    }

    public ImageRequestBuilder<TranscodeType> apply(RequestOptions requestOptions) {
        return (ImageRequestBuilder<TranscodeType>) super.apply(requestOptions);
    }

    public ImageRequestBuilder<TranscodeType> transition(TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        return (ImageRequestBuilder<TranscodeType>) super.transition(transitionOptions);
    }

    public ImageRequestBuilder<TranscodeType> listener(RequestListener<TranscodeType> requestListener) {
        return (ImageRequestBuilder<TranscodeType>) super.listener(requestListener);
    }

    /**
     * Adds a listener next to the ones already set; listener() replaces them instead.
     */
    public ImageRequestBuilder<TranscodeType> addListener(RequestListener<TranscodeType> requestListener) {
        return (ImageRequestBuilder<TranscodeType>) super.addListener(requestListener);
    }

    /**
     * A multiplier-based thumbnail, forwarded unchanged.
     */
    public ImageRequestBuilder<TranscodeType> thumbnail(float sizeMultiplier) {
        return (ImageRequestBuilder<TranscodeType>) super.thumbnail(sizeMultiplier);
    }

    public ImageRequestBuilder<TranscodeType> load(Object model) {
        return (ImageRequestBuilder<TranscodeType>) super.load(model);
    }

    public ImageRequestBuilder<TranscodeType> load(String string) {
        return (ImageRequestBuilder<TranscodeType>) super.load(string);
    }

    public ImageRequestBuilder<TranscodeType> load(Uri uri) {
        return (ImageRequestBuilder<TranscodeType>) super.load(uri);
    }

    public ImageRequestBuilder<TranscodeType> load(Integer resourceId) {
        return (ImageRequestBuilder<TranscodeType>) super.load(resourceId);
    }

    /**
     * Forwards to the base clone(), which copies the options too.
     */
    public ImageRequestBuilder<TranscodeType> clone() {
        return (ImageRequestBuilder<TranscodeType>) super.clone();
    }

}
