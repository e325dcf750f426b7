package com.tg.component.loadmore;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import in.srain.cube.views.loadmore.LoadMoreUIHandler;

/**
 * cube-sdk's load-more container. Its children (the list, the empty view, an index bar) are
 * stacked as in a FrameLayout, each placed by its gravity.
 */
public abstract class LoadMoreContainerBase extends in.srain.cube.views.loadmore.LoadMoreContainerBase
        implements LoadMoreContainer {

    /**
     * The last state given to loadMoreFinish, replayed when a load is refused or fails. Both start
     * true.
     */
    private boolean mListEmpty = true;
    private boolean mHasMore = true;
    private final Rect mContainer = new Rect();
    private final Rect mChild = new Rect();

    public LoadMoreContainerBase(Context context) {
        super(context);
    }

    public LoadMoreContainerBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * For a container built in code: once the list is added, hooks onto it as inflation does.
     */
    public void onViewHierarchyDone() {
        onFinishInflate();
    }

    /**
     * Shows footer at the end of the list, or cube-sdk's default footer when it is null.
     */
    public void useDefaultFooter(View footer) {
        if (footer == null) {
            useDefaultHeader();
            return;
        }
        setLoadMoreView(footer);
        if (footer instanceof LoadMoreUIHandler) {
            setLoadMoreUIHandler((LoadMoreUIHandler) footer);
        }
    }

    @Override
    public void setLoadMoreHandler(in.srain.cube.views.loadmore.LoadMoreHandler handler) {
        // Plain cube-sdk handlers are passed on as they are, without the check.
        if (!(handler instanceof LoadMoreHandler)) {
            super.setLoadMoreHandler(handler);
            return;
        }
        LoadMoreHandler checked = (LoadMoreHandler) handler;
        super.setLoadMoreHandler(container -> {
            if (checked.checkCanDoLoadMore(this, retrieveAbsListView())) {
                checked.onLoadMore(this);
            } else {
                // not now: leave the loading state so a later scroll asks again
                loadMoreFinish(mListEmpty, mHasMore);
            }
        });
    }

    @Override
    public void loadMoreFinish(boolean emptyResult, boolean hasMore) {
        mListEmpty = emptyResult;
        mHasMore = hasMore;
        // Stored first, so that a refused load repeats this same state.
        super.loadMoreFinish(emptyResult, hasMore);
    }

    /**
     * A load failed: loading ends and more stays to load, so the footer offers to try again.
     */
    public void loadMoreError(int errorCode, String errorMessage) {
        loadMoreFinish(mListEmpty, true);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        // Keep the gravity of FrameLayout params; onLayout places children by it.
        LayoutParams params = super.generateLayoutParams(lp);
        if (lp instanceof FrameLayout.LayoutParams) {
            params.gravity = ((FrameLayout.LayoutParams) lp).gravity;
        }
        return params;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measured like a FrameLayout: the largest child plus its margins, then padding, within
        // the parent's limits.
        int width = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // GONE children take no space; INVISIBLE ones still do.
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            width = Math.max(width, child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
            height = Math.max(height, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
        }
        // A 300 px child with 8 px side margins and 10 px side padding measures 336 px wide when
        // the spec allows it.
        setMeasuredDimension(
                resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // Each child gets the whole padded area less its own margins, and its gravity places
            // it inside.
            mContainer.set(getPaddingLeft() + lp.leftMargin, getPaddingTop() + lp.topMargin,
                    r - l - getPaddingRight() - lp.rightMargin, b - t - getPaddingBottom() - lp.bottomMargin);
            // No gravity (-1) means top and start, as in FrameLayout.
            int gravity = lp.gravity == -1 ? Gravity.TOP | Gravity.START : lp.gravity;
            // The layout direction makes START and END follow right-to-left layouts.
            Gravity.apply(gravity, child.getMeasuredWidth(), child.getMeasuredHeight(), mContainer, mChild,
                    getLayoutDirection());
            child.layout(mChild.left, mChild.top, mChild.right, mChild.bottom);
        }
    }
}
