package com.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Container for a card preview that keeps the card's aspect ratio (width / height): it takes the
 * largest box of that ratio that fits the space its parent offers.
 */
public class MyCardView extends FrameLayout {
    private float ratio = 0f;
    private float cardWidth = 0f;
    private float cardHeight = 0f;

    public MyCardView(Context context) {
        super(context);
    }

    public MyCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * ratio is width / height; width and height are the card's own size. A ratio that is not a
     * positive finite number (a zero side) is refused with an IllegalArgumentException.
     */
    public void setAspectRatio(float ratio, float width, float height) {
        if (Float.isNaN(ratio) || Float.isInfinite(ratio) || ratio <= 0f) {
            throw new IllegalArgumentException("Invalid aspect ratio " + ratio + " (" + width + "x" + height + ")");
        }
        if (this.ratio != ratio || cardWidth != width || cardHeight != height) {
            this.ratio = ratio;
            this.cardWidth = width;
            this.cardHeight = height;
            requestLayout();
        }
    }

    public void setCardRatio(float ratio, float width, float height) {
        setAspectRatio(ratio, width, height);
    }

    public float getAspectRatio() {
        return ratio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (ratio <= 0f) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        int maxHeight = MeasureSpec.getSize(heightMeasureSpec);
        boolean widthBound = widthMode != MeasureSpec.UNSPECIFIED && maxWidth > 0;
        boolean heightBound = heightMode != MeasureSpec.UNSPECIFIED && maxHeight > 0;

        int width;
        int height;
        if (widthBound && heightBound) {
            width = maxWidth;
            height = Math.round(width / ratio);
            if (height > maxHeight) {
                height = maxHeight;
                width = Math.round(height * ratio);
            }
        } else if (widthBound) {
            width = maxWidth;
            height = Math.round(width / ratio);
        } else if (heightBound) {
            height = maxHeight;
            width = Math.round(height * ratio);
        } else {
            width = Math.round(cardWidth);
            height = Math.round(cardHeight);
        }
        super.onMeasure(View.MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
