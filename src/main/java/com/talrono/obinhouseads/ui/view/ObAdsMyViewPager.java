package com.talrono.obinhouseads.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The ads module's banner pager: a plain ViewPager the layouts can name.
 */
public class ObAdsMyViewPager extends ViewPager {

    public ObAdsMyViewPager(Context context) {
        super(context);
    }

    public ObAdsMyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
