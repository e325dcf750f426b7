/*
 * Base list screen for a group's members that subclasses adjust through four hooks. onCreate
 * builds the adapter over list, calls initView, then requests the group info. The callback stores
 * the response in mGroupInfo and refills list with filterMembers applied to the member list.
 * isPicker decides whether the check icon shows, and onMemberClick decides what a tap does, by
 * default opening the member's profile with the group id.
 */
package com.app.im.ui.group;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.im.R;
import com.app.im.bean.GroupInfoBeanV2;
import com.app.im.bean.UserInfoBean;
import com.app.im.ui.contacts.FriendUserInfoActivity;
import com.app.im.util.GroupUtil;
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
 * The members of the "groupId" group; subclasses pick from the same list. Tapping a member opens
 * the profile.
 */
public class GroupMemberActivity extends BaseActivity {

    /**
     * Shared with subclasses and read by the adapter in place; its contents are replaced on each
     * response.
     */
    protected final List<UserInfoBean> list = new ArrayList<>();
    protected BaseQuickAdapter<UserInfoBean, BaseViewHolder> mAdapter;
    protected TitleLayout mTitleLayout;
    protected String mGroupId;
    /**
     * Null until the request answers, so it is not yet available when initView runs.
     */
    protected GroupInfoBeanV2 mGroupInfo;

    public static void start(Context context, String groupId) {
        Intent intent = new Intent(context, GroupMemberActivity.class);
        intent.putExtra("groupId", groupId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        hasTransparentStatusBar(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_im_pick_list);
        mGroupId = getIntent().getStringExtra("groupId");
        mTitleLayout = findViewById(R.id.title_layout);
        mTitleLayout.setTitle("群成员");
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        mAdapter = new BaseQuickAdapter<UserInfoBean, BaseViewHolder>(R.layout.item_im_member, list) {
            @Override
            protected void convert(@NonNull BaseViewHolder holder, UserInfoBean item) {
                GlideUtils.loadHeadImage(mActivity, AppPreferences.getOssurl(mActivity) + item.avatar, holder.getView(R.id.iv_head));
                holder.setText(R.id.tv_name, item.getShowUserName());
                // check == 1 draws the ticked icon. The icon is set on every bind but shown only
                // when isPicker returns true.
                holder.setImageResource(R.id.iv_check, item.check == 1 ? R.drawable.ic_check_t : R.drawable.ic_check_f);
                holder.getView(R.id.iv_check).setVisibility(isPicker() ? View.VISIBLE : View.GONE);
            }
        };
        mAdapter.setOnItemClickListener((a, v, position) -> onMemberClick(list.get(position)));
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        recyclerView.setAdapter(mAdapter);
        // Runs after the adapter and title are set up but before the request, so a subclass can
        // adjust both first.
        initView();
        GroupUtil.requestGroupInfo(mActivity, mGroupId, new HttpUtil.Responses<GroupInfoBeanV2>() {
            @Override
            public void onResponse(String resultData, GroupInfoBeanV2 groupInfo) {
                mGroupInfo = groupInfo;
                // Cleared first so a second response replaces the rows rather than appending.
                list.clear();
                list.addAll(filterMembers(UserGroupInfoManager.getMemberList(groupInfo)));
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(int code, String servers_msg) {
            }
        });
    }

    /**
     * Hook for subclasses; it does nothing here.
     */
    protected void initView() {
    }

    protected boolean isPicker() {
        return false;
    }

    /**
     * Returns the member list unchanged here; a subclass can drop entries before they are shown.
     */
    protected List<UserInfoBean> filterMembers(List<UserInfoBean> members) {
        return members;
    }

    /**
     * The default tap opens the profile, passing mGroupId along with the member id.
     */
    protected void onMemberClick(UserInfoBean member) {
        FriendUserInfoActivity.start(mActivity, member.getUserId(), mGroupId);
    }
}
