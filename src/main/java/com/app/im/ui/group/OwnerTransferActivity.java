/*
 * Lets the group owner hand ownership to another member. The inherited member list is narrowed to
 * everyone except the current user, and a tap on a member calls GroupUtil.transferOwner. On
 * success it shows a toast with the new owner's name, posts an UpdateGroup event on the EventBus
 * and closes. On a failed call onFail does nothing, so the screen stays open.
 */
package com.app.im.ui.group;

import android.content.Context;
import android.content.Intent;

import com.app.im.bean.UserInfoBean;
import com.app.im.bean.event.UpdateGroup;
import com.app.im.util.GroupUtil;
import com.app.im.util.IMChatManager;
import com.tg.baselib.event.EventBus;
import com.tg.component.bean.BaseBean;
import com.tg.component.helper.ToastUtil;
import com.tg.component.utils.HttpUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The owner picks the member who becomes the group's owner (group/transferOwner).
 */
public class OwnerTransferActivity extends GroupMemberActivity {

    /**
     * The group is identified to the started screen only through the "groupId" extra.
     */
    public static void start(Context context, String groupId) {
        Intent intent = new Intent(context, OwnerTransferActivity.class);
        intent.putExtra("groupId", groupId);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        mTitleLayout.setTitle("群主转让");
    }

    @Override
    protected List<UserInfoBean> filterMembers(List<UserInfoBean> members) {
        List<UserInfoBean> out = new ArrayList<>();
        for (UserInfoBean member : members) {
            // Removes the current user, so the owner never appears among the candidates.
            if (!IMChatManager.isMe(member.getUserId())) out.add(member);
        }
        return out;
    }

    @Override
    protected void onMemberClick(UserInfoBean member) {
        GroupUtil.transferOwner(mGroupId, member.getUserId(), new HttpUtil.Responses<BaseBean>() {
            @Override
            public void onResponse(String resultData, BaseBean bean) {
                // member is captured from the enclosing method, so the toast names whoever was
                // tapped even though it runs later.
                ToastUtil.toast(mActivity, "已转让给 " + member.getShowUserName());
                EventBus.getDefault().post(new UpdateGroup());
                finish();
            }

            @Override
            public void onFail(int code, String servers_msg) {
            }
        });
    }
}
