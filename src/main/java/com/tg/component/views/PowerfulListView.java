/*
 * A ListView that, below any ScrollView ancestor, measures with a very large AT_MOST height so it
 * can grow to fit all its rows instead of scrolling inside itself. SimpleOnScrollListener
 * estimates the list's vertical scroll offset by recording the height and top of each item while
 * it is the first visible one, and passes that offset to onScrolling on every scroll callback.
 */
package com.tg.component.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ScrollView;

public class PowerfulListView extends ListView {


    public PowerfulListView(Context context) {
        this(context,null);
    }

    public PowerfulListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Walks the whole parent chain, not just the direct parent.
     */
    private boolean hasScrollParent(ViewParent parent) {
        while (null != parent) {
            if (parent instanceof ScrollView)
                return true;
            parent = parent.getParent();
        }
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (hasScrollParent(getParent())){
            // Shifting by 2 keeps the size within the bits MeasureSpec leaves for size, since its
            // top two bits hold the mode.
            int heightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE>>2, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, heightSpec);
        }else
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private static class ItemRecord{
        int height = 0 ;
        int top = 0;
    }

    public static abstract class SimpleOnScrollListener implements AbsListView.OnScrollListener {
        /**
         * Keyed by adapter position; holds the latest height and top recorded for that item while
         * it was first visible.
         */
        private final SparseArray recordSp = new SparseArray(0);
        private int mCurrentFirstVisibleItem;
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        public abstract void onScrolling(int scrollState, int scrollY);

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            mCurrentFirstVisibleItem = firstVisibleItem;
            View firstView = view.getChildAt(0);
            if (null != firstView) {
                ItemRecord itemRecord = (ItemRecord) recordSp.get(firstVisibleItem);
                if (null == itemRecord) {
                    itemRecord = new ItemRecord();
                }
                itemRecord.height = firstView.getHeight();
                itemRecord.top = firstView.getTop();
                // append replaces the value when the key already exists.
                recordSp.append(firstVisibleItem, itemRecord);
                int scrollY = getListViewScrollY();
                // scrollState is always passed as 0 here.
                onScrolling(0, scrollY);
            }
        }

        /**
         * Sums the recorded heights above the first visible item and subtracts its top, e.g. items
         * 0 and 1 at 100 px each with item 2 at top -30 give 230. Positions never recorded add
         * nothing, so fast flings that skip items make the result too small.
         */
        private int getListViewScrollY() {
            int height = 0;
            for (int i = 0; i < mCurrentFirstVisibleItem; i++) {
                ItemRecord itemRecord = (ItemRecord) recordSp.get(i);
                if (null != itemRecord) {
                    height += itemRecord.height;
                }
            }
            ItemRecord item = (ItemRecord) recordSp
                    .get(mCurrentFirstVisibleItem);
            if (null == item) {
                item = new ItemRecord();
            }
            return height - item.top;
        }

    }
}
