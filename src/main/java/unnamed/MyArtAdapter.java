/*
 * Feeds a RecyclerView grid from a list of files in which a null entry becomes an "add new" card
 * and every other entry becomes a thumbnail card. getItemViewType picks the card by checking the
 * entry for null, onCreateViewHolder inflates the matching layout, and onBindViewHolder loads the
 * thumbnail through the ImageLoader while a progress bar shows until the load succeeds or fails.
 * Taps, long presses and add-new taps go to the ItemCallback with the holder's current position,
 * and onViewRecycled clears a thumbnail before its holder is reused. The list is held by
 * reference, so its owner can change it and then call a notify method.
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

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.digitalvideobusinesscardmakes.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyArtAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ImageLoader imageLoader;
    /**
     * After the constructor runs this is the caller's own list, not a copy, so entries the owner
     * adds or removes show up after it calls a notify method.
     */
    List<File> files = new ArrayList<>();
    private final int viewTypeArt = 0;
    private final int viewTypeAddNew = 1;
    private ClickListener clickListener;
    /**
     * Receives every user action from the cards; while it is null, taps and long presses do
     * nothing.
     */
    private ItemCallback itemListener;

    public MyArtAdapter(Context context, ImageLoader imageLoader, List<File> files) {
        this.context = context;
        this.imageLoader = imageLoader;
        this.files.clear();
        this.files = files;
        Log.i("StickerAdapter_NEW", "bgList size: " + files.size());
    }

    // allows clicks events to be caught
    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setItemListener(ItemCallback itemListener) {
        this.itemListener = itemListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The view type comes from getItemViewType: 0 builds a thumbnail card and any other value
        // builds the add-new card.
        if (viewType == viewTypeArt) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_my_art, parent, false);

            ((ArtViewHolder) new ArtViewHolder(view)).setClickListener(clickListener);
            return new ArtViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_add_new, parent, false);
            return new AddNewViewHolder(view);

        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder x, final int position) {

        if (x instanceof ArtViewHolder) {
            final ArtViewHolder holder = (ArtViewHolder) x;


            // Only thumbnail holders reach this branch, and getItemViewType gives those only to
            // non-null entries, so the file here is never the add-new placeholder.
            File file = files.get(position);
            String tempURL = null;
            if (file.getAbsolutePath() != null && file.getAbsolutePath().length() > 0) {
                tempURL = file.getAbsolutePath();
            }

            Log.i("StickerAdapter_NEW", "tempURL: " + tempURL);

            if (tempURL != null) {
                // The spinner is shown on every bind and hidden in both Glide callbacks, so a
                // reused holder shows it again until its own load ends.
                holder.progressBar.setVisibility(View.VISIBLE);
                imageLoader.loadIntoCacheable(holder.thumbView, FileUtils2.toFileUriString(tempURL), new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        holder.progressBar.setVisibility(View.GONE);
                        // Returning false from either callback lets Glide go on with its own
                        // handling of the target after the spinner is hidden.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        holder.progressBar.setVisibility(View.GONE);
                        return false;
                    }
                }, false);
            } else {
                holder.progressBar.setVisibility(View.GONE);
            }

            final ArtViewHolder finalHolder = holder;
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the tap happens, not captured at bind time,
                    // because deletions in the owner shift entries; NO_POSITION covers a holder
                    // whose item is gone or not yet laid out. The file is passed on as a file URI
                    // string.
                    if (itemListener != null && finalHolder.getAdapterPosition() != RecyclerView.NO_POSITION)
                        itemListener.onItemNamed(finalHolder.getAdapterPosition(), FileUtils2.toFileUriString(files.get(finalHolder.getAdapterPosition()).getAbsolutePath()));
                }
            });

            final ArtViewHolder finalHolder2 = holder;
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (itemListener != null && finalHolder2.getAdapterPosition() != RecyclerView.NO_POSITION)
                        itemListener.onItemToggled(finalHolder2.getAdapterPosition(), true);
                    // Returning true consumes the long press, so no ordinary click follows it.
                    return true;
                }
            });
        } else if (x instanceof AddNewViewHolder) {
            final AddNewViewHolder holder = (AddNewViewHolder) x;


            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Always reports position 0 together with the card view; the owner treats that
                    // pair as a request to add images.
                    if (itemListener != null)
                        itemListener.onItemViewClick(holder.addButton, 0);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Counts the null add-new entry too, so a list of [null, a, b] gives 3 items.
        return files.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: for [null, b, a], position 0 gets viewTypeAddNew (1) and positions 1 and 2 get
        // viewTypeArt (0).
        if (files.get(position) == null) {
            return viewTypeAddNew;
        }
        return viewTypeArt;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder x) {
        super.onViewRecycled(x);
        if (x instanceof ArtViewHolder) {
            ArtViewHolder artHolder = (ArtViewHolder) x;
            // The holder is about to be bound to a different file, so its thumbnail view is
            // cleared through the loader first.
            imageLoader.clear(artHolder.thumbView);
        }
    }

    /**
     * Looks up the thumbnail and progress views once per inflated card so each bind reuses them.
     */
    public static class ArtViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbView;
        ClickListener clickListener;
        private ProgressBar progressBar;

        public void setClickListener(ClickListener clickListener) {
            this.clickListener = clickListener;
        }

        public ArtViewHolder(View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(R.id.stickerThumb);
            progressBar = itemView.findViewById(R.id.progressBar);

        }
    }

    /**
     * Holds only the add-new card view, which is handed to onItemViewClick when the card is
     * tapped.
     */
    class AddNewViewHolder extends RecyclerView.ViewHolder {

        private CardView addButton;

        public AddNewViewHolder(View itemView) {
            super(itemView);
            addButton = itemView.findViewById(R.id.btnAddNew);

        }
    }
}
