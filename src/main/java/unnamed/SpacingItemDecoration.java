/*
 * Adds horizontal spacing to RecyclerView items: the first adapter position gets left spacing, one
 * other position may get right spacing, and every other item gets none.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration
{
    private int spacing;
    private int spanCount;

    public SpacingItemDecoration(int spacing, int spanCount)
    {
        this.spacing = spacing;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
    {
        int pos = parent.getChildAdapterPosition(view);
        // Example: with spanCount 12, position 11 gets right spacing; with spanCount 10 or less,
        // only position 0 gets any spacing.
        if (pos == 0)
        {
            outRect.left = spacing;
            outRect.right = 0;
        }
        else if (spanCount > 10 && pos == spanCount - 1)
        {
            outRect.left = 0;
            outRect.right = spacing;
        }
        else
        {
            outRect.left = 0;
            outRect.right = 0;
        }
    }
}
