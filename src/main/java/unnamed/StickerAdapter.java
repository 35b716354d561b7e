/*
 * Shows sticker thumbnails in a RecyclerView, one card per BgImage in the list handed to the
 * constructor. Binding loads each item's compressed image through ImageLoader and shows a progress
 * bar until loading ends. It also sets the pro label and reports clicks to the ItemCallback, and
 * recycling a holder clears its thumbnail load.
 */
package unnamed;

import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.DataSource;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.digitalvideobusinesscardmakes.R;

import java.util.ArrayList;

public class StickerAdapter extends RecyclerView.Adapter {

    private Context context;
    private ItemCallback itemListener;

    private ImageLoader imageLoader;
    /**
     * When true, the pro label is hidden on every item; when false, it shows only on items whose
     * getIsFree() is not 1.
     */
    private boolean showProBadge;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        bindStickerHolder((StickerHolder) viewHolder, i);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createStickerHolder(parent, viewType);
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        releaseStickerHolder((StickerHolder) holder);
    }

    ArrayList<BgImage> stickers = new ArrayList<>();

    public StickerAdapter(Context context, ImageLoader imageLoader, ArrayList<BgImage> bgList, boolean showProBadge) {
        this.context = context;
        this.imageLoader = imageLoader;
        this.showProBadge = showProBadge;
        this.stickers.clear();
        // The clear only empties the adapter's own initial list. The adapter then keeps the
        // caller's list object itself, so changes the caller makes to bgList appear here after a
        // notify call.
        this.stickers = bgList;

        Log.i("StickerAdapter_NEW", "bgList size: " + stickers.size());
    }

    public void setShowProBadge(boolean showProBadge) {
        this.showProBadge = showProBadge;
    }

    public void setItemListener(ItemCallback itemListener) {
        this.itemListener = itemListener;
    }

    private ClickListener callback;
    public StickerHolder createStickerHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_sticker, null);
        StickerHolder holder = new StickerHolder(view);
        holder.setCallback(callback);
        return holder;
    }

    public void bindStickerHolder(final StickerHolder holder, int i)
    {
        String tempURL = null;
        BgImage entity = stickers.get(i);
        // Items with a null or empty compressed image get no load, and their spinner is hidden.
        if ( entity.getCompressedImg() != null && entity.getCompressedImg().length() > 0) {
            tempURL = entity.getCompressedImg();
        }

        Log.i("StickerAdapter_NEW", "tempURL: "+tempURL);

        if (tempURL != null) {
            holder.progressBar.setVisibility(View.VISIBLE);
            imageLoader.loadIntoCacheable(holder.thumbnail, tempURL, new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    holder.progressBar.setVisibility(View.GONE);
                    // Both listeners return false, so Glide still handles the result for the
                    // target as usual; they only hide the spinner.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    holder.progressBar.setVisibility(View.GONE);
                    return false;
                }
            }, false);
        }
        else
            holder.progressBar.setVisibility(View.GONE);

        if (showProBadge || entity.getIsFree() == 1)
            holder.proLabel.setVisibility(View.GONE);
        else
            holder.proLabel.setVisibility(View.VISIBLE);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, not taken from the bound i, so an item moved
                // after binding still reports correctly. A position of -1 means the holder is no
                // longer in the adapter, and the click is ignored.
                if (itemListener != null && holder.getAdapterPosition() != -1)
                    itemListener.onItemNamed(stickers.get(holder.getAdapterPosition()).getImgId(), stickers.get(holder.getAdapterPosition()).getCompressedImg());
            }
        });
    }

    @Override
    public int getItemCount() {
        return stickers.size();
    }

    /**
     * Clears the pending or finished load so a reused holder neither shows the old image nor
     * receives a late result.
     */
    public void releaseStickerHolder(final StickerHolder holder) {
        super.onViewRecycled(holder);
        imageLoader.clear(holder.thumbnail);
    }


    public static class StickerHolder extends RecyclerView.ViewHolder {

        private ImageView thumbnail;
        private ProgressBar progressBar;
        private TextView proLabel;
        ClickListener callback;

        void setCallback(ClickListener listener) {
            this.callback = listener;
        }

        public StickerHolder(@NonNull View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.stickerThumb);
            progressBar = itemView.findViewById(R.id.progressBar);
            proLabel = itemView.findViewById(R.id.proLabel);
        }
    }


}
