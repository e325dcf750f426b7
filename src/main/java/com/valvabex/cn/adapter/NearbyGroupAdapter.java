/*
 * Shows nearby chat groups in the common nearby list row, with avatar, group name, intro and
 * distance. It works like the nearby friend adapter: each created view gets this adapter as its
 * click listener, binding stores the row's position as the view's tag, and onClick reports that
 * position to the item click listener.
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
import com.valvabex.cn.bean.NearbyGroupBean;

public class NearbyGroupAdapter extends BaseRecyclerAdapter<NearbyGroupBean, NearbyGroupAdapter.NearbyHolder> implements View.OnClickListener {

    public NearbyGroupAdapter(Context context) {
        super(context);
    }

    @Override
    protected NearbyHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        // This layout is the same one the nearby friend list uses.
        View view = getInflater().inflate(R.layout.item_nearby_group, parent, false);
        view.setOnClickListener(this);
        return new NearbyHolder(view);
    }

    @Override
    protected void onBindBaseViewHolder(NearbyHolder holder, int position) {
        holder.bindData(getItem(position));
        // The position is stored on every bind so a recycled view reports its current row when
        // tapped.
        holder.itemView.setTag(position);
    }

    @Override
    public void onClick(View view) {
        if (mItemClickListener != null) {
            // A view that was never bound would have no Integer tag, so the cast depends on
            // binding coming before any click.
            mItemClickListener.onItemClick(this, view, (int) view.getTag());
        }
    }

    /*ViewHolder*/
    public class NearbyHolder extends BaseRecyclerHolder<NearbyGroupBean> {
        private final CommonListItemView itemNearbyGroup;

        public NearbyHolder(View itemView) {
            super(itemView);
            itemNearbyGroup = itemView.findViewById(R.id.item_nearby_group);
        }

        @Override
        public void bindData(BaseFragment fragment, NearbyGroupBean data) {
        }

        @Override
        public void bindData(NearbyGroupBean data) {
            itemNearbyGroup.setLeftIconResource(data.avatar);
            itemNearbyGroup.setText(data.name);
            itemNearbyGroup.setDetailText(data.intro);
            itemNearbyGroup.setRightText(data.distance);
        }
    }
}
