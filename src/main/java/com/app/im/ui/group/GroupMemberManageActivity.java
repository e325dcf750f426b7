/*
 * Shows one group's members in two lists and lets the user tick ordinary members and remove them
 * from the group. Group data comes first from the local cache through UserGroupInfoManager, and
 * otherwise from GroupUtil.requestGroupInfo. bindData splits it into unfiltered master lists
 * (oldManageList, oldList) and copies those into the displayed lists (manageList, list) that back
 * the header adapter and the main adapter. Typing in the search box refilters the displayed lists
 * from the masters. The submit button collects members whose check flag is 1 from the displayed
 * main list and sends them to deleteGroupMemberList; on success the group info is fetched again
 * and events are posted.
 */
package com.app.im.ui.group;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.im.R;
import com.app.im.bean.GroupInfoBeanV2;
import com.app.im.bean.GroupRole;
import com.app.im.bean.UserInfoBean;
import com.app.im.bean.event.GroupActionEvent;
import com.app.im.bean.event.UpdateGroup;
import com.app.im.ui.contacts.FriendUserInfoActivity;
import com.app.im.util.GroupUtil;
import com.app.im.util.UserGroupInfoManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.tg.baselib.event.EventBus;
import com.tg.commonlibrary.AppConfig;
import com.tg.commonlibrary.preferences.AppPreferences;
import com.tg.component.base.BaseActivity;
import com.tg.component.glide.GlideUtils;
import com.tg.component.helper.ToastUtil;
import com.tg.component.utils.HttpUtil;
import com.tg.component.views.TitleLayout;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Description : 群成员列表页
 */
public class GroupMemberManageActivity extends BaseActivity implements TextWatcher {

    private EditText searchTv;
    private SwipeRecyclerView recyclerView;
    private BaseQuickAdapter<UserInfoBean, BaseViewHolder> mAdapter;
    /**
     * Displayed ordinary members. This is the adapter's own backing list, so it is cleared and
     * refilled in place and never replaced; a new list object would leave mAdapter showing the old
     * one.
     */
    private List<UserInfoBean> list = new ArrayList<>();
    private BaseQuickAdapter headerAdapter;
    /**
     * Displayed owner and managers, backing headerAdapter and kept in place in the same way as
     * list.
     */
    private List<UserInfoBean> manageList = new ArrayList<>();
    /**
     * Unfiltered masters that search() filters from. They hold the same UserInfoBean objects as
     * the displayed lists, so a member's check flag survives filtering.
     */
    private List<UserInfoBean> oldList = new ArrayList<>();
    private List<UserInfoBean> oldManageList = new ArrayList<>();
    private GroupInfoBeanV2 mGroupInfo;
    private String mGroupId;
    protected TitleLayout titleLayout;
    View btn_submit;

    /**
     * The "group_id" extra key must match the one read in initData.
     */
    public static void start(Context context, String group_id) {
        Intent intent = new Intent(context, GroupMemberManageActivity.class);
        intent.putExtra("group_id", group_id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_member);
        // initView must run before initData, because bindData calls notifyDataSetChanged on
        // headerAdapter and mAdapter, which initAdapter creates. In the reverse order, bindData
        // would dereference null adapters whenever cached group info is present.
        initView();
        initData();
        setOnClick();
        onEvent();
    }

    private void initData() {
        mGroupId = getIntent().getStringExtra("group_id");
        // When the cache has this group, bindData renders it at once and no request is made. A
        // null result binds nothing and falls through to the network fetch below.
        mGroupInfo = UserGroupInfoManager.getLocalGroupInfo(mGroupId);
        bindData();
        if (mGroupInfo == null) {
            showProgress("加载中");
            getGroupInfo();
        }
    }

    private void onEvent() {
        // Any UpdateGroup event reloads the group from the server, so changes made elsewhere are
        // redrawn here.
        subscribeEvent(UpdateGroup.class, updateGroup -> getGroupInfo());
    }

