/*
 * A LinearLayoutManager whose layout pass catches an IndexOutOfBoundsException and logs it instead
 * of letting it propagate. When that happens the rest of that layout pass is skipped.
 */
package com.ui.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class WrapContentLinearLayoutManager extends LinearLayoutManager {
    /**
     * Only the four-argument constructor used for XML inflation exists, so code creating this
     * manager must pass attrs and style values.
     */
    public WrapContentLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException error) {
            Log.e("WrapContentLinearLayoutManager", "meet a IndexOutOfBoundsException in home screen RecyclerView");
        }
    }

}
