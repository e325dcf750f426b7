package com.tg.component.viewpagerutils;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

/**
 * Scroller that turns a ViewPager's pages slowly (800 ms), for automatic paging.
 */
public class ViewPagerScroller extends Scroller {

    private static final int SCROLL_DURATION = 800;

    /**
     * Quintic ease-out, f(t) = (t - 1)^5 + 1: fast at first, slow at the end. For example, f(0) =
     * 0, f(0.5) ≈ 0.97 and f(1) = 1.
     */
    private static final Interpolator INTERPOLATOR = t -> {
        t -= 1.0f;
        return t * t * t * t * t + 1.0f;
    };

    public ViewPagerScroller(Context context) {
        super(context, INTERPOLATOR);
    }

    /**
     * The duration the pager asks for is ignored, so every page turn takes SCROLL_DURATION.
     */
    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, SCROLL_DURATION);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, SCROLL_DURATION);
    }

    /** Puts this scroller into the pager in place of its own. */
    public void initViewPagerScroll(ViewPager viewPager) {
        try {
            // Swaps the ViewPager's private scroller by its field name. If the field is missing,
            // the swap is skipped and paging keeps the default speed.
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            scroller.set(viewPager, this);
        } catch (ReflectiveOperationException e) {
            // the pager keeps its own scroller
        }
    }
}
