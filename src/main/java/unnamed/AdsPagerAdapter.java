package unnamed;

import androidx.viewpager.widget.PagerAdapter;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.DataSource;
import com.digitalvideobusinesscardmakes.R;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;

/**
 * Pager adapter backed by a list of promotional ads.
 */
public class AdsPagerAdapter extends PagerAdapter {
    // Data source
    private ArrayList<AppAd> ads = new ArrayList<>();

    private Activity activity;

    // Loader
    private ImageLoader imageLoader;

    /**
     * Builds an adapter.
     *
     * @param activity    host activity
     * @param ads         items to display
     * @param imageLoader loader used for images
     */
    public AdsPagerAdapter(Activity activity, ArrayList<AppAd> ads, ImageLoader imageLoader) {
        // Copied into a list of its own. When the fragment clears and refills its list, the page
        // count here does not change under the pager; the fragment builds a new adapter for each
        // load instead.
        this.ads.addAll(ads);
        this.imageLoader = imageLoader;
        this.activity = activity;
    }

    /**
     * @return number of pages
     */
    @Override
    public int getCount() {
        return ads.size();
    }

    /**
     * @param container container hosting the page
     * @param position  page index
     * @return inflated view for the page
     */
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Inflated without attaching and then added by hand. The returned row is the key that
        // destroyItem and isViewFromObject receive.
        View row = LayoutInflater.from(container.getContext()).inflate(R.layout.ob_ads_view_marketing_card, container, false);
        bindBanner(ads.get(position), row);
        container.addView(row);
        // Root click
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ads != null && (ads == null || ads.size() != 0) && ads.get(position) != null) {
                    // A link needs an ads id and a URL longer than one character. Pager taps are
                    // tracked with 1; the fragment's list taps use 7.
                    if (ads.get(position).getAdsId() != null && ads.get(position).getUrl() != null && ads.get(position).getUrl().length() > 1) {
                        AdsUtils.openUrl(activity, ads.get(position).getUrl());
                        AdsManager.getInstance().trackAppInstall(ads.get(position).getAdsId(), 1, true);
                    }
                }
            }
        });
        // Banner click
        ((LinearLayout) row.findViewById(R.id.adContainer)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ads.get(position).getAdsId() != null && ads.get(position).getUrl() != null && ads.get(position).getUrl().length() > 1) {
                    AdsUtils.openUrl(activity, ads.get(position).getUrl());
                    AdsManager.getInstance().trackAppInstall(ads.get(position).getAdsId(), 1, true);
                }
            }
        });
        return row;
    }

    /**
     * Removes the page view from the container.
     *
     * @param container container hosting the page
     * @param position  page index
     * @param object    view previously instantiated
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Loads the feature banner image into the host view.
     *
     * @param ad        model containing banner URLs
     * @param introView container view for the page
     */
    private void bindBanner(AppAd ad, View introView) {
        ImageView banner = introView.findViewById(R.id.imgBanner);
        ProgressBar progressBar = introView.findViewById(R.id.progressBar2);

        String url = null;
        // Content type 2 uses the GIF graphic; null or any other type uses the compressed image.
        // If the chosen field is null or empty, url stays null and is still passed to the loader.
        if (ad.getContentType() != null && ad.getContentType() == 2) {
            if (ad.getFeatureGraphicGif() != null && ad.getFeatureGraphicGif().length() > 0) {
                url = ad.getFeatureGraphicGif();
            }
        } else {
            if (ad.getFgCompressedImg() != null && ad.getFgCompressedImg().length() > 0) {
                url = ad.getFgCompressedImg();
            }
        }

        progressBar.setVisibility(View.VISIBLE);
        // The spinner is shown first and hidden on both success and failure.
        imageLoader.loadInto(banner, url, new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(
                    GlideException e,
                    Object model,
                    Target<Drawable> target,
                    boolean isFirstResource) {
                progressBar.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onResourceReady(
                    Drawable resource,
                    Object model,
                    Target<Drawable> target,
                    DataSource dataSource,
                    boolean isFirstResource) {
                progressBar.setVisibility(View.GONE);
                return false;
            }
        });
    }

    /**
     * @param view   primary view
     * @param object view created by {@code instantiateItem}
     * @return {@code true} when the view corresponds to the object
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
