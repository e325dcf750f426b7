/*
 * Connects the shared pull-to-refresh list base to a plain ListView. It inflates the list from a
 * layout, gives it the standard android.R.id.list id and puts it in a load-more list container.
 * The base's adapter is set on the view as a ListAdapter, and getListAdapter casts that same
 * object to BaseAdapter.
 */
package com.tg.component.ptr.pulltorefresh;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.tg.component.R;
import com.tg.component.loadmore.LoadMoreContainerBase;
import com.tg.component.loadmore.LoadMoreListViewContainer;
import com.tg.component.ptr.fragments.PullToRefreshAdapter;

public abstract class PullToRefreshListFragment<T> extends
        PullToRefreshBaseListFragment<ListView, T> {

    @Override
    protected ListView onCreatePullToRefreshView(LayoutInflater inflater, Bundle savedInstanceState) {
        // The view is inflated without a parent, and the id is set so lookups by android.R.id.list
        // find it.
        ListView lv = (ListView) inflater.inflate(R.layout.common_listview, null);
        lv.setId(android.R.id.list);
        return lv;
    }

    @Override
    protected LoadMoreContainerBase onCreateLoadMoreContainer(LayoutInflater inflater, Bundle savedInstanceState) {
        return new LoadMoreListViewContainer(getActivity());
    }

    @Override
    protected void setListAdapter(ListView listView,
                                  PullToRefreshAdapter adapter) {
        listView.setAdapter((ListAdapter) adapter);
    }

    public BaseAdapter getListAdapter() {
        // This throws ClassCastException if the base's adapter is not a BaseAdapter.
        return (BaseAdapter) mAdapter;
    }
}
