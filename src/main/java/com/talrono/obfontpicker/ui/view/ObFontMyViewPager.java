package com.talrono.obfontpicker.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.ui.view.MyViewPager;

/**
 * The ViewPager of this module's tab screens; the same widget as MyViewPager.
 */
public class ObFontMyViewPager extends MyViewPager {
    public ObFontMyViewPager(Context context) {
        super(context);
    }

    public ObFontMyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
