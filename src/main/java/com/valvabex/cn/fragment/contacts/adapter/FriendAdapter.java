/*
 * Feeds FriendListBean groups into a pinned-header expandable list. Each group gets a fixed-height
 * header showing its name, and each child gets a friend row with avatar and nickname. A new
 * FriendHolder is built on every child bind to fill the row and take its clicks. Tapping the
 * avatar opens the member info screen, and tapping elsewhere on the row posts a FriendChatEvent on
 * the event bus.
 */
package com.valvabex.cn.fragment.contacts.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tg.baselib.event.EventBus;
import com.tg.component.base.BaseFragment;
import com.tg.component.ptr.pulltorefresh.adapter.SectionExpandableListAdapter;
import com.tg.component.recycler.holder.BaseRecyclerHolder;
import com.tg.component.views.CommonListItemView;
import com.tg.component.views.PinnedHeaderExpandableListView;
import com.valvabex.cn.R;
import com.valvabex.cn.bean.AccountBean;
import com.valvabex.cn.bean.FriendListBean;
import com.valvabex.cn.event.FriendChatEvent;
import com.valvabex.cn.fragment.MemberInfoFragment;

public class FriendAdapter extends SectionExpandableListAdapter<FriendListBean> {

    public FriendAdapter(PinnedHeaderExpandableListView listView, Context context) {
        super(listView, context);
    }

    @Override
    protected View newHeader() {
        // Inflated without a parent, so width and height are set explicitly: full width and the
        // length_30dp dimension converted to pixels.
        View header = mInflater.inflate(R.layout.section_group_header, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                mInflater.getContext().getResources().getDimensionPixelSize(R.dimen.length_30dp));
        header.setLayoutParams(layoutParams);
        return header;
    }

    @Override
    protected void bindHeader(View convertView, int groupPosition) {
        // Assumes the header layout's root is a TextView, and the cast fails for any other root;
        // the header text is the name of the group at groupPosition.
        TextView textView = (TextView) convertView;
        textView.setText(mDatas.get(groupPosition).getName());
    }

    @Override
    protected View newView(ViewGroup parent) {
        return mInflater.inflate(R.layout.item_my_friend, null);
    }

    @Override
    protected void bindView(View view, int groupPosition, int childPosition, boolean isLastChild) {
        // A fresh holder is made on every bind, and it re-registers click listeners on the row, so
        // on a recycled view the most recent bind's account handles the clicks.
        FriendHolder phoneBookHolder = new FriendHolder(view);
        phoneBookHolder.bindData(getChild(groupPosition, childPosition));
    }

    public class FriendHolder extends BaseRecyclerHolder<FriendListBean> implements View.OnClickListener {
        private final CommonListItemView mItemFriend;
        /**
         * Account of the currently bound child, read later by onClick.
         */
        private AccountBean mAccountBean;

        public FriendHolder(View itemView) {
            super(itemView);
            mItemFriend = itemView.findViewById(R.id.item_friend);
            itemView.setOnClickListener(this);
        }

        @Override
        public void bindData(BaseFragment fragment, FriendListBean friendListBean) {

        }

        @Override
        public void bindData(FriendListBean friendListBean) {
            mAccountBean = friendListBean.account;
            // The account's avatar is passed directly as the left icon resource.
            mItemFriend.setLeftIconResource(mAccountBean.avatar);
            mItemFriend.setText(mAccountBean.nickname);
            // The avatar image gets its own listener, so its clicks reach onClick with the
            // avatar's id instead of the row's.
            mItemFriend.getLeftImageView().setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Avatar clicks open member info with the bound account's id and nickname.
                case R.id.view_left_icon:
                    MemberInfoFragment.launch(getContext(), mAccountBean.id, mAccountBean.nickname);
                    break;
                default:
                    // Any other click, which here means the row itself, posts a FriendChatEvent
                    // carrying the bound account for subscribers to handle.
                    EventBus.getDefault().post(new FriendChatEvent(mAccountBean));
                    break;
            }

        }
    }
}
