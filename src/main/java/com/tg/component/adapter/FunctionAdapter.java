/*
 * Binds a list of FunctionBean to item views and passes taps on to one OnItemClick listener, which
 * may be set or replaced at any time.
 */
package com.tg.component.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tg.component.R;
import com.tg.component.bean.FunctionBean;

import java.util.List;

/**
 * The chat keyboard's function panel: an icon and a label per entry.
 */
public class FunctionAdapter extends RecyclerView.Adapter<FunctionAdapter.ViewHolder> {

    private final LayoutInflater mInflater;
    /**
     * Held by reference, not copied, so changes to the caller's list appear at the next bind.
     */
    private List<FunctionBean> mList;
    private OnItemClick mOnItemClick;

    public FunctionAdapter(Context context, List<FunctionBean> list) {
        mInflater = LayoutInflater.from(context);
        mList = list;
    }

    /**
     * Only swaps the reference; the caller must notify the adapter before the shown items change.
     */
    public void setList(List<FunctionBean> list) {
        mList = list;
    }

    public void setOnItemClick(OnItemClick onItemClick) {
        mOnItemClick = onItemClick;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.item_function, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        FunctionBean bean = mList.get(position);
        holder.icon.setImageResource(bean.getIcon());
        holder.name.setText(bean.getName());
        // The lambda captures this position's bean and reads mOnItemClick only when tapped, so a
        // listener set after binding still receives the click.
        holder.itemView.setOnClickListener(v -> {
            if (mOnItemClick != null) {
                mOnItemClick.onItemClick(bean);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no items instead of failing.
        return mList == null ? 0 : mList.size();
    }

    /**
     * Looks up the icon and label views once per inflated row, so binding does not search for them
     * again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_function_icon);
            name = itemView.findViewById(R.id.tv_function_name);
        }
    }

    public interface OnItemClick {
        void onItemClick(FunctionBean functionBean);
    }
}
