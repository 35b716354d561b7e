/*
 * Gives every grid cell a 1dp inset on all four sides, so neighbouring cells sit 2dp apart. Views
 * whose span index is -1 get zero insets.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    /**
     * Computed once at construction from DisplayUtils.density, so DisplayUtils.init must run first
     * or density 1 is used.
     */
    private int spacing = DisplayUtils.dpToPx(1f);

    @Override
    public void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {
        GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) view.getLayoutParams();
        if (layoutParams.getSpanIndex() == -1)
            rect.set(0, 0, 0, 0);
        else
            rect.set(spacing, spacing, spacing, spacing);
    }
}
