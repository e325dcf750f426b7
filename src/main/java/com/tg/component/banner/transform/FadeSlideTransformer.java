package com.tg.component.banner.transform;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Pages slide as usual and fade out as they leave.
 */
public class FadeSlideTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        // The pager's own slide is kept and only alpha changes. For example, position -0.25 gives
        // alpha 0.75, and pages a full width or more away are hidden.
        page.setTranslationX(0);
        if (position <= -1f || position >= 1f) {
            page.setAlpha(0f);
        } else {
            page.setAlpha(1f - Math.abs(position));
        }
    }
}
