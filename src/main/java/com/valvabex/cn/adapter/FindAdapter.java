/*
 * Shows the discover entries as a list of common list rows, each with a left icon and a title.
 * Each row view gets the adapter itself as its click listener when it is created. Binding stores
 * the row's position in the view's tag, and onClick reads that tag back to report the position to
 * the registered item click listener.
 */
package com.valvabex.cn.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.tg.component.base.BaseFragment;
import com.tg.component.recycler.adpter.BaseRecyclerAdapter;
import com.tg.component.recycler.holder.BaseRecyclerHolder;
import com.tg.component.views.CommonListItemView;
import com.valvabex.cn.R;
import com.valvabex.cn.bean.FindBean;

/**
 * <p class="detail">
 * 描述[发现适配器]：
 * </p>
 */
public class FindAdapter extends BaseRecyclerAdapter<FindBean, FindAdapter.FindHolder> implements View.OnClickListener {

    public FindAdapter(Context context) {
        super(context);
    }

    @Override
    protected FindHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        View view = getInflater().inflate(R.layout.item_find, parent, false);
        // One shared listener is set once per created view instead of once per bind, so recycled
        // views keep it.
        view.setOnClickListener(this);
        return new FindHolder(view);
    }

    @Override
    protected void onBindBaseViewHolder(FindHolder holder, int position) {
        holder.bindData(getItem(position));
        // The tag is rewritten on every bind, so a recycled view always reports its current
        // position when clicked.
        holder.itemView.setTag(position);
    }

    @Override
    public void onClick(View view) {
        // With no listener registered, taps are ignored.
        if (mItemClickListener != null) {
            mItemClickListener.onItemClick(this, view, (int) view.getTag());
        }
    }

    /*ViewHolder*/
    public class FindHolder extends BaseRecyclerHolder<FindBean> {

        private final CommonListItemView mFindItem;

        public FindHolder(View itemView) {
            super(itemView);
            mFindItem = findViewById(R.id.find_item);
        }

        /**
         * The adapter binds only through the one-argument overload below, so this fragment-aware
         * form is not reached from this class.
         */
        @Override
        public void bindData(BaseFragment fragment, FindBean data) {
        }

        @Override
        public void bindData(FindBean data) {
            // The logo field is passed as a drawable resource, not as an image URL.
            mFindItem.setLeftIconResource(data.logo);
            mFindItem.setText(data.name);
        }
    }
}
