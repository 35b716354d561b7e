package unnamed;

import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.Priority;
import com.digitalvideobusinesscardmakes.R;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Vertical list adapter for the remaining ads.
 */
public class VerticalAdsAdapter extends RecyclerView.Adapter<VerticalAdsAdapter.ViewHolder> {
    /**
     * Callback when an ad is clicked.
     */
    private AdClickListener listener;

    private Activity activity;
    private ImageLoader imageLoader;
    /**
     * Held by reference, not copied: the fragment refills this same list and then calls
     * notifyDataSetChanged, so a copy here would stop showing new results.
     */
    private ArrayList<AppAd> ads;

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bindItemViewHolder(holder, position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        recycleViewHolder(holder);
    }

    /**
     * Constructs an adapter.
     *
     * @param activity    host activity
     * @param imageLoader image loader
     * @param ads         items to display
     */
    public VerticalAdsAdapter(Activity activity, ImageLoader imageLoader, ArrayList<AppAd> ads) {
        this.activity = activity;
        this.imageLoader = imageLoader;
        this.ads = ads;
    }

    /**
     * Registers a click listener to receive item interactions.
     */
    public void setListener(AdClickListener listener) {
        this.listener = listener;
    }

    /**
     * Inflates {@link ViewHolder} for a new row.
     *
     * @param parent   parent container
     * @param viewType view type (unused)
     * @return created {@code ViewHolder}
     */
    public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ob_ads_card_vertical_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Populates a row with ad content, theming and click behavior.
     *
     * @param holder   {@code ViewHolder} for the row
     * @param position item position
     */
    public void bindItemViewHolder(ViewHolder holder, final int position) {
        // The click handlers capture this bind-time position and read the ad from the list again
        // when tapped, so the list must not shrink while rows are on screen.
        final AppAd ad = ads.get(position);

        // Every field is set on each bind, with a fallback for null, because rows are reused and
        // would otherwise keep the previous ad's content.
        holder.nameText.setText(ad.getName() != null ? ad.getName() : "");
        holder.ratingBar.setRating(ad.getRating() != 0 ? ad.getRating() : 0);

        holder.installButton.setText(ad.getCtaText() != null ? ad.getCtaText() : "Install");
        holder.descText.setText(ad.getAppDescription() != null ? ad.getAppDescription() : "");

        // Shown before the load starts; both load callbacks hide it, on success and on failure.
        holder.progressBar.setVisibility(View.VISIBLE);
        holder.loadLogo(ad.getAppLogoThumbnailImg());

        // Apply CTA theming with fallback colors
        try {
            // getCurrent() picks the drawable currently shown when the background is a state list.
            // A null background, one that is not a GradientDrawable, or a colour string that
            // Color.parseColor rejects ends in the catch and leaves the layout's styling. If only
            // the text colour fails, the background colour is already applied.
            GradientDrawable drawable = (GradientDrawable) holder.installButton.getBackground().mutate().getCurrent();
            drawable.setColor(Color.parseColor(ad.getCtaBgColor() != null ? ad.getCtaBgColor() : "#5FCE4E"));
            holder.installButton.setTextColor(Color.parseColor(ad.getCtaTextColor() != null ? ad.getCtaTextColor() : "#FFFFFF"));
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Row click
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                handleClick(ad, position, holder);
            }
        });

        // CTA visibility + click
        if (ad.getCtaIsVisible() == 1) {
            holder.installButton.setVisibility(View.VISIBLE);
        } else {
            holder.installButton.setVisibility(View.GONE);
        }
        holder.installButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                handleClick(ad, position, holder);
            }
        });
    }

    /**
     * Forwards the click to the attached listener.
     */
    private void handleClick(AppAd ad, int position, ViewHolder holder) {
        // Without a listener, taps are ignored.
        if (listener != null) {
            listener.onAdClick(ads.get(position));
        }
    }

    /**
     * @return number of items
     */
    @Override
    public int getItemCount() {
        return ads.size();
    }

    /**
     * Clears image requests for recycled row views.
     *
     * @param holder {@code ViewHolder} being recycled
     */
    public void recycleViewHolder(ViewHolder holder) {
        // Clearing the logo request stops a load started for the previous ad from landing in the
        // reused row.
        super.onViewRecycled(holder);
        imageLoader.clear(holder.logo);
    }

    /**
     * Row holder for vertical ad items.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Inner, not static, so loadLogo can use the adapter's imageLoader.
         */
        private ImageView logo;
        private TextView nameText;
        private TextView descText;
        private RatingBar ratingBar;
        private Button installButton;
        private ProgressBar progressBar;

        /**
         * Caches view references.
         *
         * @param itemView row container
         */
        ViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.imgLoadProgress);
            logo = itemView.findViewById(R.id.icNewAppItem);
            nameText = itemView.findViewById(R.id.txtNewAppName);
            descText = itemView.findViewById(R.id.txtNewAppDesc);
            installButton = itemView.findViewById(R.id.btnInstall);
            ratingBar = itemView.findViewById(R.id.ratingBar);
        }

        /**
         * Loads the app logo and hides the progress bar when done.
         *
         * @param url app logo thumbnail URL
         */
        void loadLogo(String url) {
            imageLoader.loadIntoWithOptions(logo, url, new RequestListener<Drawable>() {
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
            }, Priority.IMMEDIATE);
        }
    }
}
