/*
 * RecyclerView adapter that shows color swatches and highlights one cell's frame. The constructor
 * appends colors read from an asset JSON file to the caller's list. Binding paints each swatch and
 * picks its frame color. A click unhighlights the previous cell, reports the color to
 * ColorSelectListener and highlights the clicked cell. onAttachedToRecyclerView must run before
 * any click, because the click handler uses the stored RecyclerView.
 */
package unnamed;

import com.digitalvideobusinesscardmakes.R;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class ColorPickerAdapter extends BaseEmptyAdapter {

    /**
     * The constructor replaces this with the list it is given, so this initial list is never used.
     */
    private ArrayList<Integer> colors = new ArrayList<>();
    /**
     * -1 means no cell is selected; colors.indexOf also returns -1 for an unknown color.
     */
    private int selectedIndex = -1;
    private ColorSelectListener listener;
    private View selectedView;
    private RecyclerView recyclerView;
    /**
     * Frame colors for colorLayout: defaultColor for normal cells, selectedColor for the
     * highlighted one.
     */
    private int defaultColor;
    private int selectedColor;
    public Context context;

    public ColorPickerAdapter(Activity aMyActivity, ArrayList<Integer> aColors, ColorSelectListener aListener, int aDefaultColor, int aSelectedColor) {
        listener = aListener;
        defaultColor = aDefaultColor;
        selectedColor = aSelectedColor;
        // The caller's list itself is kept, not a copy, so the colors appended below also appear
        // in the caller's list.
        colors = aColors;
        context = aMyActivity;
        try {
            // Expects an object whose "colors" array holds items with an "rgb" string that
            // Color.parseColor accepts. On a missing asset or a bad entry, the Throwable is
            // printed, and colors parsed before the failure stay in the list.
            JSONObject json = new JSONObject(AppUtils.readAssetText(aMyActivity, "obcshapecolors.json"));
            JSONArray jsonArray = json.getJSONArray("colors");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    colors.add(Color.parseColor(jsonArray.getJSONObject(i).getString("rgb")));
                }
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * Selects the first index equal to the color, or -1 if it is absent. It only updates state:
     * cells already on screen are repainted only when they are next bound.
     */
    public int selectColor(int color) {
        selectedView = null;
        selectedIndex = colors.indexOf(color);
        return selectedIndex;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView rv) {
        recyclerView = rv;
    }
    /**
     * Return the size of your dataset (invoked by the layout manager)
     */
    @Override
    public int getItemCount() {
        return colors.size();
    }

    public ColorViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ob_cs_coll_card_color_picker, null);
        ColorViewHolder vh = new ColorViewHolder(v);
        vh.setListener(listener);
        return vh;
    }

    public void bindHolder(ColorViewHolder holder, final int position) {
        holder.setColor(colors.get(position));
        // The stored-preference check below runs last, so it decides the frame color. At bind time
        // a cell is highlighted only when the background type is 2 and the stored background
        // position equals this position.
        if (selectedIndex == position) {
            holder.colorLayout.setCardBackgroundColor(selectedColor);
        } else {
            holder.colorLayout.setCardBackgroundColor(defaultColor);
        }
        if(ShapePreferences.getInstance().getBackgroundType() == 2 && ShapePreferences.getInstance().getBackgroundPosition() == position)
        {
            holder.colorLayout.setCardBackgroundColor(selectedColor);
        }
        else
        {
            holder.colorLayout.setCardBackgroundColor(defaultColor);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click uses the view's current layout position rather than the position
                // captured at bind time, because a holder can be reused for another row.
                int position = recyclerView.getChildLayoutPosition(v);
                // Looks up the previous cell by selectedIndex. The result is null when that cell
                // is off-screen or nothing is selected, and then its frame is left unchanged here.
                ColorViewHolder oldholder = (ColorViewHolder) recyclerView.findViewHolderForAdapterPosition(selectedIndex);
                if (oldholder != null) {
                    oldholder.colorLayout.setCardBackgroundColor(defaultColor);
                }
                // The listener runs before selectedIndex is updated, so inside the callback
                // selectedIndex still points to the previous cell.
                listener.onColorSelected(position, colors.get(position));
                selectedIndex = position;
                holder.colorLayout.setCardBackgroundColor(selectedColor);
                selectedView = v;
            }
        });
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                    int viewType) {
        // create a new view
        return createHolder(parent, viewType);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // createHolder only builds ColorViewHolder, so every holder passed here has that type.
        bindHolder((ColorViewHolder) holder, position);
    }

    public interface ColorSelectListener {
        public void onColorSelected(int position, int color);
    }

    /**
     * Holds two CardViews: colorPickerView shows the swatch color and colorLayout is the frame
     * whose background marks selection.
     */
    public static class ColorViewHolder extends RecyclerView.ViewHolder {
        private static final String CLASS_NAME = "atj$b";

        private int colorValue;
        CardView colorPickerView;
        CardView colorLayout;
        ColorSelectListener listener;


        public void setListener(ColorSelectListener aListener) {
            listener = aListener;
        }

        public void setColor(int color) {
            colorValue = color;
            colorPickerView.setCardBackgroundColor(colorValue);
        }

        public ColorViewHolder(View view) {
            super(view);
            colorPickerView = view.findViewById(R.id.color_picker_view);
            colorLayout = view.findViewById(R.id.layColor);

        }
    }

}
