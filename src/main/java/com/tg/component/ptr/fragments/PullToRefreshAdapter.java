package com.tg.component.ptr.fragments;

import android.database.DataSetObserver;

/**
 * The adapter of a pull-to-refresh list: takes whole pages and reports its changes.
 */
public interface PullToRefreshAdapter<D> {

    /** Appends the items of a further page. */
    void add(PageListDto<D> page);

    /** Replaces every item by those of the page; null empties the adapter. */
    void replaceAllItems(PageListDto<D> page);

    /**
     * True when no items are held.
     */
    boolean isDataEmpty();

    /**
     * Lets the list follow changes. BaseAdapter and BaseExpandableListAdapter already supply this
     * method and unregister.
     */
    void registerDataSetObserver(DataSetObserver observer);

    void unregisterDataSetObserver(DataSetObserver observer);
}
