/*
 * Shows a grid or list of background images, each drawn as a card sized to that image's own width
 * and height, with its thumbnail loaded through ImageLoader and a pro badge for paid items.
 * RecyclerView calls onCreateViewHolder, onBindViewHolder and onViewRecycled, which pass straight
 * to buildViewHolder, bindItem and recycleViewHolder. Binding starts an image request with a
 * progress spinner that is hidden on either result. Recycling clears that request. Taps are passed
 * to the ItemCallback only for items whose content type is 2. The adapter reads the caller's
 * BgImage list in place rather than a copy, so counts and positions follow that list.
 */
package unnamed;

import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.DataSource;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.digitalvideobusinesscardmakes.R;
import com.ui.view.MaxHeightLinearLayout;
import com.ui.view.MyCardView;

import java.util.ArrayList;

public class BackgroundAdapter extends RecyclerView.Adapter<BackgroundAdapter.BackgroundViewHolder> {

    private Activity activity;

    private ClickListener itemOptions;

    private ItemCallback itemClickListener;

    /**
     * When true, the pro badge is hidden on every item. When false, it shows on each item whose
     * getIsFree() is not 1. The default is true.
     */
    private boolean showProLabel = true;

    /**
     * The constructor replaces this empty list with the caller's own list, so that list must not
     * be null.
     */
    ArrayList<BgImage> backgrounds = new ArrayList<>();

    /**
     * Read once at construction and used by every card to limit its clickable area's maximum
     * height.
     */
    private final int screenWidth;

    private ImageLoader imageLoader;

    public BackgroundAdapter(Activity activity, ImageLoader imageLoader, ArrayList<BgImage> backgrounds) {
        this.activity = activity;
        this.imageLoader=imageLoader;
        this.backgrounds = backgrounds;
        screenWidth = DisplayUtils2.getScreenWidth(activity);
        Log.i("BackgroundAdapter", "bgList size: " + backgrounds.size());
    }


    public void setItemClickListener(ItemCallback itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Returns this so the flag can be chained right after construction. It requests no rebind, so
     * rows already bound keep their badge until RecyclerView binds them again.
     */
    public BackgroundAdapter setShowProLabel(boolean showProLabel) {
        this.showProLabel = showProLabel;
        return this;
    }

    /**
     * Same effect as setShowProLabel but without chaining. The caller must refresh the adapter for
     * visible rows to change.
     */
    public void applyShowProLabel(boolean showProLabel) {
        this.showProLabel = showProLabel;
    }

    public class BackgroundViewHolder extends RecyclerView.ViewHolder {
        ClickListener itemOptions;
        private ImageView thumbnail;
        private ProgressBar progressBar;
        private TextView proLabel;
        private MaxHeightLinearLayout clickView;
        private MyCardView frontCard;

        public void setItemOptions(ClickListener itemOptions) {
            this.itemOptions = itemOptions;
        }

        public BackgroundViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.stickerThumb);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
            proLabel = (TextView) itemView.findViewById(R.id.proLabel);
            clickView = itemView.findViewById(R.id.clickView);
            frontCard = itemView.findViewById(R.id.layoutFHostFront);
        }

        /**
         * The card's aspect ratio is width divided by height in float arithmetic. For example,
         * 1080 by 1920 gives 0.5625. A height of 0 gives infinity or NaN instead of throwing.
         */
        void setAspectRatio(float width, float height) {
            Log.i("BackgroundAdapter", "setAspectRatio: " + width + " : " + height + " : " + width + " : screen width : " + screenWidth);
            clickView.setMaxHeightDp(screenWidth, activity);
            frontCard.setAspectRatio(width / height, width, height);
        }
    }


    @Override
    public BackgroundViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
    }

    @Override
    public void onViewRecycled(BackgroundViewHolder holder) {
        recycleViewHolder(holder);
    }

    @Override
    public void onBindViewHolder(BackgroundViewHolder holder, int position) {
        bindItem(holder, position);
    }

    /**
     * The layout is inflated with a null parent, so layout_ attributes on the root of
     * card_background are not applied against the RecyclerView.
     */
    public BackgroundAdapter.BackgroundViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_background, null);

        final BackgroundViewHolder holder = new BackgroundViewHolder(itemView);
        holder.setItemOptions(itemOptions);

        return holder;
    }

    public void bindItem(BackgroundViewHolder holder, int position) {
        final BgImage item = backgrounds.get(position);
        // A missing width or height falls back to 300. For example, a width of 600 with a null
        // height gives 600 by 300, a ratio of 2.0.
        holder.setAspectRatio(item.getWidth() != null ? item.getWidth() : 300, item.getHeight() != null ? item.getHeight() : 300);
        String tempURL = null;
        // An empty thumbnail string is treated the same as null: no request starts and the spinner
        // is hidden.
        if (item.getwebThumbnailImg() != null && item.getwebThumbnailImg().length() > 0) {
            tempURL = item.getwebThumbnailImg();
        }

        Log.i("BackgroundAdapter", "tempURL: " + tempURL);

        if (tempURL != null) {
            holder.progressBar.setVisibility(View.VISIBLE);
            // Both callbacks only hide the spinner. Returning false lets Glide carry on with its
            // normal handling of the target.
            imageLoader.loadIntoCacheable(holder.thumbnail, tempURL, new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target, boolean b) {
                    holder.progressBar.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                    holder.progressBar.setVisibility(View.GONE);
                    return false;
                }
            }, false);
        } else {
            holder.progressBar.setVisibility(View.GONE);
        }

        // The pro label shows only for paid items while the flag is off.
        if (showProLabel || item.getIsFree() == 1) {
            holder.proLabel.setVisibility(View.GONE);
        } else {
            holder.proLabel.setVisibility(View.VISIBLE);
        }

        // A new listener replaces the previous one on every bind, so a recycled view never keeps
        // the click behaviour of its old item.
        holder.itemView.setOnClickListener (new View.OnClickListener(){
            @Override
            public void onClick (View view){
                if (itemClickListener != null) {
                    // NO_POSITION means the holder is being removed or laid out, so the tap is
                    // ignored.
                    if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                        // The type is checked on the item captured at bind time, but the callback
                        // receives the item at the holder's current adapter position. These differ
                        // only if the list has shifted without a rebind.
                        if (item.getContentType() != null && item.getContentType() == 2) {
                            itemClickListener.onItemSelected(backgrounds.get(holder.getAdapterPosition()).getImgId(), backgrounds.get(holder.getAdapterPosition()));
                        } else {
                            Log.e("BackgroundAdapter", "gettting diffrent type");
                        }
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount () {
        return backgrounds.size();
    }

    /**
     * Clearing the request keeps a reused holder from showing a late image from its previous URL.
     */
    public void recycleViewHolder (BackgroundAdapter.BackgroundViewHolder holder)
    {
        super.onViewRecycled(holder);
        imageLoader.clear(holder.thumbnail);
    }
}
