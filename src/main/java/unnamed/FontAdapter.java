/*
 * Shows a RecyclerView list of font names, each drawn in its own typeface, which is loaded from
 * assets or a file on first bind and then cached on the Font. Selection lives in shared static
 * fields: a row is highlighted only when StickerSettings.selectedFontPosition matches its index
 * and this adapter's family holder sits at StickerSettings.selectedFamilyPosition. A click loads
 * the typeface and reports it through ClickListener.onFontSelected. It then records the new
 * selection in those statics and FontFragment.selectedFontUrl, and refreshes the RecyclerView
 * given to the constructor.
 */
package unnamed;

import androidx.core.content.ContextCompat;
import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.digitalvideobusinesscardmakes.R;

import java.util.ArrayList;

public class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontViewHolder> {
    /**
     * Holder of the family row that owns this list; its adapter position is compared with the
     * selected family position.
     */
    FontFragment.FontFamilyAdapter.FontListViewHolder tabHolder;
    private Activity activity;
    private ArrayList<Font> fonts;
    private RecyclerView recyclerView;
    private AssetManager assets;
    /**
     * Captured once in the constructor; the edge margins in onBindViewHolder apply only in
     * portrait.
     */
    private boolean isPortrait = true;
    private ClickListener listener;

    public FontAdapter(Activity activity, ArrayList<Font> fonts,
                       RecyclerView recyclerView,
                       FontFragment.FontFamilyAdapter.FontListViewHolder pholder) {
        this.activity = activity;
        this.fonts = fonts;
        this.recyclerView = recyclerView;
        this.tabHolder = pholder;
        this.assets = this.activity.getAssets();
        this.isPortrait = this.activity.getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT;
    }

    public void setListener(ClickListener listener) {
        this.listener = listener;
    }

    @Override
    public FontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.card_font_item, parent,
                        false);
        return new FontViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final FontViewHolder holder, final int position) {
        final Font font = fonts.get(position);

        // Both the family and the font index must match for the selected color; a font at the same
        // index in another family stays in the normal tab color.
        if (tabHolder.getAdapterPosition() == StickerSettings.selectedFamilyPosition) {
            if (StickerSettings.selectedFontPosition == position) {
                holder.fontNameView.setTextColor(ContextCompat.getColor(activity,
                        R.color.editorSelectedFontColor));
            } else {
                holder.fontNameView.setTextColor(ContextCompat.getColor(activity,
                        R.color.editorTabTextColor));
            }
        } else {
            holder.fontNameView.setTextColor(ContextCompat.getColor(activity, R.color.editorTabTextColor));
        }

        try {
            // After its first load the typeface is cached on the Font, so later binds skip the
            // asset or file read.
            if (font.getTypeface() != null) {
                holder.fontNameView.setTypeface(font.getTypeface());
            } else {
                Typeface tempTypeface = loadTypeface(activity, font.getFontUrl());
                if (tempTypeface != null) {
                    holder.fontNameView.setTypeface(tempTypeface);
                    font.setTypeface(tempTypeface);
                }
            }
        } catch (Throwable err) {
            err.printStackTrace();
        }

        holder.fontNameView.setText(font.getFontName());

        // In portrait the first row gets a 20dp top margin and the last a 20dp bottom margin, and
        // a single row gets both. Middle rows are reset to 0 because recycled holders keep the
        // margins of their previous row.
        if (isPortrait) {
            if (android.os.Build.VERSION.SDK_INT >= 17) {
                int pixelPadding = dpToPx(activity, 20f);
                Log.i("FontAdapter", "onBindViewHolder: dpToPx : " + pixelPadding + "");
                if (position == 0 && position == fonts.size() - 1 &&
                        holder.fontNameView.getVisibility() == View.VISIBLE) {
                    applyMargins(holder.fontNameView, 0, pixelPadding, 0, pixelPadding);
                } else if (position == 0 && holder.fontNameView.getVisibility() == View.VISIBLE) {
                    applyMargins(holder.fontNameView, 0, pixelPadding, 0, 0);
                } else if (position == fonts.size() - 1 &&
                        holder.fontNameView.getVisibility() == View.VISIBLE) {
                    applyMargins(holder.fontNameView, 0, 0, 0, pixelPadding);
                } else {
                    applyMargins(holder.fontNameView, 0, 0, 0, 0);
                }
            }
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Typeface clickedTypeFace = null;
                    if (font.getTypeface() != null) {
                        clickedTypeFace = font.getTypeface();
                    } else {
                        clickedTypeFace = loadTypeface(activity, font.getFontUrl());
                    }

                    // holder.getAdapterPosition() returns -1 (RecyclerView.NO_POSITION) when the
                    // row has been removed or awaits layout, and the click is ignored then.
                    if (clickedTypeFace != null && listener != null
                            && holder.getAdapterPosition() != (-1)) {
                        Log.i("FontAdapter", "onClick: " + "PATH : " + font.getFontFile() + "  " + "NAME : " + font.getFontFile());
                        listener.onFontSelected(holder.getAdapterPosition(), fonts.get(holder.getAdapterPosition()).getFontUrl(),
                                clickedTypeFace);
                        // Colors the clicked row at once; the refresh below then rebinds rows from
                        // the updated statics.
                        holder.fontNameView.setTextColor(ContextCompat.getColor(activity,
                                R.color.colorAccent));

                        StickerSettings.selectedFamilyPosition = tabHolder.getAdapterPosition();
                        StickerSettings.selectedFontPosition = holder.getAdapterPosition();
                        FontFragment.selectedFontUrl = fonts.get(holder.getAdapterPosition()).getFontUrl();

                        // Notifies the adapter of the RecyclerView passed to the constructor,
                        // which need not be this adapter, so its rows rebind against the new
                        // selection.
                        if (recyclerView != null) {
                            if (recyclerView.getAdapter() != null) {
                                recyclerView.getAdapter().notifyDataSetChanged();
                            }
                        }
                    }
                } catch (Throwable err) {
                    err.printStackTrace();
                }
            }
        });
    }

    private void applyMargins(View view, int left, int top, int right, int bottom) {
        // Margins are set only when the layout params support them; otherwise the call does
        // nothing.
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            p.setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    @Override
    public int getItemCount() {
        return fonts.size();
    }

    private Typeface loadTypeface(Context context, String path) {
        try {
            if (path.startsWith("fonts/")) {
                Log.i("FontAdapter", "getTypeFace: 1");
                return Typeface.createFromAsset(
                        FontConfigManager.getInstance().getAssetManager(context),
                        path);
            } else {
                Log.i("FontAdapter", "getTypeFace: 3");
                return Typeface.createFromFile(path.replace("file://", ""));
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        return Typeface.DEFAULT;
    }

    /**
     * Multiplies by the screen density and rounds; e.g. 20dp at density 2.75 gives 55px.
     */
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public class FontViewHolder extends RecyclerView.ViewHolder {
        private TextView fontNameView;

        public FontViewHolder(View itemView) {
            super(itemView);
            fontNameView = (TextView) itemView.findViewById(R.id.txtFontName);
        }
    }
}
