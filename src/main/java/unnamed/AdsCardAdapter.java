/*
 * Shows a list of app ads as horizontal cards in a RecyclerView. Each bind fills one card's name,
 * rating and action text from an AppAd, starts its logo load through the shared ImageLoader, and
 * sends taps to an optional AdClickListener. Recycling a holder clears its image through the same
 * loader, so a load started for one ad does not land in a row reused for another.
 */
package unnamed;

import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.Priority;
import com.digitalvideobusinesscardmakes.R;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

@SuppressWarnings("ALL")
public class AdsCardAdapter extends RecyclerView.Adapter<AdsCardAdapter.AdsCardViewHolder> {
    private Activity activity;
    /**
     * Held by reference, so the caller's later changes to this list are what the adapter binds and
     * counts.
     */
    private ArrayList<AppAd> ads;
    /**
     * Null until setListener is called; taps are ignored while it is null.
     */
    private AdClickListener listener;
    private ImageLoader imageLoader;

    public AdsCardAdapter(Activity activity, ImageLoader imageLoader, ArrayList<AppAd> ads) {
        this.activity = activity;
        this.imageLoader = imageLoader;
        this.ads = ads;
    }

    public void setListener(AdClickListener listener) {
        this.listener = listener;
    }

    @Override
    public AdsCardViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Passing false for attachToRoot lets RecyclerView add the row itself; the parent only
        // supplies layout params.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ob_ads_card_horizontal_item, viewGroup, false);
        return new AdsCardViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(final AdsCardViewHolder holder, final int position) {
        final AppAd ad = ads.get(position);

        // Only the last card hides its divider, e.g. with 3 ads the card at position 2 has no
        // right border.
        if (ads.size() - 1 == position) {
            holder.border.setVisibility(View.GONE);
        } else {
            holder.border.setVisibility(View.VISIBLE);
        }

        holder.name.setText(ad.getName() != null ? ad.getName() : "");
        // A rating of 0 is shown as empty text, while 4.5f is shown as "4.5".
        holder.rating.setText(ad.getRating() != 0 ? new Float(ad.getRating()).toString() : "");
        holder.ctaText.setText(ad.getCtaText() != null ? ad.getCtaText() : "");
        // A missing colour string falls back to black.
        holder.ctaText.setTextColor(Color.parseColor(ad.getCtaBgColor() != null ? ad.getCtaBgColor() : "#000000"));

        // Without a logo URL no load starts and the progress bar keeps its current visibility.
        if (ad.getAppLogoThumbnailImg() != null) {
            holder.loadImage(ad.getAppLogoThumbnailImg());
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time instead of using the bind argument, since rows
                // can move after binding; NO_POSITION means the row is being removed and the tap
                // is dropped.
                int currentPosition = holder.getAdapterPosition();
                if (listener != null && currentPosition != RecyclerView.NO_POSITION) {
                    listener.onAdClick(ads.get(currentPosition));
                }
            }
        });
    }

    @Override
    public void onViewRecycled(AdsCardViewHolder holder) {
        recycleViewHolder(holder);
    }

    @Override
    public int getItemCount() {
        return ads.size();
    }

    /**
     * Public, so it can be called directly as well as from onViewRecycled; it asks the loader to
     * clear this holder's ImageView.
     */
    public void recycleViewHolder(AdsCardViewHolder viewHolder) {
        super.onViewRecycled(viewHolder);
        imageLoader.clear(viewHolder.image);
    }

    class AdsCardViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private ImageView border;
        private ProgressBar progressBar;
        private TextView name, rating, ctaText;

        AdsCardViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.imgLoadProgress);
            image = itemView.findViewById(R.id.icNewAppItem);
            name = itemView.findViewById(R.id.txtNewAppName);
            rating = itemView.findViewById(R.id.txtNewAppRate);
            ctaText = itemView.findViewById(R.id.FreeOrPaid);
            border = itemView.findViewById(R.id.rightBorder);
        }

        /**
         * The progress bar is hidden whether the load succeeds or fails; both callbacks return
         * false, so the loader still applies its own result handling to the image.
         */
        void loadImage(String url) {

            imageLoader.loadIntoWithOptions(image, url, new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException exception, Object model, Target<Drawable> target, boolean isFirstResource) {
                    progressBar.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    progressBar.setVisibility(View.GONE);
                    return false;
                }
            }, Priority.IMMEDIATE);
        }
    }
}
