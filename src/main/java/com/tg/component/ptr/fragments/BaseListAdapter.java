/*
 * Keeps one ordered item list that both page calls fill and that the ListView reads by position;
 * every change ends in notifyDataSetChanged so the list redraws.
 */
package com.tg.component.ptr.fragments;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A ListView adapter over a list of items; subclasses make the views.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter implements PullToRefreshAdapter<T> {

    protected final List<T> mItems = new ArrayList<>();

    public void add(List<T> items) {
        if (items != null) {
            mItems.addAll(items);
        }
        // Notifies even when items is null, so a replace with a null page still redraws the now
        // empty list.
        notifyDataSetChanged();
    }

    @Override
    public void add(PageListDto<T> page) {
        add(page == null ? null : page.dataList);
    }

    @Override
    public void replaceAllItems(PageListDto<T> page) {
        mItems.clear();
        add(page);
    }

    @Override
    public boolean isDataEmpty() {
        return mItems.isEmpty();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public T getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
