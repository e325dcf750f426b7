/*
 * Reuses NewFriendFragment's list, selection and deletion, changing only which rows show, how they
 * are drawn and how an answer is sent. When the server accepts an agree, it sends an
 * add_group_member message with the applicant as the only invitee. It also posts UpdateGroup, and
 * then the shared onAnswered marks the row.
 */
package com.app.im.ui.contacts;

import android.text.TextUtils;

import com.app.im.bean.GroupInviteeUserBean;
import com.app.im.bean.NewFriendBean;
import com.app.im.bean.event.UpdateGroup;
import com.app.im.util.IMChatManager;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.tg.baselib.event.EventBus;
import com.tg.component.bean.BaseBean;
import com.tg.component.utils.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The group-request tab of NewFriendActivity: requests to join the groups I manage. Agreeing adds
 * the applicant, and the group is told through an add_group_member message.
 */
public class NewGroupFragment extends NewFriendFragment {

    @Override
    protected boolean accept(NewFriendBean.DataDTO item) {
        return !TextUtils.isEmpty(item.group_id);
    }

    @Override
    protected void bindItem(BaseViewHolder holder, NewFriendBean.DataDTO item) {
        boolean sentByMe = "1".equals(item.request_state);
        String content = sentByMe ? "申请加入 " + item.group_name : "申请加入 " + item.group_name
                + (TextUtils.isEmpty(item.getContent()) ? "" : ": " + item.getContent());
        bindRow(holder, item, sentByMe ? item.group_name : item.getShowUserName(),
                sentByMe ? item.group_avatar : item.avatar, content, !sentByMe, "等待验证");
    }

    @Override
    protected void answer(NewFriendBean.DataDTO item, int agree) {
        Map<String, Object> args = new HashMap<>();
        args.put("requestId", item.id);
        // is_agree is sent as text, "1" or "0".
        args.put("is_agree", agree + "");
        HttpUtil.post("friend", "request", args, BaseBean.class, new HttpUtil.Responses<BaseBean>() {
            @Override
            public void onResponse(String msg, BaseBean bean) {
                // A refusal sends no group message and posts no UpdateGroup; only onAnswered runs.
                if (agree == 1) {
                    List<GroupInviteeUserBean> invitees = new ArrayList<>();
                    invitees.add(new GroupInviteeUserBean(item.user_id, item.user_name));
                    IMChatManager.sendMessage(IMChatManager.createAddGroupMemberMessage(item.group_id, invitees), true);
                    EventBus.getDefault().post(new UpdateGroup());
                }
                onAnswered(item, agree);
            }

            @Override
            public void onFail(int code, String msg) {
            }
        });
    }
}