    private void setOnClick() {
        if (titleLayout != null) {
            titleLayout.setPostImgVisibility(View.GONE);
        }
        searchTv.addTextChangedListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(view -> {
            boolean isgo = false;
            List<String> lists = new ArrayList<>();
            // Only the displayed list is scanned, so a member who is ticked and then hidden by the
            // current search text is not removed. Entries in manageList are never collected.
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).check == 1) {
                    isgo = true;
                    lists.add(list.get(i).getUserId());
                }
            }
            if (!isgo) {
                ToastUtil.toast(mActivity, "请选择要移出群聊的成员");
            } else {
                delete(lists);
            }
        });
    }

    /**
     * Success replaces mGroupInfo and rebinds. Failure only hides the progress dialog and leaves
     * the current lists unchanged.
     */
    private void getGroupInfo() {
        GroupUtil.requestGroupInfo(mActivity, mGroupId, new HttpUtil.Responses<GroupInfoBeanV2>() {
            @Override
            public void onResponse(String resultData, GroupInfoBeanV2 groupInfo) {
                dismissProgress();
                mGroupInfo = groupInfo;
                bindData();
            }

            @Override
            public void onFail(int code, String message) {
                dismissProgress();
            }
        });
    }

    /**
     * 群主、管理员放入头部列表，普通成员放入主列表
     */
    private void bindData() {
        if (mGroupInfo != null) {
            oldManageList.clear();
            if (mGroupInfo.groupowner != null) {
                // Only the owner is given a role here, OWNER, which the header adapter uses to
                // draw the owner icon; managers keep the role they arrived with. Header order is
                // owner, super_manage, one_manage, then two_manage.
                mGroupInfo.groupowner.setGroupRole(GroupRole.OWNER.getValue());
                oldManageList.add(mGroupInfo.groupowner);
            }
            if (mGroupInfo.super_manage != null) {
                oldManageList.addAll(mGroupInfo.super_manage);
            }
            if (mGroupInfo.one_manage != null) {
                oldManageList.addAll(mGroupInfo.one_manage);
            }
            if (mGroupInfo.two_manage != null) {
                oldManageList.addAll(mGroupInfo.two_manage);
            }
            // The displayed lists are reset to full copies, so a search filter typed before a
            // refresh is not reapplied until the text changes again.
            manageList.clear();
            manageList.addAll(oldManageList);
            headerAdapter.notifyDataSetChanged();
            oldList.clear();
            // Like the manager groups, meber_list is null-checked, so a group info without it
            // leaves the main list empty.
            if (mGroupInfo.meber_list != null) {
                oldList.addAll(mGroupInfo.meber_list);
            }
            list.clear();
            list.addAll(oldList);
            mAdapter.notifyDataSetChanged();
            //修改标题
            if (!isManage()) {
                // Counts what is displayed, managers included. For example, 3 managers, 47 members
                // and a max_amount of 500 give the title 群成员(50/500). This branch runs only when
                // isManage returns false, which this class's version never does, so here the
                // submit button stays visible.
                int number = list.size() + manageList.size();
                String t = "(" + number + "/" + mGroupInfo.max_amount + ")";
                titleLayout.setTitle("群成员" + t);
                btn_submit.setVisibility(View.GONE);
            }
        }
    }

    private void initView() {
        titleLayout = findViewById(R.id.title_layout);
        searchTv = findViewById(R.id.search_tv);
        recyclerView = findViewById(R.id.recycler);
        btn_submit = findViewById(R.id.btn_submit);
        initAdapter();
    }

    /**
     * Switches three things at once: the swipe menu, the check boxes, and the title and
     * submit-button branch in bindData.
     */
    protected boolean isManage() {
        return true;
    }

    private void initAdapter() {
        recyclerView.setSwipeItemMenuEnabled(isManage());
        recyclerView.setSwipeMenuCreator(new SwipeMenuCreator() {
            @Override
            public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
                // Converts 80dp to pixels for the current screen density.
                int width = CommonUtil.dip2px(getContext(), 80);

                // 1. MATCH_PARENT 自适应高度，保持和Item一样高;
                // 2. 指定具体的高，比如80;
                // 3. WRAP_CONTENT，自身高度，不推荐;
                SwipeMenuItem removeItem = new SwipeMenuItem(getContext())
                        .setText("移出群聊")
                        .setBackgroundColor(Color.parseColor("#E51717"))
                        .setWidth(width)
                        .setTextColor(Color.parseColor("#FFFFFF"))
                        .setTextSize(15)
                        .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                rightMenu.addMenuItem(removeItem);
            }
        });
        recyclerView.smoothCloseMenu();
        // Tapping the swipe menu item only closes the menu. Removal goes through the check boxes
        // and the submit button.
        recyclerView.setOnItemMenuClickListener(new OnItemMenuClickListener() {
            @Override
            public void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition) {
                if (recyclerView != null) {
                    recyclerView.smoothCloseMenu();
                }
            }
        });
        mAdapter = new BaseQuickAdapter<UserInfoBean, BaseViewHolder>(R.layout.layout_group_member_list_item, list) {
            @Override
            protected void convert(BaseViewHolder holder, UserInfoBean userBean) {
                ImageView iv_user_head = holder.getView(R.id.iv_user_head);
                ImageView check = holder.getView(R.id.check);
                if (!isManage()) {
                    check.setVisibility(View.GONE);
                } else {
                    check.setVisibility(View.VISIBLE);
                }
                // The image is set from the flag on every bind, because a recycled view would
                // otherwise keep the previous row's icon.
                check.setImageResource(userBean.check == 1 ? R.drawable.ic_check_t : R.drawable.ic_check_f);
                check.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Toggles between 1 and 0 on the bean itself and updates only this row's
                        // image, without notifying the adapter. Any value other than 1 becomes 1.
                        if (userBean.check == 1) {
                            userBean.check = 0;
                        } else {
                            userBean.check = 1;
                        }
                        check.setImageResource(userBean.check == 1 ? R.drawable.ic_check_t : R.drawable.ic_check_f);
                    }
                });
                // Values containing "http" are loaded as they are. Any other value is treated as a
                // path on the OSS base URL; for example, "a/b.png" becomes getOssurl() +
                // "a/b.png".
                if (userBean.avatar != null && userBean.avatar.contains("http")) {
                    GlideUtils.loadHeadImage(mActivity, userBean.avatar, iv_user_head);
                } else {
                    GlideUtils.loadHeadImage(mActivity, AppPreferences.getOssurl(mActivity) + userBean.avatar, iv_user_head);
                }
                TextView tvName = holder.getView(R.id.name);
                tvName.setText(userBean.getShowUserName());

                ImageView ivOnLineStatus = holder.getView(R.id.iv_line_status);
                // Only the string "1" counts as online. Null and any other value show the offline
                // dot.
                if (userBean.online != null && userBean.online.equals("1")) {
                    ivOnLineStatus.setImageResource(R.drawable.shape_circle_online_bg);
                } else {
                    ivOnLineStatus.setImageResource(R.drawable.shape_circle_offline_bg);
                }
                ImageView ivVip = holder.getView(R.id.iv_vip_icon);
                // The VIP icon needs both a positive vip value and the global
                // AppConfig.SHOW_USER_VIP switch.
                ivVip.setVisibility(userBean.vip > 0 && AppConfig.SHOW_USER_VIP ? View.VISIBLE : View.GONE);
            }
        };

        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            if (mGroupInfo != null) {
                // The click position counts the header row added by initHeadView, so the header
                // count is subtracted; with one header, a position of 3 maps to index 2 in list. A
                // position outside list yields null from getItemOrNull, so nothing opens.
                UserInfoBean item = (UserInfoBean) adapter.getItemOrNull(position - recyclerView.getHeaderCount());
                if (item != null) {
                    FriendUserInfoActivity.start(mActivity, item.getUserId(), mGroupInfo.group_id);
                }
            }
        });

        initHeadView();
    }

    private void initHeadView() {
        View header = LayoutInflater.from(mActivity).inflate(R.layout.layout_group_member_list_header, recyclerView, false);
        recyclerView.addHeaderView(header);

        // This local variable shadows the recyclerView field. It is the nested list inside the
        // header view, not the outer SwipeRecyclerView.
        RecyclerView recyclerView = header.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        headerAdapter = new BaseQuickAdapter<UserInfoBean, BaseViewHolder>(R.layout.layout_group_member_list_item_header, manageList) {
            @Override
            protected void convert(BaseViewHolder holder, UserInfoBean userBean) {
                ImageView iv_user_head = holder.getView(R.id.iv_user_head);
                if (userBean.avatar != null && userBean.avatar.contains("http")) {
                    GlideUtils.loadHeadImage(mActivity, userBean.avatar, iv_user_head);
                } else {
                    GlideUtils.loadHeadImage(mActivity, AppPreferences.getOssurl(getContext()) + userBean.avatar, iv_user_head);
                }
                TextView tvName = holder.getView(R.id.user_name);
                tvName.setText(userBean.getShowUserName());

                // Compound drawables are cleared for non-owners because views are recycled.
                // setBounds is needed because setCompoundDrawables draws the drawable with the
                // bounds it already has.
                if (userBean.getGroupRole() == GroupRole.OWNER.getValue()) {
                    Drawable drawable = GroupMemberManageActivity.this.getDrawable(R.mipmap.ic_group_owner);
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    tvName.setCompoundDrawables(null, null, drawable, null);
                } else {
                    tvName.setCompoundDrawables(null, null, null, null);
                }
                ImageView ivOnLineStatus = holder.getView(R.id.iv_line_status);
                if (userBean.online != null && userBean.online.equals("1")) {
                    ivOnLineStatus.setImageResource(R.drawable.shape_circle_online_bg);
                } else {
                    ivOnLineStatus.setImageResource(R.drawable.shape_circle_offline_bg);
                }
                ImageView ivVip = holder.getView(R.id.iv_vip_icon);
                ivVip.setVisibility(userBean.vip > 0 && AppConfig.SHOW_USER_VIP ? View.VISIBLE : View.GONE);
            }
        };
        recyclerView.setAdapter(headerAdapter);
        headerAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                if (mGroupInfo != null) {
                    // The nested header list has no header rows of its own, so position indexes
                    // manageList directly.
                    UserInfoBean item = (UserInfoBean) adapter.getItemOrNull(position);
                    if (item != null) {
                        FriendUserInfoActivity.start(mActivity, item.getUserId(), mGroupInfo.group_id);
                    }
                }
            }
        });
    }

    //移出群聊
    private void delete(List<String> userIds) {
        GroupUtil.deleteGroupMemberList(userIds, mGroupId, new HttpUtil.Responses() {
            @Override
            public void onResponse(String data, Object baseModel) {
                // On success the list is refetched directly. Because onEvent subscribes this
                // activity to UpdateGroup, the post below can also trigger a second fetch here.
                // Failure shows nothing to the user.
                getGroupInfo();
                EventBus.getDefault().post(new UpdateGroup());
                ToastUtil.toast(mActivity, "移除成功");
                EventBus.getDefault().post(new GroupActionEvent(mGroupId, 8, null));
            }

            @Override
            public void onFail(int code, String message) {
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Refilters on every keystroke.
        search();
    }

    private void search() {
        String text = searchTv.getText().toString().trim();
        list.clear();
        manageList.clear();
        // An empty or all-space query restores both full master lists.
        if (TextUtils.isEmpty(text)) {
            manageList.addAll(oldManageList);
            list.addAll(oldList);
            headerAdapter.notifyDataSetChanged();
            mAdapter.notifyDataSetChanged();
        } else {
            for (UserInfoBean userBean : oldManageList) {
                // Uses a case-sensitive substring match on the display name. Members whose display
                // name is null are left out while a query is active.
                if (userBean.getShowUserName() != null && userBean.getShowUserName().contains(text)) {
                    manageList.add(userBean);
                }
            }
            headerAdapter.notifyDataSetChanged();
            for (UserInfoBean userBean : oldList) {
                if (userBean.getShowUserName() != null && userBean.getShowUserName().contains(text)) {
                    list.add(userBean);
                }
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
}
