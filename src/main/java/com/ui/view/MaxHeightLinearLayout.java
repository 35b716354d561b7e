/*
 * Limits a LinearLayout's height. setMaxHeightDp stores a pixel cap, or the screen height, and
 * requests a layout; onMeasure then turns any larger or unbounded height spec into an AT_MOST spec
 * at that cap.
 */
package com.ui.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

/**
 * LinearLayout whose height never exceeds a set maximum (in pixels).
 */
public class MaxHeightLinearLayout extends LinearLayout {
    /**
     * -1 means no cap, and onMeasure acts only when the value is positive.
     */
    private int maxHeight = -1;

    public MaxHeightLinearLayout(Context context) {
        super(context);
    }

    public MaxHeightLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Caps the height at maxHeight pixels; a value of 0 or less uses the activity's screen height.
     */
    public void setMaxHeightDp(int maxHeight, Activity activity) {
        // With no activity, a value of 0 or less is stored as is and leaves the height uncapped.
        if (maxHeight <= 0 && activity != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            maxHeight = metrics.heightPixels;
        }
        if (this.maxHeight != maxHeight) {
            this.maxHeight = maxHeight;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxHeight > 0) {
            int mode = MeasureSpec.getMode(heightMeasureSpec);
            int size = MeasureSpec.getSize(heightMeasureSpec);
            // With a cap of 600, EXACTLY 900 becomes AT_MOST 600, so the layout may end up
            // shorter; a spec of 400 stays unchanged.
            if (mode == MeasureSpec.UNSPECIFIED || size > maxHeight) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
