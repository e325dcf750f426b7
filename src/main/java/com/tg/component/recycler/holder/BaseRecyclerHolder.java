package com.tg.component.recycler.holder;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tg.component.base.BaseFragment;

/**
 * Holder of one row, bound to its item alone or together with the fragment that shows it.
 */
public abstract class BaseRecyclerHolder<T> extends RecyclerView.ViewHolder {

    public BaseRecyclerHolder(View itemView) {
        super(itemView);
    }

    public abstract void bindData(T data);

    public abstract void bindData(BaseFragment fragment, T data);

    public Context getContext() {
        return itemView.getContext();
    }

    /**
     * Searches only this row's view. The result type is unchecked, so a wrong V throws
     * ClassCastException at the assignment.
     */
    public <V extends View> V findViewById(int id) {
        return itemView.findViewById(id);
    }
}
