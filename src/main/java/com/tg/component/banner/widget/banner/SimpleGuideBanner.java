/*
 * Builds everything in code: a full-size ViewPager, a bottom bar of dot views and an outlined
 * button placed above that bar. setSource copies the items, installs a new GuideAdapter and
 * rebuilds one dot per item. Every page change then runs onSelect, which repaints the dots, plays
 * the optional animation on the chosen dot and shows the button on the last page. Dot size and gap
 * take effect at the next setSource, and the corner radius at the next selection. startScroll
 * posts mScrollTask, which turns one page per period and stops at the last page; detaching removes
 * the task.
 */
package com.tg.component.banner.widget.banner;

import android.animation.Animator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.tg.component.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Guide pages: one full-size image per source (a drawable id or an image url), a bar of dot
 * indicators, and on the last page the button that leaves the guide. Sizes are in dp.
 */
public class SimpleGuideBanner extends RelativeLayout {

    public interface OnJumpClickListener {
        void onJumpClick();
    }

    /** Time each page shows before the auto scroll turns to the next one. */
    private static final long SCROLL_PERIOD = 5000;

    private final ViewPager mViewPager;
    private final LinearLayout mIndicatorBar;
    private final TextView mJump;
    /**
     * Items in page order: an Integer is read as a drawable id, and any other item is passed to
     * Glide.
     */
    private final List<Object> mSource = new ArrayList<>();
    /**
     * One dot per source item, at the same index as its page.
     */
    private final List<View> mIndicators = new ArrayList<>();
    /**
     * Dot sizes and gap are in dp and are turned into pixels only when setSource builds the dots.
     */
    private float mIndicatorWidth = 6;
    private float mIndicatorHeight = 6;
    private float mIndicatorGap = 8;
    private float mIndicatorCornerRadius = 3;
    /**
     * A new instance is made for each selection; null means the dot is not animated.
     */
    private Class<? extends Animator> mSelectAnimClass;
    private OnJumpClickListener mJumpListener;

    /**
     * Turns to the next page and reposts itself only while another page remains after that one.
     * With 3 items starting on page 0, the first run shows page 1 and reposts because 2 < 3. The
     * second run shows page 2, and 3 < 3 fails, so scrolling stops on the last page.
     */
    private final Runnable mScrollTask = new Runnable() {
        @Override
        public void run() {
            int next = mViewPager.getCurrentItem() + 1;
            if (next < mSource.size()) {
                mViewPager.setCurrentItem(next);
            }
            if (next + 1 < mSource.size()) {
                postDelayed(this, SCROLL_PERIOD);
            }
        }
    };

    public SimpleGuideBanner(Context context) {
        this(context, null);
    }

    /**
     * The pager, bar and button are added in that order, so later views draw on top. The bar gets
     * a generated id before the button is placed ABOVE it by that id.
     */
    public SimpleGuideBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        mViewPager.setId(View.generateViewId());
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mIndicatorBar = new LinearLayout(context);
        mIndicatorBar.setId(View.generateViewId());
        mIndicatorBar.setGravity(Gravity.CENTER);
        LayoutParams barParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        barParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(mIndicatorBar, barParams);

        mJump = new TextView(context);
        mJump.setText(R.string.guide_jump);
        mJump.setTextColor(0xffffffff);
        mJump.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mJump.setGravity(Gravity.CENTER);
        GradientDrawable jumpBg = new GradientDrawable();
        jumpBg.setCornerRadius(dp(20));
        jumpBg.setStroke((int) dp(1), 0xffffffff);
        mJump.setBackground(jumpBg);
        mJump.setPadding((int) dp(24), (int) dp(8), (int) dp(24), (int) dp(8));
        mJump.setVisibility(GONE);
        mJump.setOnClickListener(v -> {
            if (mJumpListener != null) {
                mJumpListener.onJumpClick();
            }
        });
        LayoutParams jumpParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        jumpParams.addRule(CENTER_HORIZONTAL);
        jumpParams.addRule(ABOVE, mIndicatorBar.getId());
        jumpParams.bottomMargin = (int) dp(24);
        addView(mJump, jumpParams);

