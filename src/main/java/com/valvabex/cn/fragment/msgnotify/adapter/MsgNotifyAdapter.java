/*
 * Expandable list adapter for the friend application screen. Each group is a letter section shown
 * as a pinned header, and each child is one application row with an approve button. A row shows
 * the applicant's avatar, nickname and reason. Its button posts an AgreeAddFriendEvent on the
 * default EventBus, carrying the bean bound to that row, and the fragment subscribed to that event
 * handles it.
 */
package com.valvabex.cn.fragment.msgnotify.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.tg.baselib.event.EventBus;
import com.tg.component.banner.ResUtils;
import com.tg.component.base.BaseFragment;
import com.tg.component.ptr.pulltorefresh.adapter.SectionExpandableListAdapter;
import com.tg.component.recycler.holder.BaseRecyclerHolder;
import com.tg.component.views.CommonListItemView;
import com.tg.component.views.PinnedHeaderExpandableListView;
import com.valvabex.cn.R;
import com.valvabex.cn.fragment.msgnotify.bean.MsgNotifyBean;
import com.valvabex.cn.fragment.msgnotify.event.AgreeAddFriendEvent;

public class MsgNotifyAdapter extends SectionExpandableListAdapter<MsgNotifyBean> {

    public MsgNotifyAdapter(PinnedHeaderExpandableListView listView, Context context) {
        super(listView, context);
    }

    @Override
    protected View newHeader() {
        // The header is inflated without a parent, so its layout params are set by hand: full
        // width and a fixed height from length_30dp.
        final View header = mInflater.inflate(R.layout.section_group_header, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                mInflater.getContext().getResources().getDimensionPixelSize(R.dimen.length_30dp));
        header.setLayoutParams(layoutParams);
        return header;
    }

    @Override
    protected void bindHeader(View header, int groupPosition) {
        // The root view of section_group_header must be a TextView for this cast to succeed.
        final TextView mTvHeader = (TextView) header;
        // The header text is the name of the section at this group index in mDatas.
        mTvHeader.setText(mDatas.get(groupPosition).getName());
    }

    @Override
    protected View newView(ViewGroup parent) {
        return mInflater.inflate(R.layout.item_my_friend, null);
    }

    @Override
    protected void bindView(View convertView, int groupPosition, int childPosition, boolean isLastChild) {
        // A new holder is built on every bind, even for a recycled view, so the button's setup and
        // its listener are applied again each time along with the row's bean.
        FriendHolder phoneBookHolder = new FriendHolder(convertView);
        phoneBookHolder.bindData(getChild(groupPosition, childPosition));
    }

    public class FriendHolder extends BaseRecyclerHolder<MsgNotifyBean> implements View.OnClickListener{

        private final CommonListItemView mItemFriend;

        private final QMUIRoundButton mAddFriend;

        private MsgNotifyBean mMsgNotify;

        public FriendHolder(View itemView) {
            super(itemView);
            mItemFriend = (CommonListItemView) itemView.findViewById(R.id.item_friend);
            mItemFriend.setStyle(CommonListItemView.STYLE_TWO_LINES);
            mAddFriend = (QMUIRoundButton) itemView.findViewById(R.id.add_friend);
            // The approve button is made visible, coloured and labelled in code rather than in the
            // layout, with this holder as its click listener.
            mAddFriend.setVisibility(View.VISIBLE);
            mAddFriend.setBackgroundColor(ResUtils.getColor(R.color.color_33C568));
            mAddFriend.setText("同意");
            mAddFriend.setOnClickListener(this);
        }

        @Override
        public void bindData(BaseFragment fragment, MsgNotifyBean data) {

        }

        @Override
        public void bindData(MsgNotifyBean data) {
            // The bean is kept so that a click sends the item this row was last bound to.
            mMsgNotify = data;
            // fromAccount must be non-null here; its avatar string is passed to
            // setLeftIconResource.
            mItemFriend.setLeftIconResource(data.fromAccount.avatar);
            mItemFriend.setText(data.fromAccount.nickname);
            mItemFriend.setDetailText(data.applyReason);
        }

        @Override
        public void onClick(View view) {
            // Only the approve button registers this listener, so the switch has a single case to
            // match.
            switch (view.getId()){
                case R.id.add_friend:
                    // The holder only posts the event. Sending the reply and reloading the list
                    // are left to the subscriber, which on this screen is MsgNotifyFragment.
                    EventBus.getDefault().post(new AgreeAddFriendEvent(mMsgNotify));
                    break;
            }
        }
    }
}
