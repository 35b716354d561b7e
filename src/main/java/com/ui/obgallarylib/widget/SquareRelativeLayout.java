/*
 * A RelativeLayout that is always measured square, with its height forced to equal its measured
 * width. After inflation it looks up its checkbox and minus-button children. setPhotoView adds a
 * full-size image as the bottom child.
 */
package com.ui.obgallarylib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.digitalvideobusinesscardmakes.R;

public class SquareRelativeLayout extends RelativeLayout {

    public TextView checkBox;
    public ImageView minusButton;
    public ImageView photoView;

    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        checkBox = findViewById(R.id.checkbox);
        // photoView is not looked up here; it stays null until setPhotoView is called.
        minusButton = findViewById(com.digitalvideobusinesscardmakes.R.id.btnMinus);
    }

    public void setPhotoView(ImageView photoView) {
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.photoView = photoView;
        // Index 0 puts the photo first in drawing order, so the checkbox and minus button are
        // drawn on top of it.
        addView(photoView, 0, layoutParams);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize(0, spec) gives the spec's size for EXACTLY and AT_MOST, and 0 for
        // UNSPECIFIED.
        setMeasuredDimension(
                getDefaultSize(0, widthMeasureSpec),
                getDefaultSize(0, heightMeasureSpec));
        int childWidthSize = getMeasuredWidth();
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY);
        // Reusing the width spec as the height spec makes children measure square, for example 300
        // px wide gives 300 by 300.
        heightMeasureSpec = widthMeasureSpec;

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
