/*
 * Shows a group's super managers in a five-column grid and lets the user add or remove them.
 * initData reads the group id, binds any locally cached group info at once, then refetches it from
 * the server. Every UpdateGroup event triggers another refetch, and addManager and delete both
 * post UpdateGroup after a successful request, so the grid reloads through that subscription. The
 * list behind the adapter ends with a null entry that draws the add tile. After each role change
 * on the server, an IM message carrying the new role is sent to the group.
 */
package com.app.im.ui.group;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.im.R;
import com.app.im.bean.GroupInfoBeanV2;
import com.app.im.bean.GroupRole;
import com.app.im.bean.UserInfoBean;
import com.app.im.bean.event.UpdateGroup;
import com.app.im.util.GroupUtil;
import com.app.im.util.IMChatManager;
import com.app.im.util.UserGroupInfoManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.tg.baselib.event.EventBus;
import com.tg.commonlibrary.preferences.AppPreferences;
import com.tg.component.base.BaseActivity;
import com.tg.component.bean.BaseBean;
import com.tg.component.glide.GlideUtils;
import com.tg.component.helper.ToastUtil;
import com.tg.component.utils.HttpUtil;
import com.tg.component.views.TitleLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingManagerActivity extends BaseActivity {

    protected TitleLayout mTitleLayout;

    /**
     * Taken from the "groupId" extra and used for fetching, cache lookup and IM messages, while
     * request bodies use mGroupInfo.group_id instead.
     */
    protected String mGroupId;
    private BaseQuickAdapter<UserInfoBean, BaseViewHolder> mAdapter;
    private RecyclerView mRecyclerView;
    /**
     * Null until the local cache or the server supplies it; while null, bindData leaves the grid
     * empty, add-tile taps do nothing, and addManager or delete would throw on
     * mGroupInfo.group_id.
     */
    private GroupInfoBeanV2 mGroupInfo;

    protected TextView tvTitle;
    protected TextView tvDesc;
    /**
     * Shared by reference with the adapter, so bindData changes it in place and then notifies the
     * adapter instead of handing it a new list.
     */
    private List<UserInfoBean> list = new ArrayList<>();
    private ImageView ivArrow;
    private TextView tvDescTip;

    /**
     * Opens this screen for one group; the id travels in the "groupId" extra that initData reads.
     */
    public static void start(Context context, String groupId){
        Intent intent = new Intent(context, SettingManagerActivity.class);
        intent.putExtra("groupId", groupId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        hasTransparentStatusBar(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_manager);
        initView();
        // initAdapter must run before initData, because bindData calls
        // mAdapter.notifyDataSetChanged and would hit a null adapter otherwise.
        initAdapter();
        initData();
        onEvent();
    }

    private void onEvent() {
        // Each UpdateGroup event, including the ones this screen posts after its own add or
        // remove, refetches group info and so rebuilds the grid.
        subscribeEvent(UpdateGroup.class, updateGroup -> {
            getGroupInfo();
        });
    }

    private void initData() {
        mGroupId = getIntent().getStringExtra("groupId");
        // Cached copy, shown before the network answers; it may be null for a group with no local
        // record.
        mGroupInfo = UserGroupInfoManager.getLocalGroupInfo(mGroupId);
        bindData();
        getGroupInfo();
    }

    private void initView() {
        mTitleLayout = findViewById(R.id.title_layout);


        mRecyclerView = findViewById(R.id.recyclerView);
        tvTitle = findViewById(R.id.tv_title);
        tvDesc = findViewById(R.id.tv_desc);
        ivArrow = findViewById(R.id.iv_arrow);
        tvDescTip = findViewById(R.id.tv_desc_tip);

        // Toggles the explanatory tip: the arrow is turned to 270 degrees while the tip is shown
        // and back to 90 when it is hidden.
        ivArrow.setOnClickListener(v -> {
            if (tvDescTip.getVisibility() == View.GONE) {
                tvDescTip.setVisibility(View.VISIBLE);
                v.setRotation(270f);
            }else{
                tvDescTip.setVisibility(View.GONE);
                v.setRotation(90f);
            }
        });
    }

    private void initAdapter() {
        mAdapter = new BaseQuickAdapter<UserInfoBean, BaseViewHolder>(R.layout.item_group_manager_setting_child, list) {

            @Override
            protected void convert(BaseViewHolder helper, UserInfoBean item) {
                ImageView iv_head = helper.getView(R.id.iv_head);
                View iv_delete = helper.getView(R.id.iv_delete);
                TextView tv_name = helper.getView(R.id.tv_name);


                // Recycled holders may have last shown the add tile, so the delete icon, image and
                // name are reset on every bind before the item-specific branch.
                iv_delete.setVisibility(View.VISIBLE);

                iv_head.setImageResource(0);
                tv_name.setVisibility(View.VISIBLE);

                // A null item is the trailing add tile appended by bindData; any other item is a
                // manager.
                if (item != null) {

                    // The avatar field holds a path that is appended to the OSS base URL from
                    // preferences.
                    GlideUtils.loadHeadImage(mActivity,
                            AppPreferences.getOssurl(mActivity) + item.avatar,
                            iv_head
                    );
                    // Falls back to the user id when the display name is empty, so a tile never
                    // shows a blank label.
                    tv_name.setText(TextUtils.isEmpty(item.getShowUserName()) ? item.getUserId() : item.getShowUserName());
                } else {
                    // 加号
                    iv_delete.setVisibility(View.GONE);
                    iv_head.setImageResource(R.mipmap.im_add_img);
                    tv_name.setVisibility(View.GONE);
                }

                // On the add tile this opens the member picker for the group. On a manager tile it
                // removes that manager, just like the delete icon.
                iv_head.setOnClickListener(v -> {
                    if (item == null) {
                        if (mGroupInfo != null) {
                            SelectGroupMemberActivity.start(mActivity, mGroupInfo.group_id);
                        }
                    } else {
                        onDeleteClick(item.getUserId());
                    }
                });

                // The delete icon is hidden on the add tile, so item here is always a real
                // manager.
                iv_delete.setOnClickListener(v -> onDeleteClick(item.getUserId()));
            }
        };

        mRecyclerView.setLayoutManager(new GridLayoutManager(mActivity, 5));
        mRecyclerView.setAdapter(mAdapter);

    }

    /**
     * Protected so that a subclass can replace what a removal does; the default goes straight to
     * the server call in delete.
     */
    protected void onDeleteClick(String userId) {
        delete(userId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1001 delivers the selected users as a serializable "data" list. A failed cast is
        // caught and only logged, and a null or empty list adds nobody.
        if (requestCode == 1001) {
            if(data != null) {
                try {
                    ArrayList<UserInfoBean> userList = (ArrayList<UserInfoBean>) data.getSerializableExtra("data");
                    if (userList != null && userList.size() > 0) {
                        addManager(userList);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Failures are ignored, so the grid keeps whatever it last showed.
     */
    private void getGroupInfo() {

        GroupUtil.requestGroupInfo(mActivity, mGroupId, new HttpUtil.Responses<GroupInfoBeanV2>() {
            @Override
            public void onResponse(String resultData, GroupInfoBeanV2 groupInfo) {
                mGroupInfo = groupInfo;
                bindData();
            }

            @Override
            public void onFail(int code, String servers_msg) {

            }
        });
    }

    /**
     * Rebuilds the grid from super_manage plus the add tile. For example, two managers A and B
     * give the list [A, B, null], which shows as A, B, +.
     */
    private void bindData() {
        if (mGroupInfo != null) {
            list.clear();
            if (mGroupInfo != null) {
                list.addAll(mGroupInfo.super_manage);
            }
            list.add(null);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The request body carries internal user ids, while the IM message carries the external ids,
     * gathered in the same order from the same selection.
     */
    private void addManager(ArrayList<UserInfoBean> selectList) {
        Map<String, Object> map = new HashMap<>();
        map.put("group_id", mGroupInfo.group_id);
        map.put("type", GroupRole.SUPER_MANAGE.getName());

        List<String> userList = new ArrayList<>();
        List<String> xuniList = new ArrayList<>();
        for (int i = 0; i < selectList.size(); i++) {
            userList.add(selectList.get(i).getUserId());
            xuniList.add(selectList.get(i).getExternalId());
        }
        map.put("user_list", userList);

        // On success, the UpdateGroup post refreshes this grid through onEvent, and the IM message
        // announces the super-manager role; a failure shows nothing.
        HttpUtil.post("group", "addManage", map, BaseBean.class, new HttpUtil.Responses<BaseBean>() {
            @Override
            public void onResponse(String resultData, BaseBean bean) {
                ToastUtil.toast(mActivity, "设置管理员成功");

                // 刷新群信息
                EventBus.getDefault().post(new UpdateGroup());

                IMChatManager.sendMessage(IMChatManager.createSetGroupManagerMessage(
                        mGroupId, GroupRole.SUPER_MANAGE.getValue(), xuniList), false);

            }

            @Override
            public void onFail(int code, String servers_msg) {

            }
        });

    }

    /**
     * Requires mGroupInfo to be loaded. The tile's id is first mapped to the member's real id,
     * which replaces user_list before posting; if the mapping returns nothing, no request is made.
     */
    private void delete(String user_id) {

        ArrayList<String> selectList = new ArrayList<>();
        selectList.add(user_id);

        Map<String, Object> map = new HashMap<>();
        map.put("group_id", mGroupInfo.group_id);
        map.put("user_list", selectList);

        UserGroupInfoManager.getGroupMemberRealId(mGroupId, selectList, new UserGroupInfoManager.UserIdCallback() {
            @Override
            public void getUserIds(List<String> userIds) {
                // 这里要用真实用户ID来操作
                if (userIds != null && userIds.size() > 0) {
                    map.put("user_list", userIds);

                    HttpUtil.post("group", "removeManage", map, BaseBean.class, new HttpUtil.Responses<BaseBean>() {

                        @Override
                        public void onResponse(String resultData, BaseBean beans) {
                            ToastUtil.toast(mActivity, "移除管理员成功");

                            // 刷新群信息
                            EventBus.getDefault().post(new UpdateGroup());

                            // The IM message uses the original tile id in selectList, not the
                            // mapped real id, and announces the ordinary member role.
                            IMChatManager.sendMessage(IMChatManager.createSetGroupManagerMessage(
                                    mGroupId, GroupRole.MEMBER.getValue(), selectList), false);
                        }

                        @Override
                        public void onFail(int code, String servers_msg) {
                        }
                    });
                }
            }
        });
    }
}
