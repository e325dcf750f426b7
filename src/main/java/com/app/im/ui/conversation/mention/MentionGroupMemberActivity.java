/*
 * Shows the members of one group so the chat input can pick someone to @, and returns the pick
 * through setResult. onCreate sets up an empty list and adapter, then requests the group info. The
 * callback fills list with every member except the current user. When the user's role ranks above
 * MEMBER, it also adds a title-bar action that returns everyone. Tapping a row returns that member
 * and finishes.
 */
package com.app.im.ui.conversation.mention;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.im.R;
import com.app.im.bean.GroupInfoBeanV2;
import com.app.im.bean.GroupRole;
import com.app.im.bean.UserInfoBean;
import com.app.im.util.GroupUtil;
import com.app.im.util.IMChatManager;
import com.app.im.util.UserGroupInfoManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.tg.commonlibrary.preferences.AppPreferences;
import com.tg.component.base.BaseActivity;
import com.tg.component.glide.GlideUtils;
import com.tg.component.utils.HttpUtil;
import com.tg.component.views.TitleLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the member of the "groupId" group to @; returns "userBean", or "mentionAll" when a manager
 * picks everyone.
 */
public class MentionGroupMemberActivity extends BaseActivity {

    /**
     * Empty until the group request answers; the adapter reads it in place.
     */
    private final List<UserInfoBean> list = new ArrayList<>();
    private BaseQuickAdapter<UserInfoBean, BaseViewHolder> mAdapter;
    private TitleLayout mTitleLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        hasTransparentStatusBar(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_im_pick_list);
        String groupId = getIntent().getStringExtra("groupId");
        mTitleLayout = findViewById(R.id.title_layout);
        mTitleLayout.setTitle("选择提醒的人");
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        mAdapter = new BaseQuickAdapter<UserInfoBean, BaseViewHolder>(R.layout.item_im_member, list) {
            @Override
            protected void convert(@NonNull BaseViewHolder holder, UserInfoBean item) {
                GlideUtils.loadHeadImage(mActivity, AppPreferences.getOssurl(mActivity) + item.avatar, holder.getView(R.id.iv_head));
                holder.setText(R.id.tv_name, item.getShowUserName());
                // The check mark is always hidden, since a single tap picks and returns at once.
                holder.setGone(R.id.iv_check, true);
            }
        };
        mAdapter.setOnItemClickListener((a, v, position) -> {
            Intent data = new Intent();
            // The chosen UserInfoBean itself is put in the result, and the caller reads it back
            // under "userBean".
            data.putExtra("userBean", list.get(position));
            setResult(RESULT_OK, data);
            finish();
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        recyclerView.setAdapter(mAdapter);

        GroupUtil.requestGroupInfo(mActivity, groupId, new HttpUtil.Responses<GroupInfoBeanV2>() {
            @Override
            public void onResponse(String resultData, GroupInfoBeanV2 groupInfo) {
                // Cleared first so a repeated response replaces the rows rather than duplicating
                // them.
                list.clear();
                for (UserInfoBean member : UserGroupInfoManager.getMemberList(groupInfo)) {
                    // The current user is dropped, so nobody can mention themselves.
                    if (!IMChatManager.isMe(member.getUserId())) list.add(member);
                }
                mAdapter.notifyDataSetChanged();
                // Roles are compared by numeric value. Only a role whose value exceeds MEMBER's
                // gets the "所有人" action, so a plain member sees just the list.
                if (UserGroupInfoManager.getGroupRole(groupInfo).getValue() > GroupRole.MEMBER.getValue()) {
                    mTitleLayout.setPostText("所有人", v -> {
                        Intent data = new Intent();
                        // Only the flag is returned, with no "userBean", so the caller tells the
                        // two results apart by which extra is present.
                        data.putExtra("mentionAll", true);
                        setResult(RESULT_OK, data);
                        finish();
                    });
                }
            }

            @Override
            public void onFail(int code, String servers_msg) {
            }
        });
    }
}
