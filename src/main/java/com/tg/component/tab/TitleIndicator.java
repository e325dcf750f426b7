/*
 * Draws a horizontal strip of tab views, one child per TabInfo, and keeps it in step with a
 * ViewPager. init builds the children through the abstract createTabView and gives child i the
 * view id i + BSSEEID, so a click can recover its position from the id. A click, or focus on a
 * child, goes through setCurrentTab, which updates the selected state and text size and then moves
 * the pager. The pager's scroll callbacks feed mCurrentScroll back to this view. Without a pager,
 * a ValueAnimator drives mCurrentScroll instead. Clicks that change the tab are passed to an
 * OnClickTabListener.
 */
package com.tg.component.tab;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.tg.baselib.utils.LibConfigs;
import com.tg.component.R;

import java.util.List;

/**
 * Tab Indicator
 */
public abstract class TitleIndicator extends LinearLayout implements View.OnClickListener, View.OnFocusChangeListener {
    protected static final String TAG = "TitleFlowIndicator";
    private final boolean DEBUG = LibConfigs.isDebugLog();
    protected static final float FOOTER_LINE_HEIGHT = 4.0f;
    protected static final float FOOTER_TRIANGLE_HEIGHT = 10.0f;
    protected static final int FOOTER_COLOR = 0xFFFFC445;// High-light color
    protected static final int BSSEEID = 0x00FFFF00;// for tab id

    protected ViewPager mViewPager;
    protected int mCurrentScroll = 0;
    protected int mSelectedTab = -1;
    protected int mTotal = 0;

    private boolean mChangeOnClick = true;
    private int mCurrID = 0;
    /**
     * When set, a scroll offset at page position 1 is halved, as in the page listener in init.
     */
    private boolean isHalf;
    protected List<TabInfo> mTabs;
    private OnClickTabListener mTabClickListener;
    private ValueAnimator mOffsetAnimator;
    private boolean mSmoothScroll = true;

    protected int mFooterColor;
    protected ColorStateList mTextColor;
    protected float mTextSizeNormal, mTextSizeSelected, mFooterLineHeight, mFooterTriangleHeight;

    public TitleIndicator(Context context) {
        super(context);
    }

