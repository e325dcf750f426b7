/*
 * Finds its list as child 0 and keeps it in mListView, which the footer methods then use.
 * retrieveAbsListView must therefore have run before a footer is added or removed.
 */
package com.tg.component.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Load-more container around a ListView (its first child); the footer goes into the list.
 */
public class LoadMoreListViewContainer extends LoadMoreContainerBase {

    private ListView mListView;

    public LoadMoreListViewContainer(Context context) {
        super(context);
    }

    public LoadMoreListViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void addFooterView(View view) {
        mListView.addFooterView(view);
    }

    @Override
    protected void removeFooterView(View view) {
        mListView.removeFooterView(view);
    }

    @Override
    protected AbsListView retrieveAbsListView() {
        // Child 0 must be a ListView, or this cast fails.
        mListView = (ListView) getChildAt(0);
        return mListView;
    }
}
