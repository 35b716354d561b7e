/*
 * Lists music categories as text tiles and reports the tapped one to an ItemClickListener by
 * adapter position, catalog id and name. Each bind sets the name text and a background taken in
 * turn from eight drawables, so tile colours follow bind order. The adapter keeps the category
 * list by reference, so the caller must notify the adapter after changing that list.
 */
package unnamed;

import com.digitalvideobusinesscardmakes.R;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class MusicCategoryAdapter extends RecyclerView.Adapter {
    private Context context;

    private ArrayList<MusicCatalog> categories;
    private ItemClickListener itemClickListener;

    /**
     * Index of the next background to use; all binds share it, and it wraps to 0 after the last
     * drawable.
     */
    int imageIndex = 0;
    private int[] backgroundResIds = {R.drawable.obaudiopicker_music_cat_1, R.drawable.obaudiopicker_music_cat_2,
            R.drawable.obaudiopicker_music_cat_3, R.drawable.obaudiopicker_music_cat_4,
            R.drawable.obaudiopicker_music_cat_5, R.drawable.obaudiopicker_music_cat_6,
            R.drawable.obaudiopicker_music_cat_7, R.drawable.obaudiopicker_music_cat_8};

    public MusicCategoryAdapter(Context context, ArrayList<MusicCatalog> categories) {
        this.context = context;
        this.categories = categories;
        Log.i("DownloadMoreMusic", "ObDownloadMoreMusicAdapter(): " + "size : " + this.categories.size());
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCategoryHolder(parent, viewType);
    }

    public CategoryHolder createCategoryHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.obaudiopicker_layout_recycler_category_display,
                        parent,
                        false);
        return new CategoryHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCategory((CategoryHolder) holder, position);
    }

    public void bindCategory(final CategoryHolder holder, final int position) {
        final MusicCatalog catalog = categories.get(position);

        // A null name shows as an empty tile rather than the text "null".
        holder.nameView.setText(catalog.getName() != null ? catalog.getName() : "");

        setCategoryBackground(holder);

        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // holder.getAdapterPosition() is read at click time, so it reflects moves or
                // removals since the bind, unlike the captured position.
                if (itemClickListener != null) {
                    int catalogId = catalog.getCatalogId();
                    String catalogName = catalog.getName();
                    itemClickListener.onItemClick(holder.getAdapterPosition(), catalogId, catalogName);
                }
            }
        });

    }

    @Override
    public long getItemId(int position) {
        // Uses the catalog id as the RecyclerView item id.
        return categories.get(position).getCatalogId();
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    // Cycles through the background images, one per bound item
    private void setCategoryBackground(CategoryHolder holder) {
        Log.i("DownloadMoreMusic", "setImage" + backgroundResIds.length);
        // The index advances per bind rather than per position, so a tile rebound after scrolling
        // can get a different colour; with eight drawables, the ninth bind reuses the first one.
        holder.nameView.setBackgroundResource(backgroundResIds[imageIndex]);
        imageIndex++;
        if (imageIndex == backgroundResIds.length) {
            imageIndex = 0;
        }
    }

    /**
     * Holds the single name view, which also carries the tile background.
     */
    public class CategoryHolder extends RecyclerView.ViewHolder {

        TextView nameView;

        public CategoryHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.txtSelectMusicCat);
        }
    }
}
