package com.talrono.obinhouseads.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.cardview.widget.CardView;

/**
 * Card that keeps a fixed aspect ratio: its height follows its measured width. The ads screens
 * use it to hold the 1024x500 banner pager.
 */
public class ObAdsMyCardView extends CardView {

    private float ratio = 0f;
    private float ratioWidth = 0f;
    private float ratioHeight = 0f;

    public ObAdsMyCardView(Context context) {
        super(context);
    }

    public ObAdsMyCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObAdsMyCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * width and height give the exact proportion (e.g. 1024 x 500); ratio (width / height) is used
     * when either of them is 0.
     */
    public void setAspectRatio(float ratio, float width, float height) {
        this.ratio = ratio;
        this.ratioWidth = width;
        this.ratioHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        if (width > 0 && ratioWidth > 0f && ratioHeight > 0f) {
            int height = Math.round(width * ratioHeight / ratioWidth);
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
        } else if (width > 0 && ratio > 0f) {
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(Math.round(width / ratio), View.MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
