/*
 * Recycler adapter for account search results. Each row reuses the friend item layout, with its
 * add button made visible. The adapter is the one click listener for every row's add button:
 * binding stores the row position in the button's tag, and onClick reads it back to report the
 * item through mItemClickListener.
 */
package com.valvabex.cn.fragment.contacts.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.tg.component.base.BaseFragment;
import com.tg.component.recycler.adpter.BaseRecyclerAdapter;
import com.tg.component.recycler.holder.BaseRecyclerHolder;
import com.tg.component.views.CommonListItemView;
import com.valvabex.cn.R;
import com.valvabex.cn.bean.AccountBean;

public class SearchFriendAdapter extends BaseRecyclerAdapter<AccountBean, SearchFriendAdapter.FriendHolder> implements View.OnClickListener {

    public SearchFriendAdapter(Context context) {
        super(context);
    }

    @Override
    protected FriendHolder onCreateBaseViewHolder(ViewGroup viewGroup, int i) {
        View view = getInflater().inflate(R.layout.item_my_friend, viewGroup, false);
        // The listener is attached once when the view is created, while the position tag is
        // refreshed on every bind, so a recycled row reports its current position.
        view.findViewById(R.id.add_friend).setOnClickListener(this);
        return new FriendHolder(view);
    }

    @Override
    protected void onBindBaseViewHolder(FriendHolder friendHolder, int i) {
        friendHolder.bindData(getItem(i));
        // The button's tag carries the item position for the click callback
        friendHolder.itemView.findViewById(R.id.add_friend).setTag(i);
    }

    @Override
    public void onClick(View v) {
        if (mItemClickListener != null) {
            // The tag holds an Integer, unboxed by the cast. If no item listener is set, the click
            // is ignored.
            mItemClickListener.onItemClick(this, v, (int) v.getTag());
        }
    }

    public class FriendHolder extends BaseRecyclerHolder<AccountBean> {
        private final CommonListItemView mItemFriend;
        private final QMUIRoundButton mAddFriend;

        public FriendHolder(View itemView) {
            super(itemView);
            mItemFriend = itemView.findViewById(R.id.item_friend);
            mAddFriend = itemView.findViewById(R.id.add_friend);
            // The add button is forced visible here, while FriendAdapter, which inflates the same
            // layout, does not touch it.
            mAddFriend.setVisibility(View.VISIBLE);
        }

        @Override
        public void bindData(AccountBean accountBean) {
            // Only the avatar and nickname are bound, and click handling for the button stays in
            // the adapter.
            mItemFriend.setLeftIconResource(accountBean.avatar);
            mItemFriend.setText(accountBean.nickname);
        }

        @Override
        public void bindData(BaseFragment fragment, AccountBean accountBean) {

        }
    }
}
