/*
 * Shows nearby users in the shared nearby list row, with avatar, nickname, intro and distance.
 * Click handling works by tag: binding stores the position in the row view's tag, and onClick
 * passes it to the registered item click listener.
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
import com.valvabex.cn.bean.NearbyFriendBean;

public class NearbyFriendAdapter extends BaseRecyclerAdapter<NearbyFriendBean, NearbyFriendAdapter.NearbyHolder> implements View.OnClickListener {

    public NearbyFriendAdapter(Context context) {
        super(context);
    }

    @Override
    protected NearbyHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        // This reuses the nearby group row layout. Both holders look up the same item_nearby_group
        // view.
        View view = getInflater().inflate(R.layout.item_nearby_group, parent, false);
        // The adapter is the listener for every row, so onClick tells rows apart only by the tag
        // set during bind.
        view.setOnClickListener(this);
        return new NearbyHolder(view);
    }

    @Override
    protected void onBindBaseViewHolder(NearbyHolder holder, int position) {
        holder.bindData(getItem(position));
        // The position tag is refreshed on each bind, so a recycled view reports the row it now
        // shows, not the one it first showed.
        holder.itemView.setTag(position);
    }

    @Override
    public void onClick(View view) {
        if (mItemClickListener != null) {
            // The tag is cast straight to int, which relies on onBindBaseViewHolder having run for
            // this view before any click.
            mItemClickListener.onItemClick(this, view, (int) view.getTag());
        }
    }

    /*ViewHolder*/
    public class NearbyHolder extends BaseRecyclerHolder<NearbyFriendBean> {
        private final CommonListItemView itemNearbyGroup;

        public NearbyHolder(View itemView) {
            super(itemView);
            // The holder caches the view lookup once, so binding only sets values.
            itemNearbyGroup = itemView.findViewById(R.id.item_nearby_group);
        }

        @Override
        public void bindData(BaseFragment fragment, NearbyFriendBean data) {
        }

        @Override
        public void bindData(NearbyFriendBean data) {
            // The avatar is set as a resource id.
            itemNearbyGroup.setLeftIconResource(data.avatar);
            itemNearbyGroup.setText(data.nickname);
            itemNearbyGroup.setDetailText(data.intro);
            // The distance goes into the right-hand text as the bean provides it, with no
            // formatting here.
            itemNearbyGroup.setRightText(data.distance);
        }
    }
}
