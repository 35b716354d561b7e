package com.talrono.obshapecrop.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.talrono.stockvideo.ui.view.AutofitRecyclerView;

/**
 * The grid list of this module; the same widget as the stock-video AutofitRecyclerView.
 */
public class ObCShapeAutofitRecyclerView extends AutofitRecyclerView {
    public ObCShapeAutofitRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