    /**
     * Only this constructor registers the focus listener and reads the styled attributes. The
     * one-argument constructor leaves the colors, sizes and focus handling at their defaults.
     */
    public TitleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        // make sure click and focus can be handled when add children.
        setFocusable(true);
        setOnFocusChangeListener(this);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AppTitleIndicator);
        mFooterColor = a.getColor(R.styleable.AppTitleIndicator_footerColor, FOOTER_COLOR);
        mTextColor = a.getColorStateList(R.styleable.AppTitleIndicator_textColor);
        mTextSizeNormal = a.getDimension(R.styleable.AppTitleIndicator_textSizeNormal, 0);
        // Falls back to the field's own value, which is 0 at this point, so an unset selected size
        // gives 0 px text.
        mTextSizeSelected = a.getDimension(R.styleable.AppTitleIndicator_textSizeSelected, mTextSizeSelected);
        mFooterLineHeight = a.getDimension(R.styleable.AppTitleIndicator_footerLineHeight, FOOTER_LINE_HEIGHT);
        mFooterTriangleHeight = a.getDimension(R.styleable.AppTitleIndicator_footerTriangleHeight, FOOTER_TRIANGLE_HEIGHT);
        a.recycle();
    }

    private String getTitle(int pos) {
        // Placeholder text used when the list has no entry at pos; the getters below fall back the
        // same way, to 0 for the icon and false for tips.
        String s = "title " + pos;
        if (mTabs != null && mTabs.size() > pos) {
            s = mTabs.get(pos).getName();
        }
        return s;
    }

    private String getNum(int pos) {
        String s = "num " + pos;
        if (mTabs != null && mTabs.size() > pos) {
            s = mTabs.get(pos).getNum();
        }
        return s;
    }

    private int getIcon(int pos) {
        int i = 0;
        if (mTabs != null && mTabs.size() > pos) {
            i = mTabs.get(pos).getIcon();
        }
        return i;
    }

    private boolean hasTips(int pos) {
        boolean b = false;
        if (mTabs != null && mTabs.size() > pos) {
            b = mTabs.get(pos).getHasTips();
        }
        return b;
    }

    private void onScrolled(int h) {
        mCurrentScroll = h;
        invalidate();
    }
    
    public boolean isHalf() {
        return isHalf;
    }

    public void setHalf(boolean b) {
        isHalf = b;
    }

    public void setOnClickTabListener(OnClickTabListener listener) {
        mTabClickListener = listener;
    }

    public void init(int startPos, List<TabInfo> tabs, final ViewPager viewPager) {
        // Can be called again to rebuild the strip. Clearing the children and resetting the id
        // counter keeps child i's id equal to i + BSSEEID.
        this.removeAllViews();
        mCurrID = 0;

        mViewPager = viewPager;
        mTabs = tabs;
        mTotal = tabs.size();

        for (int i = 0; i < mTotal; ++i) {
             add(i, getTitle(i), getNum(i), getIcon(i), hasTips(i));
        }

        setCurrentTab(startPos, false);
        invalidate();

        if (mViewPager != null) {
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // Offset is (pager width + page margin) * position + pixel offset. Example:
                    // width 1080, margin 0, position 1, 540 px into the swipe gives 1620, or 810
                    // when isHalf is set.
                    if (isHalf && position==1) {
                        onScrolled(((viewPager.getWidth() + viewPager.getPageMargin()) * position + positionOffsetPixels) / 2);
                    } else {
                        onScrolled((viewPager.getWidth() + viewPager.getPageMargin()) * position + positionOffsetPixels);
                    }
                }

                @Override
                public void onPageSelected(int position) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }
    }

    public void updateChildTips(int pos, boolean bool) {
        View it = getChildAt(pos);
        // Each tab view made by createTabView must contain a view with id tab_title_tips, and pos
        // must be an existing child.
        View tip = it.findViewById(R.id.tab_title_tips);
        if (bool) {
            tip.setVisibility(View.VISIBLE);
        } else {
            tip.setVisibility(View.GONE);
        }
    }

    public void setChildBackground(int pos, int resId) {
        View it = getChildAt(pos);
        it.setBackgroundResource(resId);
        LayoutParams layoutParams = (LayoutParams) it.getLayoutParams();    
        // MATCH_PARENT, so the tab fills the indicator's height with no margins.
        layoutParams.height=LayoutParams.MATCH_PARENT;
        layoutParams.rightMargin=0;
        layoutParams.bottomMargin=0;
        layoutParams.topMargin=0;
        layoutParams.leftMargin=0;
        it.setLayoutParams(layoutParams);
    }

    public boolean isShowChildTip(int pos) {
        View it = getChildAt(pos);
        View tip = it.findViewById(R.id.tab_title_tips);
        return tip.getVisibility() == View.VISIBLE;
    }

    protected void add(int index, String title, String num, int icon, boolean hasTips) {
        View tabIndicator = createTabView(index, TitleIndicator.this, title, num, icon, hasTips);

        // The id encodes the child's position; onClick subtracts BSSEEID to get it back. For
        // example, the third child gets 2 + BSSEEID and maps back to 2.
        tabIndicator.setId(mCurrID++ + BSSEEID);
        tabIndicator.setOnClickListener(this);
        addView(tabIndicator);
    }

    public void setDisplayedPage(int page) {
        // Sets the index without changing any child's selected state or the pager, so a later
        // setCurrentTab with this index returns false and does nothing.
        mSelectedTab = page;
    }

    public boolean getChangeOnClick() {
        return mChangeOnClick;
    }

    public void setChangeOnClick(boolean disable) {
        mChangeOnClick = disable;
    }
    
    /**
     * Hook for subclasses: returning false makes a click ignored, with no selection change and no
     * listener call.
     */
    protected boolean shouldNavigateToTab(int position) {
        return true;
    }

    @Override
    public void onClick(View view) {
        int position = view.getId() - BSSEEID;
        if (!shouldNavigateToTab(position)) {
            return;
        }
        // The listener is told only when the selection actually changed; clicking the already
        // selected tab returns false here.
        if (setCurrentTab(position, true)) {
            if (mTabClickListener != null) {
                mTabClickListener.onClickTab(position);
            }
        }
    }

    /**
     * Return the number of tabs.
     * 
     * @return the number of tabs
     */
    public int getTabCount() {
        return getChildCount();
    }


    protected abstract View createTabView(int index, ViewGroup parent, String title, String num, int icon, boolean hasTips);

    public synchronized boolean setCurrentTab(final int index, boolean anim) {
        // Returns false for an index outside 0..child count-1 or for the tab already selected. It
        // returns true only after the views have been updated.
        if (index < 0 || index >= getTabCount()) {
            return false;
        }

        if (mSelectedTab == index) {
            return false;
        }
        View oldTab = this.getChildAt(mSelectedTab);
        if (oldTab != null) {
            oldTab.setSelected(false);
            setTabTextSize(oldTab, false);
        }

        // Taken before mSelectedTab changes, so it is the old tab's offset. While nothing is
        // selected yet (-1), this is minus the strip width.
        final int prevOffset = mSelectedTab * getWidth();
        mSelectedTab = index;
        View newTab = this.getChildAt(mSelectedTab);
        newTab.setSelected(true);
        setTabTextSize(newTab, true);

        if (mViewPager != null) {
            // With a pager, the pager's scroll callbacks in init update mCurrentScroll. Without
            // one, the animator below moves it over 200 ms from the old tab's offset to the new
            // one.
            mViewPager.setCurrentItem(mSelectedTab, mSmoothScroll);
        } else {
            if (anim) {
                if (mOffsetAnimator != null) {
                    // Cancelling a running animation stops it from fighting the new one over
                    // mCurrentScroll.
                    mOffsetAnimator.cancel();
                }
                mOffsetAnimator = ValueAnimator.ofInt(prevOffset, mSelectedTab * getWidth());
                mOffsetAnimator.addUpdateListener(animation -> onScrolled((Integer) animation.getAnimatedValue()));
                mOffsetAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator arg0) {
                    }

                    @Override
                    public void onAnimationEnd(Animator arg0) {
                        mOffsetAnimator = null;
                    }

                    @Override
                    public void onAnimationCancel(Animator arg0) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator arg0) {
                    }
                });
                mOffsetAnimator.setDuration(200);
                mOffsetAnimator.start();
            }
        }
        invalidate();
        return true;
    }

    public void setSmoothScroll(boolean b) {
        mSmoothScroll = b;
    }

    private void setTabTextSize(View tab, boolean sel) {
        TextView tv = (TextView) tab.findViewById(R.id.tab_title);
        // Uses pixel units because both sizes were read as dimensions. Each tab view needs a
        // TextView with id tab_title.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, sel ? mTextSizeSelected : mTextSizeNormal);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // when focus is set at the mainviewcontainer, pass it to the selected tab.
        if (view == this && hasFocus && getTabCount() > 0) {
            // Focus landing on the strip itself is handed to the selected tab's child view.
            getChildAt(mSelectedTab).requestFocus();
            return;
        }
        if (hasFocus) {
            int i = 0;
            int numTabs = getTabCount();
            while (i < numTabs) {
                if (getChildAt(i) == view) {
                    // A child that gains focus becomes the selected tab without animation, which
                    // also moves the pager.
                    setCurrentTab(i, false);
                    break;
                }
                i++;
            }
        }
    }

    // recompute the scroll offset of the selected tab on layout
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Only fills in an offset if no scroll has been recorded and the selection is not the
        // first tab. Example: width 1080, page margin 20, selected tab 2 gives 2200.
        if (mCurrentScroll == 0 && mSelectedTab != 0)
            mCurrentScroll = (getWidth() + (mViewPager != null ? mViewPager.getPageMargin() : 0)) * mSelectedTab;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the animation so it does not keep updating a detached view.
        if (mOffsetAnimator != null) {
            mOffsetAnimator.cancel();
            mOffsetAnimator = null;
        }
    }

    public interface OnClickTabListener {
        public void onClickTab(int pos);
    }
}
