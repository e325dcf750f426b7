/*
 * Lists friend requests fetched by requestList, keeping only the rows that accept() lets through,
 * and draws each row through bindItem and the shared bindRow. NewGroupFragment extends this class,
 * overrides accept, bindItem and answer, and shares the list, selection mode and onAnswered.
 * Answering calls the server; onAnswered then marks the row and posts UpdateFriend, which this
 * fragment also subscribes to, so the list is fetched again. onAllSelected toggles selection mode,
 * taps toggle single rows, and deleteAll sends the checked ids. The host's delete control follows
 * isSelectMode through setAllDeleteVisibility.
 */
package com.app.im.ui.contacts;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.im.R;
import com.app.im.bean.NewFriendBean;
import com.app.im.bean.event.UpdateFriend;
import com.app.im.util.FriendUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.tg.baselib.event.EventBus;
import com.tg.commonlibrary.preferences.AppPreferences;
import com.tg.component.base.BaseFragment;
import com.tg.component.glide.GlideUtils;
import com.tg.component.helper.ToastUtil;
import com.tg.component.utils.HttpUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The friend-request tab of NewFriendActivity: requests sent to me (agree or refuse) and the ones
 * I sent with their state. "全选" turns on selection so the chosen requests can be deleted.
 */
public class NewFriendFragment extends BaseFragment {