        // A page picked by swiping and a page picked by the scroll task both reach onSelect
        // through this listener.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onSelect(position);
            }
        });
    }

    public SimpleGuideBanner setIndicatorWidth(float width) {
        mIndicatorWidth = width;
        return this;
    }

    public SimpleGuideBanner setIndicatorHeight(float height) {
        mIndicatorHeight = height;
        return this;
    }

    public SimpleGuideBanner setIndicatorGap(float gap) {
        mIndicatorGap = gap;
        return this;
    }

    public SimpleGuideBanner setIndicatorCornerRadius(float radius) {
        mIndicatorCornerRadius = radius;
        return this;
    }

    /** The animation the selected indicator plays (an Animator with a no-argument constructor). */
    public SimpleGuideBanner setSelectAnimClass(Class<? extends Animator> animClass) {
        mSelectAnimClass = animClass;
        return this;
    }

    /**
     * Throws IllegalArgumentException when the class cannot be instantiated through a no-argument
     * constructor.
     */
    public SimpleGuideBanner setTransformerClass(Class<? extends ViewPager.PageTransformer> transformerClass) {
        try {
            mViewPager.setPageTransformer(true, transformerClass.newInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(transformerClass.getName(), e);
        }
        return this;
    }

    /**
     * All four arguments are in dp.
     */
    public SimpleGuideBanner barPadding(float left, float top, float right, float bottom) {
        mIndicatorBar.setPadding((int) dp(left), (int) dp(top), (int) dp(right), (int) dp(bottom));
        return this;
    }

    /**
     * A null list gives no pages. The items are copied into mSource, so later changes to the
     * caller's list do not show. The first dot gets no left margin, so gaps fall only between
     * dots. onSelect runs here so the dots and button match the current page at once.
     */
    public SimpleGuideBanner setSource(List<?> source) {
        mSource.clear();
        if (source != null) {
            mSource.addAll(source);
        }
        mViewPager.setAdapter(new GuideAdapter());
        mIndicatorBar.removeAllViews();
        mIndicators.clear();
        for (int i = 0; i < mSource.size(); i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) dp(mIndicatorWidth), (int) dp(mIndicatorHeight));
            lp.leftMargin = i == 0 ? 0 : (int) dp(mIndicatorGap);
            mIndicatorBar.addView(dot, lp);
            mIndicators.add(dot);
        }
        onSelect(mViewPager.getCurrentItem());
        return this;
    }

    /** Turns the pages by themselves until the last one. */
    public SimpleGuideBanner startScroll() {
        // Removing the task first keeps repeated calls from queuing it twice. Nothing is posted
        // when the last page is already showing or there are no items.
        removeCallbacks(mScrollTask);
        if (mViewPager.getCurrentItem() + 1 < mSource.size()) {
            postDelayed(mScrollTask, SCROLL_PERIOD);
        }
        return this;
    }

    public void setOnJumpClickListener(OnJumpClickListener listener) {
        mJumpListener = listener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the pending page turn so the task does not run on a detached view.
        removeCallbacks(mScrollTask);
    }

    /**
     * Each dot gets a fresh GradientDrawable, opaque white when selected and half-transparent
     * white otherwise. The animation runs only for a position that has a dot.
     */
    private void onSelect(int position) {
        for (int i = 0; i < mIndicators.size(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setCornerRadius(dp(mIndicatorCornerRadius));
            dot.setColor(i == position ? 0xffffffff : 0x88ffffff);
            mIndicators.get(i).setBackground(dot);
        }
        if (mSelectAnimClass != null && position < mIndicators.size()) {
            try {
                Animator anim = mSelectAnimClass.newInstance();
                anim.setTarget(mIndicators.get(position));
                anim.start();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(mSelectAnimClass.getName(), e);
            }
        }
        // With an empty source, size - 1 is -1, which no page matches, so the button stays hidden.
        mJump.setVisibility(position == mSource.size() - 1 ? VISIBLE : GONE);
    }

    /**
     * Uses the display density; callers truncate the result with an int cast, so at density 2.75 a
     * 6 dp dot becomes 16 px (16.5 truncated).
     */
    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Makes a new ImageView for each page on demand and removes it on destroy. The view itself is
     * the page key, which isViewFromObject matches by identity.
     */
    private class GuideAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mSource.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView page = new ImageView(container.getContext());
            page.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Object item = mSource.get(position);
            if (item instanceof Integer) {
                page.setImageResource((Integer) item);
            } else {
                Glide.with(page).load(item).into(page);
            }
            container.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
