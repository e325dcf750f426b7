/*
 * A ViewPager with no behaviour of its own, offering only the code constructor and the layout
 * constructor with attributes.
 */
package com.tg.component.tab;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager under a tab indicator.
 */
public class AppViewPager extends ViewPager {

    public AppViewPager(Context context) {
        super(context);
    }

    public AppViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
