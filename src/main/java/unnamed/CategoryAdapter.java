/*
 * Lists catalog categories as tappable cards with a name, an icon and a background gradient picked
 * by each category's gradient index. The adapter holds the caller's list itself, and search
 * rebuilds that list from a backup: resetFilter must run first to fill the backup, after which
 * filter replaces the shown list with the matches and tells the listener whether any remain. Taps
 * go to the ItemCallback given to setOnCategoryClickListener.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.digitalvideobusinesscardmakes.R;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter {

    private ArrayList<CatalogCategory> categories = new ArrayList<>();
    /**
     * Backup of the full list that filter searches; it is empty until resetFilter runs, so
     * filtering before that clears the list and finds nothing.
     */
    private ArrayList<CatalogCategory> filteredCategories = new ArrayList<>();
    private ArrayList<GradientDrawable> gradients = new ArrayList<>();
    private Context context;
    private ItemCallback listener;

    class CategoryViewHolder extends RecyclerView.ViewHolder {
        private TextView categoryName;
        private RelativeLayout layCategory;
        private ImageView icon;

        public CategoryViewHolder(View view) {
            super(view);
            categoryName = view.findViewById(R.id.categoryName);
            layCategory = view.findViewById(R.id.layCategory);
            icon = view.findViewById(R.id.icon);
        }
    }

    public CategoryAdapter(Context context, ArrayList<CatalogCategory> categories, ArrayList<GradientDrawable> gradients) {
        // Kept by reference, not copied, so filter's clear and add calls change the caller's own
        // list.
        this.categories = categories;
        this.gradients = gradients;
        this.context = context;
        Log.i("CategoryAdapter", "categoryList Size :" + categories.size());
    }

    public void setOnCategoryClickListener(ItemCallback listener) {
        this.listener = listener;
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_category, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder x1, int i) {
        try {
            final CategoryViewHolder holder = (CategoryViewHolder) x1;
            final CatalogCategory category = categories.get(i);
            holder.categoryName.setText(category.getName());

            // Only a first row whose catalog id is -1 gets the create-design icon; every other
            // row, including a -1 id further down, gets the category icon.
            if (i == 0 && category.getCatalogId() == -1) {
                holder.icon.setImageResource(R.drawable.ic_create_design);
            }
            else {
                holder.icon.setImageResource(R.drawable.ic_category_card);
            }

            // setBackground exists from API 16, so older versions use setBackgroundDrawable. The
            // gradient id must be a valid index into gradients, otherwise get throws into the
            // catch below.
            if (Build.VERSION.SDK_INT < 16) {
                holder.layCategory.setBackgroundDrawable(gradients.get(category.getGradient_id()));
            } else {
                holder.layCategory.setBackground(gradients.get(category.getGradient_id()));
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A position of -1 means the row is being removed or not laid out yet, and a
                    // null catalog id also makes the tap do nothing. The position is read again at
                    // click time so a row that moved since binding reports its current entry.
                    if (holder.getAdapterPosition() == -1 || category.getCatalogId() == null)
                        return;
                    Log.i("CategoryAdapter", "Category Name : " + category.getName() + "Category Id : " + category.getCatalogId());
                    if(listener != null)
                        listener.onItemSelected(holder.getAdapterPosition(), categories.get(holder.getAdapterPosition()));
                }
            });

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public void resetFilter() {
        filteredCategories.clear();
        filteredCategories.addAll(categories);
    }

    public void filter(String text) {
        // Matching ignores case because both the keyword and each name are lowercased, and
        // contains finds the keyword anywhere, e.g. "card" matches "Business Cards". An empty
        // keyword restores every backed-up category.
        text = text.toLowerCase();
        Log.i("CategoryAdapter", "keyword: " + text);
        categories.clear();
        if (text.length() == 0) {
            categories.addAll(filteredCategories);
        } else {
            for (CatalogCategory category : filteredCategories) {
                if (category != null && category.getName().toLowerCase().contains(text)) {
                    categories.add(category);
                }
            }
        }
        notifyDataSetChanged();
        // onItemToggled at position 0 reports the result: false when at least one category
        // matched, true when the list ended up empty.
        if (categories.size() > 0) {
            if (listener != null)
                listener.onItemToggled(0, false);
        } else {
            if (listener != null)
                listener.onItemToggled(0, true);
        }
    }

}
