/*
 * Keeps one item list that a first page replaces and later pages extend; the framework's create
 * and bind calls go straight to the subclass hooks, which read items through getItem and may use
 * the shared inflater. The click listener is only stored here, for subclasses to call.
 */
package com.tg.component.recycler.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tg.component.ptr.fragments.PageListDtoStatic;
import com.tg.component.recycler.holder.BaseRecyclerHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of items filled page by page; subclasses create and bind the
 * holders and report clicks to {@link #mItemClickListener}.
 */
public abstract class BaseRecyclerAdapter<T, H extends BaseRecyclerHolder<T>> extends RecyclerView.Adapter<H> {

    private final LayoutInflater mInflater;
    private final List<T> mItems = new ArrayList<>();
    protected onItemClickListener mItemClickListener;

    public BaseRecyclerAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    protected abstract H onCreateBaseViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindBaseViewHolder(H holder, int position);

    @NonNull
    @Override
    public H onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return onCreateBaseViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull H holder, int position) {
        onBindBaseViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public LayoutInflater getInflater() {
        return mInflater;
    }

    public T getItem(int position) {
        return mItems.get(position);
    }

    public boolean isDataEmpty() {
        return mItems.isEmpty();
    }

    public void replaceAllItems(PageListDtoStatic<T> page) {
        mItems.clear();
        if (page != null && page.dataList != null) {
            mItems.addAll(page.dataList);
        }
        // A full reset notifies the whole data set, since any row may have changed or gone; a null
        // page or null list leaves the adapter empty.
        notifyDataSetChanged();
    }

    public void addItem(PageListDtoStatic<T> page) {
        // An empty or missing page changes nothing and sends no notification.
        if (page == null || page.dataList == null || page.dataList.isEmpty()) {
            return;
        }
        // The old size is the first new position, e.g. 10 items plus a page of 5 reports 5
        // inserted at 10, so existing rows keep their views.
        int start = mItems.size();
        mItems.addAll(page.dataList);
        notifyItemRangeInserted(start, page.dataList.size());
    }

    public void setOnItemClickListener(onItemClickListener listener) {
        mItemClickListener = listener;
    }

    public interface onItemClickListener {
        void onItemClick(BaseRecyclerAdapter adapter, View view, int position);
    }
}
