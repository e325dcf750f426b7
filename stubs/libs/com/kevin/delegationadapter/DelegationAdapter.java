// Stand-in for DelegationAdapter (com.kevin:delegationadapter): a RecyclerView adapter that hands each item
// to the first added delegate whose item type it is and whose isForViewType takes it.
package com.kevin.delegationadapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"rawtypes", "unchecked"})
public class DelegationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<AdapterDelegate> delegates = new ArrayList<>();
    private final List<Object> dataItems = new ArrayList<>();

    public DelegationAdapter() {
    }

    public DelegationAdapter addDelegate(AdapterDelegate delegate) {
        delegate.viewType = delegates.size();
        delegates.add(delegate);
        return this;
    }

    public List<Object> getDataItems() {
        return dataItems;
    }

    public int getDataCount() {
        return dataItems.size();
    }

    public Object getItem(int position) {
        return dataItems.get(position);
    }

    public void addDataItem(Object item) {
        addDataItem(dataItems.size(), item);
    }

    public void addDataItem(int position, Object item) {
        dataItems.add(position, item);
        notifyItemInserted(position);
    }

    public void addDataItems(List<?> items) {
        addDataItems(dataItems.size(), items);
    }

    public void addDataItems(int position, List<?> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        dataItems.addAll(position, items);
        notifyItemRangeInserted(position, items.size());
    }

    public void removeDataItem(Object item) {
        int position = dataItems.indexOf(item);
        if (position >= 0) {
            removeDataItemAt(position);
        }
    }

    public void removeDataItemAt(int position) {
        dataItems.remove(position);
        notifyItemRemoved(position);
    }

    public void clearData() {
        dataItems.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return dataItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = dataItems.get(position);
        for (AdapterDelegate delegate : delegates) {
            if (delegate.itemClass.isInstance(item) && delegate.isForViewType(item, position)) {
                return delegate.viewType;
            }
        }
        throw new IllegalStateException("No AdapterDelegate takes the item at position " + position + ": " + item);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return delegates.get(viewType).onCreateViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        delegates.get(holder.getItemViewType()).onBindViewHolder(holder, position, dataItems.get(position));
    }
}
