/*
 * Reuses SelectContactsActivity to add friends to an existing group. start launches it in
 * ADD_GROUP_MEMBER mode with the group id. syncRequestData fetches the group's members and removes
 * them from both friend lists, so only non-members can be picked. post collects the checked
 * friends from mOldFriendList and sends them with GroupUtil.addGroupMember. On success it posts
 * UpdateGroup and finishes.
 */
package com.app.im.ui.group;

import android.content.Context;
import android.content.Intent;

import com.app.im.bean.GroupInfoBeanV2;
import com.app.im.bean.UserInfoBean;
import com.app.im.bean.event.UpdateGroup;
import com.app.im.ui.contacts.SelectContactsActivity;
import com.app.im.util.GroupUtil;
import com.app.im.util.UserGroupInfoManager;
import com.tg.baselib.event.EventBus;
import com.tg.component.bean.BaseBean;
import com.tg.component.helper.ToastUtil;
import com.tg.component.utils.HttpUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * SelectContactsActivity in its ADD_GROUP_MEMBER mode: the friends not yet in the "groupId" group,
 * the chosen ones added to it.
 */
public class AddGroupMeberActivity extends SelectContactsActivity {

    public static void start(Context context, String groupId) {
        Intent intent = new Intent(context, AddGroupMeberActivity.class);
        intent.putExtra("type", ADD_GROUP_MEMBER);
        // Both syncRequestData and post read "groupId" from the intent again, so it must be set
        // here.
        intent.putExtra("groupId", groupId);
        context.startActivity(intent);
    }

    @Override
    protected void syncRequestData() {
        String groupId = getIntent().getStringExtra("groupId");
        GroupUtil.requestGroupInfo(mActivity, groupId, new HttpUtil.Responses<GroupInfoBeanV2>() {
            @Override
            public void onResponse(String resultData, GroupInfoBeanV2 groupInfo) {
                // Member ids are collected first so that both friend lists can be filtered against
                // the same list.
                List<String> memberIds = new ArrayList<>();
                for (UserInfoBean member : UserGroupInfoManager.getMemberList(groupInfo)) {
                    memberIds.add(member.getUserId());
                }
                // Both lists are filtered: mFriendList is what the count shows, and mOldFriendList
                // is where post reads the checks.
                filter(mFriendList, memberIds);
                filter(mOldFriendList, memberIds);
                // Counted after filtering, so the total shows only friends who can still be added.
                totalView.setText("共" + mFriendList.size() + "个联系人");
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(int code, String servers_msg) {
                // On failure nothing is filtered; the lists are only redrawn as they were.
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Walks from the end so a removal does not shift entries still to be checked. For friends
     * [a,b,c] with member b: i=2 keeps c, i=1 removes b, i=0 keeps a. Null entries are kept.
     */
    private static void filter(List<UserInfoBean> list, List<String> memberIds) {
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i) != null && memberIds.contains(list.get(i).getUserId())) list.remove(i);
        }
    }

    @Override
    protected void post() {
        String groupId = getIntent().getStringExtra("groupId");
        List<UserInfoBean> selected = new ArrayList<>();
        // check == 1 marks a picked friend; null entries are skipped.
        for (UserInfoBean f : mOldFriendList) {
            if (f != null && f.check == 1) selected.add(f);
        }
        // An empty pick never reaches the server; a toast asks for a contact instead.
        if (selected.isEmpty()) {
            ToastUtil.toast(mActivity, "请选择联系人");
            return;
        }
        showProgress("提交中...");
        GroupUtil.addGroupMember(groupId, selected, new HttpUtil.Responses<BaseBean>() {
            @Override
            public void onResponse(String resultData, BaseBean bean) {
                dismissProgress();
                // UpdateGroup is posted only on success, before the screen closes.
                EventBus.getDefault().post(new UpdateGroup());
                ToastUtil.toast(mActivity, "添加成功");
                finish();
            }

            @Override
            public void onFail(int code, String servers_msg) {
                // On failure only the progress is dismissed; the screen stays open with the
                // selection intact.
                dismissProgress();
            }
        });
    }
}
