/*
 * Binds member group beans to list rows showing avatar, name and member count, and reports row
 * taps through the base adapter's item click listener. The adapter itself is the click listener
 * for every row. Each row's position is stored in the view's tag when it is bound and read back on
 * click, so no per-row listener objects are created.
 */
package com.valvabex.cn.fragment.memberGroup.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.tg.component.base.BaseFragment;
import com.tg.component.recycler.adpter.BaseRecyclerAdapter;
import com.tg.component.recycler.holder.BaseRecyclerHolder;
import com.tg.component.views.CommonListItemView;
import com.valvabex.cn.R;
import com.valvabex.cn.fragment.memberGroup.bean.MemberGroupBean;

public class MemberGroupAdapter extends BaseRecyclerAdapter<MemberGroupBean, MemberGroupAdapter.MemberGroupHolder> implements View.OnClickListener {

    public MemberGroupAdapter(Context context) {
        super(context);
    }

    @Override
    protected MemberGroupHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        View view = getInflater().inflate(R.layout.item_member_group, parent, false);
        // One shared listener serves all rows; which row was tapped comes from the view's tag, not
        // from a holder.
        view.setOnClickListener(this);
        return new MemberGroupHolder(view);
    }

    @Override
    protected void onBindBaseViewHolder(MemberGroupHolder holder, int position) {
        holder.bindData(getItem(position));
        // The tag is rewritten on each bind, so a recycled view reports its current position
        // rather than the one it was first created for.
        holder.itemView.setTag(position);
    }

    @Override
    public void onClick(View view) {
        if (mItemClickListener != null) {
            // The cast needs an Integer tag, which onBindBaseViewHolder sets on every bound row
            // before it can be tapped.
            mItemClickListener.onItemClick(this, view,(int) view.getTag());
        }
    }

    public class MemberGroupHolder extends BaseRecyclerHolder<MemberGroupBean> {

        private final CommonListItemView mGroupItem;

        public MemberGroupHolder(View itemView) {
            super(itemView);
            mGroupItem = (CommonListItemView) itemView.findViewById(R.id.group_item);
        }

        @Override
        public void bindData(BaseFragment fragment, MemberGroupBean data) {

        }

        @Override
        public void bindData(MemberGroupBean data) {
            // The avatar is a string, passed as is to setLeftIconResource.
            mGroupItem.setLeftIconResource(data.avatar);
            mGroupItem.setText(data.name);
            // The detail line is the member count followed by a fixed suffix, so members = 12
            // shows "12" then that suffix.
            mGroupItem.setDetailText(data.members + "成员");
        }
    }
}