    /**
     * Handed to the adapter by reference and cleared and refilled in place, so the adapter must be
     * notified after every change.
     */
    protected final List<NewFriendBean.DataDTO> list = new ArrayList<>();
    protected BaseQuickAdapter<NewFriendBean.DataDTO, BaseViewHolder> mAdapter;
    private TextView tvEmpty;
    private boolean isSelectMode;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_new_request;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        tvEmpty = findViewById(R.id.tv_empty);
        mAdapter = new BaseQuickAdapter<NewFriendBean.DataDTO, BaseViewHolder>(R.layout.item_new_request, list) {
            @Override
            protected void convert(@NonNull BaseViewHolder holder, NewFriendBean.DataDTO item) {
                bindItem(holder, item);
            }
        };
        // A tap toggles checkType only in selection mode; outside it, taps do nothing.
        mAdapter.setOnItemClickListener((adapter, v, position) -> {
            if (isSelectMode) {
                NewFriendBean.DataDTO item = list.get(position);
                item.checkType = item.checkType == 1 ? 0 : 1;
                mAdapter.notifyItemChanged(position);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(mAdapter);
        subscribeEvent(UpdateFriend.class, e -> requestList());
        requestList();
    }

    /** True for the rows this tab shows. */
    protected boolean accept(NewFriendBean.DataDTO item) {
        // Friend requests are the rows with no group_id, and NewGroupFragment takes the opposite
        // test, so each row lands in exactly one of the two tabs.
        return TextUtils.isEmpty(item.group_id);
    }

    protected void requestList() {
        FriendUtil.requestApplyList(new HttpUtil.Responses<NewFriendBean>() {
            @Override
            public void onResponse(String msg, NewFriendBean bean) {
                // Skips the update when onViewCreated has not yet set up the adapter.
                if (mAdapter == null) return;
                // The page is replaced only on success; on failure the old rows stay as they were.
                list.clear();
                if (bean != null && bean.data != null) {
                    for (NewFriendBean.DataDTO item : bean.data) {
                        if (accept(item)) list.add(item);
                    }
                }
                mAdapter.notifyDataSetChanged();
                tvEmpty.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFail(int code, String msg) {
            }
        });
    }

    protected void bindItem(BaseViewHolder holder, NewFriendBean.DataDTO item) {
        boolean sentByMe = "1".equals(item.request_state);
        String name = sentByMe ? item.getShowUserName(item.friend_user_name) : item.getShowUserName();
        String avatar = sentByMe ? item.friend_avatar : item.avatar;
        bindRow(holder, item, name, avatar, item.getContent(), !sentByMe, sentByMe ? "等待验证" : "");
    }

    protected void bindRow(BaseViewHolder holder, NewFriendBean.DataDTO item, String name, String avatar,
                           String content, boolean canAnswer, String waitText) {
        ImageView ivHead = holder.getView(R.id.iv_head);
        GlideUtils.loadHeadImage(getContext(), AppPreferences.getOssurl(getContext()) + avatar, ivHead);
        holder.setText(R.id.tv_name, name);
        holder.setText(R.id.tv_content, content);
        // is_agree "0" or empty means pending, "1" agreed and "2" refused. The agree and refuse
        // buttons show only for a pending request that can be answered; otherwise the state text
        // shows. For example, "2" reads 已拒绝, and a pending own request reads waitText.
        boolean pending = "0".equals(item.is_agree) || TextUtils.isEmpty(item.is_agree);
        holder.setGone(R.id.tv_agree, !(pending && canAnswer));
        holder.setGone(R.id.tv_refuse, !(pending && canAnswer));
        TextView tvState = holder.getView(R.id.tv_state);
        tvState.setVisibility(pending && canAnswer ? View.GONE : View.VISIBLE);
        tvState.setText("1".equals(item.is_agree) ? "已同意" : "2".equals(item.is_agree) ? "已拒绝" : waitText);
        ImageView ivCheck = holder.getView(R.id.iv_check);
        ivCheck.setVisibility(isSelectMode ? View.VISIBLE : View.GONE);
        ivCheck.setImageResource(item.checkType == 1 ? R.drawable.ic_check_t : R.drawable.ic_check_f);
        // Listeners are set on every bind because rows are recycled, so each one must capture the
        // current item.
        holder.getView(R.id.tv_agree).setOnClickListener(v -> answer(item, 1));
        holder.getView(R.id.tv_refuse).setOnClickListener(v -> answer(item, 0));
    }

    /**
     * agree is 1 to accept and 0 to refuse; a failure shows nothing and leaves the row as it was.
     */
    protected void answer(NewFriendBean.DataDTO item, int agree) {
        FriendUtil.friendRequest(item.id, item.user_id, agree, new HttpUtil.Responses<Object>() {
            @Override
            public void onResponse(String msg, Object bean) {
                onAnswered(item, agree);
            }

            @Override
            public void onFail(int code, String msg) {
            }
        });
    }

    protected void onAnswered(NewFriendBean.DataDTO item, int agree) {
        // The row is updated locally at once, with 1 becoming "1" and 0 becoming "2". The posted
        // UpdateFriend then triggers a full reload through the subscription in onViewCreated.
        item.is_agree = agree == 1 ? "1" : "2";
        mAdapter.notifyDataSetChanged();
        ToastUtil.toast(getContext(), agree == 1 ? "已同意" : "已拒绝");
        EventBus.getDefault().post(new UpdateFriend());
    }

    /** Turns selection on with every row chosen, or off again. */
    public void onAllSelected() {
        // Entering the mode checks every row and leaving it unchecks them all, so no old selection
        // survives a toggle.
        isSelectMode = !isSelectMode;
        for (NewFriendBean.DataDTO item : list) {
            item.checkType = isSelectMode ? 1 : 0;
        }
        mAdapter.notifyDataSetChanged();
        setAllDeleteVisibility();
    }

    /**
     * Collects the ids of checked rows; with none checked it only shows a toast. On success it
     * leaves selection mode, hides the delete control and reloads the list.
     */
    public void deleteAll() {
        List<String> ids = new ArrayList<>();
        for (NewFriendBean.DataDTO item : list) {
            if (item.checkType == 1) ids.add(item.id);
        }
        if (ids.isEmpty()) {
            ToastUtil.toast(getContext(), "请选择要删除的申请");
            return;
        }
        FriendUtil.deleteRequestList(ids, new HttpUtil.Responses<Object>() {
            @Override
            public void onResponse(String msg, Object bean) {
                isSelectMode = false;
                setAllDeleteVisibility();
                requestList();
            }

            @Override
            public void onFail(int code, String msg) {
            }
        });
    }

    /**
     * Only a NewFriendActivity host gets the visibility change; any other host is left alone.
     */
    public void setAllDeleteVisibility() {
        if (getActivity() instanceof NewFriendActivity) {
            ((NewFriendActivity) getActivity()).setAllDeleteVisibility(isSelectMode ? View.VISIBLE : View.GONE);
        }
    }
}
