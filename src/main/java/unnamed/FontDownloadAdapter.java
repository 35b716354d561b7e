/*
 * RecyclerView adapter that shows one card per FontFamily, drawing the name in that family's own
 * typeface, and supports drag reordering through ItemTouchAdapter. A typeface is loaded on first
 * bind from the family's first font, either from assets or from a file. It is then cached on the
 * FontFamily so later binds reuse it. Clicks, long clicks, moves and the end of a drag are relayed
 * to the optional listeners.
 */
package unnamed;

import com.digitalvideobusinesscardmakes.R;
import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;

public class FontDownloadAdapter extends RecyclerView.Adapter<FontDownloadAdapter.FontViewHolder> implements ItemTouchAdapter {

    private OnItemClickListener clickListener;
    private ItemMoveListener moveListener;
    /**
     * Held as passed in, so reorders and removals here change the caller's list too.
     */
    private ArrayList<FontFamily> fonts;
    private Activity activity;
    private AssetManager assets;

    // View holder class
    class FontViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail; // to show thumbnail
        TextView icon;
        TextView familyName;

        FontViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.btnLayerThumb);
            icon = view.findViewById(R.id.txtIcon);
            familyName = view.findViewById(R.id.txtFontFamilyName);
        }
    }

    // This interface is used to implement callbacks to activity or fragment for reordering recycler view items
    public interface ItemMoveListener {
        void onItemMoved(int start, int destination);

        void onDragCompleted();
    }

    public interface OnItemClickListener {
        void onItemClick(int position, Object item); // if you want, you can pass any data as obj here

        void onItemLongClick(int position, Object item); // if you want, you can pass any data as obj here
    }


    // constructor
    public FontDownloadAdapter(Activity activity, ArrayList<FontFamily> filters) {
        this.activity = activity;
        fonts = filters;
        assets = activity.getAssets();
    }

    // public api to set drag listener
    public void setItemMoveListener(ItemMoveListener moveListener) {
        this.moveListener = moveListener;
    }

    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    // This method is used for re-arranging items of this recyclerview if you looking to implement drag and touch helper callback then you must implement this method or else,
    // items changes will not be changed in adapter and you can't move items in recycler view.
    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Adjacent swaps shift the items in between instead of exchanging two items. Moving index
        // 1 to 3 in [A,B,C,D] gives [A,C,B,D], then [A,C,D,B].
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(fonts, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(fonts, i, i - 1);
            }
        }
        // Notifying after the data change lets RecyclerView animate the move with the list already
        // in its new order.
        notifyItemMoved(fromPosition, toPosition);

        // This part is for activities, this will callback to parent activity about move
        if (moveListener != null) {
            moveListener.onItemMoved(fromPosition, toPosition);
        }
    }

    @Override
    public void onItemDismiss(int position) {
        // The item is removed from the data first and then notified, so the item counts match.
        fonts.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public void onDragCompleted() {
        if (moveListener != null) {
            moveListener.onDragCompleted();
        }
    }

    @Override
    public int getItemCount() {
        if (fonts == null) {
            return 0;
        }
        return fonts.size();
    }

    public void onBindViewHolder(FontViewHolder holder, final int position) {
        FontFamily font = fonts.get(position);
        try {
            holder.familyName.setText(font.getName());
            // A cached typeface skips loading. loadTypeface returns Typeface.DEFAULT on failure,
            // and that non-null value is cached too, so a failed family is not retried.
            if (font.getTypeface() != null) {
                holder.icon.setTypeface(font.getTypeface());
                holder.familyName.setTypeface(font.getTypeface());
            } else {
                Typeface typeface = loadTypeface(font);
                if (typeface != null) {
                    font.setTypeface(typeface);
                    holder.icon.setTypeface(typeface);
                    holder.familyName.setTypeface(typeface);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The position is read at click time, not taken from the bound position, because
                // drags move items without rebinding. -1 is RecyclerView.NO_POSITION, meaning the
                // holder has no current adapter position.
                if (clickListener != null && holder.getAdapterPosition() != -1) {
                    clickListener.onItemLongClick(holder.getAdapterPosition(), fonts.get(holder.getAdapterPosition()));
                }
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null && holder.getAdapterPosition() != -1) {
                    clickListener.onItemClick(holder.getAdapterPosition(), fonts.get(holder.getAdapterPosition()));
                }
            }
        });
    }

    public FontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ob_font_card_download, parent, false);
        FontViewHolder vh = new FontViewHolder(v);
        return vh;
    }

    private Typeface loadTypeface(FontFamily font) {
        Typeface tfNew = Typeface.DEFAULT;

        try {
            // Only the family's first font is used; an empty list makes get(0) throw, which the
            // catch turns into Typeface.DEFAULT.
            if (font.getFontList() != null && font.getFontList().get(0) != null) {
                if (font.getIsOffline() == 1) {
                    tfNew = Typeface.createFromAsset(FontConfigManager.getInstance().getAssetManager(activity), font.getFontList().get(0).getFontUrl());
                } else {
                    Log.i("ObFontDownloadAdapterObFont", "getTypeFace: 3");
                    tfNew = Typeface.createFromFile(font.getFontList().get(0).getFontUrl().replace("file://", ""));
                }
            } else {
                Log.i("ObFontDownloadAdapterObFont", "getTypeFace: 4");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return tfNew;
    }
}
