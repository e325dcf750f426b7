/*
 * Multi-select picker of group members to make managers. filterMembers keeps only plain members
 * other than the current user and clears their marks, and each tap toggles a member's check flag.
 * The title bar's confirm button returns the checked members. The screen is started for result
 * with request code 1001, and the caller receives RESULT_OK with a "data" ArrayList of
 * UserInfoBean. Confirming with nothing checked only shows a toast and keeps the screen open.
 */
package com.app.im.ui.group;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.app.im.bean.GroupRole;
import com.app.im.bean.UserInfoBean;
import com.app.im.util.IMChatManager;
import com.app.im.util.UserGroupInfoManager;
import com.tg.component.helper.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks plain members of the group to make managers; returns them as the "data" list for request
 * code 1001 (SettingManagerActivity).
 */
public class SelectGroupMemberActivity extends GroupMemberActivity {

    public static void start(AppCompatActivity activity, String groupId) {
        Intent intent = new Intent(activity, SelectGroupMemberActivity.class);
        intent.putExtra("groupId", groupId);
        activity.startActivityForResult(intent, 1001);
    }

    @Override
    protected void initView() {
        mTitleLayout.setTitle("选择群成员");
        mTitleLayout.setPostText("确定", v -> {
            ArrayList<UserInfoBean> selected = new ArrayList<>();
            // Collects from the inherited list every member whose check is 1.
            for (UserInfoBean member : list) {
                if (member.check == 1) selected.add(member);
            }
            if (selected.isEmpty()) {
                ToastUtil.toast(mActivity, "请选择群成员");
                return;
            }
            Intent data = new Intent();
            // An ArrayList goes through the Serializable overload of putExtra, so every element
            // has to be serializable when the intent is delivered.
            data.putExtra("data", selected);
            setResult(RESULT_OK, data);
            finish();
        });
    }

    @Override
    protected boolean isPicker() {
        return true;
    }

    @Override
    protected List<UserInfoBean> filterMembers(List<UserInfoBean> members) {
        List<UserInfoBean> out = new ArrayList<>();
        for (UserInfoBean member : members) {
            if (!IMChatManager.isMe(member.getUserId())
                    && UserGroupInfoManager.getGroupRole(mGroupInfo, member.getUserId()) == GroupRole.MEMBER) {
                // Clears any earlier mark, so every listed member starts unchecked when the list
                // is loaded.
                member.check = 0;
                out.add(member);
            }
        }
        return out;
    }

    @Override
    protected void onMemberClick(UserInfoBean member) {
        // Flips check between 1 and 0, then redraws the whole list rather than one row.
        member.check = member.check == 1 ? 0 : 1;
        mAdapter.notifyDataSetChanged();
    }
}
