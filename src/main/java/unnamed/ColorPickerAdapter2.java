/*
 * Colour swatch picker for a RecyclerView. The constructor loads the palette from the colors.json
 * asset. bindHolder paints each swatch and frames it with selectedColor or unselectedColor,
 * depending on selectedPosition. A tap moves the frame to the tapped swatch and reports its
 * position and colour to OnColorSelectedListener. positionOfColor lets a caller preselect a colour
 * by value. The click handler needs the RecyclerView kept in onAttachedToRecyclerView to find the
 * tapped position and the previously selected holder.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.digitalvideobusinesscardmakes.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class ColorPickerAdapter2 extends BaseRecyclerAdapter {
    private ArrayList<Integer> colors = new ArrayList<>();
    public Context context;
    private OnColorSelectedListener listener;
    private RecyclerView recyclerView;
    private int selectedColor;
    /**
     * -1 means no swatch is framed as selected, and bindHolder compares each position against this
     * value.
     */
    private int selectedPosition = -1;
    private View selectedView;
    private int unselectedColor;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindHolder((ColorViewHolder) viewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    /**
     * unselectedColor is the card color for unselected items and selectedColor for the selected
     * one. If the asset fails to read or parse, the error is only printed, and the list keeps
     * whatever colors were added before the failure.
     */
    public ColorPickerAdapter2(Context context, OnColorSelectedListener onColorSelectedListener, int unselectedColor, int selectedColor) {
        this.listener = onColorSelectedListener;
        this.unselectedColor = unselectedColor;
        this.selectedColor = selectedColor;
        this.context = context;
        try {
            // Expects an object whose "colors" array holds objects with an "rgb" string that
            // Color.parseColor accepts, such as #RRGGBB or #AARRGGBB; the file order becomes the
            // order on screen.
            JSONArray jSONArray = new JSONObject(AppUtils.readAssetText(context, "colors.json")).getJSONArray("colors");
            if (jSONArray != null) {
                for (int index = 0; index < jSONArray.length(); index++) {
                    this.colors.add(Integer.valueOf(Color.parseColor(jSONArray.getJSONObject(index).getString("rgb"))));
                }
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * Selects by value: stores and returns the index of the first swatch equal to the ARGB int, or
     * -1 when it is absent, which clears the selection. For example, with the palette [red, blue,
     * red], red gives 0. The adapter is not notified, so the frame moves only as items are
     * rebound.
     */
    public int positionOfColor(int i) {
        this.selectedView = null;
        this.selectedPosition = this.colors.indexOf(Integer.valueOf(i));
        return this.selectedPosition;
    }

    public ColorViewHolder createHolder(ViewGroup viewGroup, int i) {
        // Inflating with a null parent drops the layout params of the XML root, and the
        // class-level SuppressLint silences the lint warning about it.
        ColorViewHolder colorViewHolder = new ColorViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.coll_card_color_picker, null));
        colorViewHolder.setHolderListener(this.listener);
        return colorViewHolder;
    }

    /**
     * Each bind sets both the swatch colour and the frame, so a recycled holder never keeps the
     * frame of its previous position.
     */
    public void bindHolder(final ColorViewHolder colorViewHolder, final int i) {
        colorViewHolder.setColor(this.colors.get(i).intValue());
        if (this.selectedPosition == i) {
            colorViewHolder.container.setCardBackgroundColor(this.selectedColor);
        } else {
            colorViewHolder.container.setCardBackgroundColor(this.unselectedColor);
        }
        colorViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is looked up from the tapped view when the tap happens, not taken
                // from the bound i. For example, with swatch 3 selected, tapping 5 reframes 3 with
                // unselectedColor, reports (5, colors[5]) and stores 5. If swatch 3 is off screen,
                // no holder is found, and its later bind draws it unselected.
                int childLayoutPosition = ColorPickerAdapter2.this.recyclerView.getChildLayoutPosition(view);
                // Reset the highlight of the previously selected item, if it is on screen
                ColorViewHolder previousHolder = (ColorViewHolder) ColorPickerAdapter2.this.recyclerView.findViewHolderForAdapterPosition(ColorPickerAdapter2.this.selectedPosition);
                if (!(previousHolder == null || previousHolder == null)) {
                    previousHolder.container.setCardBackgroundColor(ColorPickerAdapter2.this.unselectedColor);
                }
                if (ColorPickerAdapter2.this.selectedView != null) {
                    ColorPickerAdapter2.this.listener.onColorSelected(childLayoutPosition, ((Integer) ColorPickerAdapter2.this.colors.get(childLayoutPosition)).intValue());
                    ColorPickerAdapter2.this.selectedPosition = childLayoutPosition;
                    colorViewHolder.container.setCardBackgroundColor(ColorPickerAdapter2.this.selectedColor);
                    ColorPickerAdapter2.this.selectedView = view;
                    return;
                }
                ColorPickerAdapter2.this.listener.onColorSelected(childLayoutPosition, ((Integer) ColorPickerAdapter2.this.colors.get(childLayoutPosition)).intValue());
                ColorPickerAdapter2.this.selectedPosition = childLayoutPosition;
                colorViewHolder.container.setCardBackgroundColor(ColorPickerAdapter2.this.selectedColor);
                ColorPickerAdapter2.this.selectedView = view;
            }
        });
    }

    /**
     * Keeps the RecyclerView that the click handler uses to resolve positions and find the old
     * selected holder.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public int getItemCount() {
        return this.colors.size();
    }

    /**
     * colorPreview shows the swatch colour, and container is the outer card whose background marks
     * the selection.
     */
    public static class ColorViewHolder extends RecyclerView.ViewHolder {
        private static final String TAG = "avz$b";
        public CardView colorPreview;
        public CardView container;
        private int currentColor;
        OnColorSelectedListener holderListener;

        public void setHolderListener(OnColorSelectedListener onColorSelectedListener) {
            this.holderListener = onColorSelectedListener;
        }

        public void setColor(int i) {
            this.currentColor = i;
            this.colorPreview.setCardBackgroundColor(this.currentColor);
        }

        public ColorViewHolder(View view) {
            super(view);
            this.colorPreview = view.findViewById(R.id.color_picker_view);
            this.container = view.findViewById(R.id.layColor);
        }
    }

    /**
     * Receives the adapter position and the parsed ARGB colour int of the tapped swatch.
     */
    public interface OnColorSelectedListener {
        void onColorSelected(int position, int color);
    }
}
