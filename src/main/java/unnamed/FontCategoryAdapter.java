/*
 * Shows font families as cards in a RecyclerView, each with a sample image, a name and a free or
 * pro label. Binding loads the family's WebP thumbnail through the supplied image loader with a
 * progress bar showing, and recycling a card clears that load. Both the labels and tap handling
 * depend on FontConfigManager's isFontCacheEnabled flag and the family's is_free value. When the
 * flag is off and the family is not free, a tap goes to the session listener's onLoginRequired.
 * Otherwise it goes to the ItemActionListener given to setListener.
 */
package unnamed;

import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.DataSource;
import com.digitalvideobusinesscardmakes.R;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class FontCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ImageLoader imageLoader;
    private ItemActionListener listener;
    private FontSelectListener upgradePrompt;

    ArrayList<FontFamily> fonts = new ArrayList<>();


    public FontCategoryAdapter(Context context, ImageLoader imageLoader, ArrayList<FontFamily> fonts) {
        this.context = context;
        this.imageLoader = imageLoader;
        // Keeps the caller's list itself rather than a copy, so the caller's later changes to it
        // appear once the adapter is notified of them.
        this.fonts = fonts;
        // The session listener is read only once, here. A listener set on FontConfigManager after
        // this adapter is built is never used by it.
        this.upgradePrompt = FontConfigManager.getInstance().getSessionListener();
    }

    /**
     * Safe to call after cards are bound, because each click handler reads the listener field when
     * tapped, not when bound.
     */
    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ob_font_card_category, parent, false);
        return new FontCategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final FontCategoryViewHolder viewHolder = (FontCategoryViewHolder) holder;
        final FontFamily fontFamily = fonts.get(position);

        String tempURL = null;
        // Only the WebP thumbnail is used. A null or empty string counts as no image, so no load
        // starts and the progress bar is hidden.
        if (fontFamily.getWebpThumbnailImg() != null && fontFamily.getWebpThumbnailImg().length() > 0) {
            tempURL = fontFamily.getWebpThumbnailImg();
        }
        Log.i("ObFontCategoryAdapter", "tempURL: " + tempURL);

        if (tempURL != null) {
            viewHolder.progressBar.setVisibility(View.VISIBLE);
            // Both callbacks return false, which lets Glide go on to deliver the result to the
            // target as usual. Their only job is to hide the progress bar.
            imageLoader.loadIntoCacheable(viewHolder.sampleImage, tempURL, new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException error, Object model, Target<Drawable> target, boolean isFirstResource) {
                    viewHolder.progressBar.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    viewHolder.progressBar.setVisibility(View.GONE);
                    return false;
                }
            }, false);
        } else
            viewHolder.progressBar.setVisibility(View.GONE);

        viewHolder.nameText.setText(fontFamily.getName());

        // Example: with the flag on, the pro label is always hidden and the free label shows only
        // when is_free is 1. With the flag off, is_free 1 shows free, while 0 or null shows pro.
        if (FontConfigManager.getInstance().isFontCacheEnabled()) {
            viewHolder.proLabel.setVisibility(View.GONE);
            if (fontFamily.getIsFree() != null && fontFamily.getIsFree() == 1) {
                viewHolder.freeLabel.setVisibility(View.VISIBLE);
            } else
                viewHolder.freeLabel.setVisibility(View.GONE);
        } else if (fontFamily.getIsFree() != null && fontFamily.getIsFree() == 1) {
            viewHolder.freeLabel.setVisibility(View.VISIBLE);
            viewHolder.proLabel.setVisibility(View.GONE);
        } else {
            viewHolder.freeLabel.setVisibility(View.GONE);
            viewHolder.proLabel.setVisibility(View.VISIBLE);
        }

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is read at tap time, so a change made after binding takes effect
                // without rebinding. A null is_free counts as not free here, just as in the
                // labels.
                if (!FontConfigManager.getInstance().isFontCacheEnabled()
                        && (fontFamily.getIsFree() == null || fontFamily.getIsFree() != 1)) {
                    if (upgradePrompt != null)
                        upgradePrompt.onLoginRequired();
                } else if (listener != null && viewHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    // The position is read again at tap time because the bound position can be
                    // stale after items move. NO_POSITION means the holder has left the adapter,
                    // and the tap is ignored.
                    listener.onItemAction(viewHolder.getAdapterPosition(), fontFamily);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return fonts.size();
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        FontCategoryViewHolder viewHolder;
        viewHolder = (FontCategoryViewHolder) holder;
        // Clearing the loader's request for this ImageView keeps an earlier load from landing in a
        // card that is now reused for another family.
        imageLoader.clear(viewHolder.sampleImage);
    }

    /**
     * Looks up the card's views once when the holder is created, so binding sets them directly
     * without searching the layout again.
     */
    public static class FontCategoryViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout freeLabel;
        private ImageView sampleImage;
        private TextView proLabel;
        private TextView nameText;
        private ProgressBar progressBar;

        FontCategoryViewHolder(View view) {
            super(view);
            sampleImage = view.findViewById(R.id.imgFontSample);
            freeLabel = view.findViewById(R.id.freeLabel);
            progressBar = itemView.findViewById(R.id.progressBar);
            proLabel = itemView.findViewById(R.id.proLabel);
            nameText = itemView.findViewById(R.id.txtFontFamilyName);
        }
    }
}
