/*
 * Lists promoted apps as cards in a RecyclerView. bindHolder fills in the name and description and
 * starts two image loads through the shared ImageLoader, one for the logo and one for the banner.
 * Each load hides its own progress bar when Glide reports success or failure. A tap opens the
 * app's URL and records the click with AdsManager, and recycling clears both image views. The
 * overridden RecyclerView callbacks only cast the holder and delegate to createHolder, bindHolder
 * and unbindHolder.
 */
package unnamed;

import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.Priority;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.digitalvideobusinesscardmakes.R;

import java.util.ArrayList;

public class MarketingAdapter extends RecyclerView.Adapter {
    private Activity activity;
    private ArrayList<AppAd> apps = new ArrayList<>();
    private ImageLoader imageLoader;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindHolder((MarketingViewHolder) viewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
        // The cast holds because createHolder only ever creates MarketingViewHolder instances.
        unbindHolder((MarketingViewHolder) viewHolder);
    }

    /**
     * The list must be non-null because its size is logged here. It is kept by reference, so the
     * caller's later changes show only after it notifies the adapter.
     */
    public MarketingAdapter(Activity activity, ImageLoader imageLoader, ArrayList<AppAd> arrayList) {
        this.activity = activity;
        this.imageLoader = imageLoader;
        this.apps = arrayList;
        Log.i("MarketingAdapter", "App List Size :" + arrayList.size());
    }

    public MarketingViewHolder createHolder(ViewGroup viewGroup, int i) {
        // Inflated with the parent and attachToRoot false, so the card's XML layout params apply.
        return new MarketingViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_marketing_card, viewGroup, false));
    }

    public void bindHolder(final MarketingViewHolder marketingViewHolder, final int i) {
        AppAd appAd = this.apps.get(i);
        marketingViewHolder.nameText.setText(appAd.getName());
        marketingViewHolder.subDetailText.setText(appAd.getAppDescription());
        // Both bars are shown on every bind, since a recycled holder may still have them hidden
        // from its last item.
        marketingViewHolder.logoProgress.setVisibility(View.VISIBLE);
        marketingViewHolder.bannerProgress.setVisibility(View.VISIBLE);
        // Both loads use HIGH priority. Returning false from the listener lets Glide still place
        // the image, or its error handling, on the view after the bar is hidden.
        this.imageLoader.loadIntoWithOptions(marketingViewHolder.logoImage, appAd.getAppLogoThumbnailImg(), new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException imageLoadError, Object obj, Target<Drawable> backgroundImageTarget, boolean z) {
                marketingViewHolder.logoProgress.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable drawable, Object obj, Target<Drawable> backgroundImageTarget, DataSource imageDataSource, boolean z) {
                marketingViewHolder.logoProgress.setVisibility(View.GONE);
                return false;
            }
        }, Priority.HIGH);
        this.imageLoader.loadIntoWithOptions(marketingViewHolder.bannerImage, appAd.getFgCompressedImg(), new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException imageLoadError, Object obj, Target<Drawable> backgroundImageTarget, boolean z) {
                marketingViewHolder.bannerProgress.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable drawable, Object obj, Target<Drawable> backgroundImageTarget, DataSource imageDataSource, boolean z) {
                marketingViewHolder.bannerProgress.setVisibility(View.GONE);
                return false;
            }
        }, Priority.HIGH);
        marketingViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read when the tap happens, and NO_POSITION means the holder is
                // no longer tied to an item. The link opens only for a non-null entry whose URL
                // has at least two characters, and the install is tracked right after the link is
                // opened.
                final int pos = marketingViewHolder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION && MarketingAdapter.this.apps != null && (MarketingAdapter.this.apps == null || MarketingAdapter.this.apps.size() != 0) && MarketingAdapter.this.apps.get(pos) != null && MarketingAdapter.this.apps.get(pos).getUrl() != null && MarketingAdapter.this.apps.get(pos).getUrl().length() > 1) {
                    AppUtils2.openWebLink(MarketingAdapter.this.activity, MarketingAdapter.this.apps.get(pos).getUrl());
                    AdsManager.getInstance().trackAppInstall(MarketingAdapter.this.apps.get(pos).getAdsId().intValue(), 1, false);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.apps.size();
    }

    /**
     * Runs the base onViewRecycled first, then clears the logo and banner views so the reused
     * holder starts from empty images.
     */
    public void unbindHolder(MarketingViewHolder marketingViewHolder) {
        super.onViewRecycled(marketingViewHolder);
        Log.d("MarketingAdapter", "onViewRecycled" + marketingViewHolder.getAdapterPosition());
        this.imageLoader.clear(marketingViewHolder.logoImage);
        this.imageLoader.clear(marketingViewHolder.bannerImage);
    }

    /**
     * logoProgress belongs to the logo image and bannerProgress to the banner; each listener in
     * bindHolder hides only its own bar.
     */
    class MarketingViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar bannerProgress;
        private ImageView bannerImage;
        private ImageView logoImage;
        private ProgressBar logoProgress;
        private TextView nameText;
        private TextView subDetailText;
        private TextView installButton;

        public MarketingViewHolder(View view) {
            super(view);
            this.logoProgress = view.findViewById(R.id.progressBar);
            this.bannerProgress = view.findViewById(R.id.progressBar2);
            this.logoImage = view.findViewById(R.id.curveAppImageView);
            this.bannerImage = view.findViewById(R.id.imgBanner);
            this.nameText = view.findViewById(R.id.txtAppName);
            this.subDetailText = view.findViewById(R.id.txtAppSubDetail);
            this.installButton = view.findViewById(R.id.btnInstall);
        }
    }
}
