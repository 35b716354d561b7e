package com.talrono.obshapecrop.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.ui.view.MyViewPager;

/**
 * The ViewPager of this module's tab screens; the same widget as MyViewPager.
 */
public class ObCShapeMyViewPager extends MyViewPager {
    public ObCShapeMyViewPager(Context context) {
        super(context);
    }

    public ObCShapeMyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
