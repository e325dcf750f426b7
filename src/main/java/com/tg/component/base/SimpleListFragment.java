/*
 * Base fragment that shows a list of T in a ListView, with a shared empty, loading and error view.
 * onCreateView makes the ListView the fragment root. onViewCreated adds the empty view next to it,
 * lets the subclass configure the list, attaches the adapter and enters the loading state.
 * Subclasses create and bind rows through getView and bindData, and hand results to setItems. The
 * error view's retry click calls onRefreshClicked again.
 */
package com.tg.component.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.tg.component.R;
import com.tg.component.ptr.fragments.BaseListAdapter;
import com.tg.component.views.CommonEmptyView;
import com.tg.component.views.WebErrorView;

import java.util.List;

public abstract class SimpleListFragment<T> extends BaseFragment implements WebErrorView.WebErrorViewClickListener {

    private ListView mListView;

    private MyAdapter mAdapter;

    private CommonEmptyView emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mListView = (ListView) inflater.inflate(R.layout.common_listview, container, false);
        return mListView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyView = new CommonEmptyView(getContext());
        emptyView.getErrorView().setErrorViewClickListener(this);
        ((ViewGroup) view.getParent()).addView(emptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mListView.setEmptyView(emptyView);
        // Runs before setAdapter, so list setup such as adding headers happens before the adapter
        // is attached.
        initListView(mListView);
        mAdapter = new MyAdapter();
        mListView.setAdapter(mAdapter);
        // Every new view starts in the loading state. A subclass that overrides onRefreshClicked
        // to load data should call super to keep this state.
        onRefreshClicked();
    }

    protected void initListView(ListView listView) {

    }

    public void setItems(List<T> items) {
        // mAdapter is created in onViewCreated, so this must not be called before the view exists.
        mAdapter.add(items);
    }

    /**
     * Called only when no recycled row view is available. It creates an unbound view, and bindData
     * fills it.
     */
    protected abstract View getView(int position, ViewGroup parent);

    protected abstract void bindData(View convertView, T data);

    /**
     * Must return a value from 0 to getViewTypeCount() - 1, so ListView recycles each row into a
     * view of the matching type.
     */
    protected int getItemViewType(int position) {
        return 0;
    }

    protected int getViewTypeCount() {
        return 1;
    }

    public CommonEmptyView getEmptyView() {
        return emptyView;
    }

    @Override
    public void onRefreshClicked() {
        getEmptyView().showLoading();
        // Passing null clears any earlier empty or error text while loading.
        getEmptyView().setEmptyText(null);
    }

    class MyAdapter extends BaseListAdapter<T> {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            T data = getItem(position);
            // ListView may pass back a recycled row. bindData then runs on every call, so it must
            // set every field and not rely on the view's previous contents.
            if (convertView == null) {
                convertView = SimpleListFragment.this.getView(position, parent);
            }
            SimpleListFragment.this.bindData(convertView, data);
            return convertView;
        }

        @Override
        public int getViewTypeCount() {
            return SimpleListFragment.this.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return SimpleListFragment.this.getItemViewType(position);
        }
    }
}
