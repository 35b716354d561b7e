/*
 * Grid RecyclerView that picks its column count from the available width and a fixed column width
 * read from the android:columnWidth XML attribute. The constructor installs a GridLayoutManager
 * with one span, and onMeasure later resizes the span count once the view's width is known.
 * attachLayoutAnimationParameters fills grid animation parameters, so a
 * GridLayoutAnimationController can stagger children by row and column instead of by list
 * position.
 */
package com.talrono.stockvideo.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.GridLayoutAnimationController;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class AutofitRecyclerView extends RecyclerView {

    /**
     * Column width in pixels from XML. It stays -1 when the attribute is absent, and then
     * onMeasure never changes the span count, which leaves a single column.
     */
    private int columnWidth = -1;
    private GridLayoutManager gridLayoutManager;

    /**
     * Only the XML-inflation constructor exists, so the view is meant to be declared in a layout
     * file.
     */
    public AutofitRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context, attrs);
    }

    private void initLayout(Context context, AttributeSet attrs) {
        if (attrs != null) {
            int[] attrsArray = {
                    android.R.attr.columnWidth
            };
            TypedArray array = context.obtainStyledAttributes(attrs, attrsArray);
            // Index 0 matches the single entry in attrsArray; -1 is returned when the attribute is
            // not set.
            columnWidth = array.getDimensionPixelSize(0, -1);
            array.recycle();
        }
        // The manager is kept in a field so onMeasure can change its span count without casting
        // getLayoutManager().
        gridLayoutManager = new GridLayoutManager(getContext(), 1);
        setLayoutManager(gridLayoutManager);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure runs first so getMeasuredWidth() holds this pass's width. Example: a
        // width of 1080 px and a columnWidth of 300 gives 3 spans; a width of 200 gives 0, which
        // Math.max raises to 1.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (columnWidth > 0) {
            int spanCount = Math.max(1, getMeasuredWidth() / columnWidth);
            gridLayoutManager.setSpanCount(spanCount);
        }
    }

    @Override
    protected void attachLayoutAnimationParameters(View child, ViewGroup.LayoutParams params, int index, int count) {
        LayoutManager layoutManager = this.getLayoutManager();

        // check whether adapter is available and the layout manager is a grid layout manager.
        if (this.getAdapter() != null && layoutManager instanceof GridLayoutManager) {
            GridLayoutAnimationController.AnimationParameters animationParameters = (GridLayoutAnimationController.AnimationParameters) params.layoutAnimationParameters;

            // if no animation parameters exist, AnimationParameters object is created here.
            if (animationParameters == null) {
                animationParameters = new GridLayoutAnimationController.AnimationParameters();
                params.layoutAnimationParameters = animationParameters;
            }

            // common logic for column, count, index
            // rows, & columns
            int columns = ((GridLayoutManager) layoutManager).getSpanCount();
            animationParameters.count = count;
            animationParameters.index = index;
            animationParameters.columnsCount = columns;
            // Integer division, so a partial last row is not counted: 7 items in 3 columns gives
            // rowsCount 2.
            animationParameters.rowsCount = count / columns;

            // Positions are counted back from the last child. With count 6 and 3 columns, index 5
            // has invertedIndex 0 and gets column 2, row 1, while index 0 has invertedIndex 5 and
            // gets column 0, row 0.
            final int invertedIndex = count - 1 - index;

            // column and row are counted from the inverted index.
            animationParameters.column = columns - 1 - invertedIndex % columns;
            animationParameters.row = animationParameters.rowsCount - 1 - invertedIndex / columns;

        } else { // otherwise fall back to the default behaviour.
            super.attachLayoutAnimationParameters(child, params, index, count);
        }
    }

}
