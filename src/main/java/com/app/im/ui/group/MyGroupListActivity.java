/*
 * Shows the user's groups in a pull-to-refresh list. Rows come from GroupUtil.getGroupList and are
 * rendered by a BaseQuickAdapter that reads the shared list field. A successful response replaces
 * the list's contents in place and redraws the rows; a failure keeps whatever was shown before.
 * The list reloads on pull, on an UpdateGroup event, and once at start. Tapping a row opens the
 * group chat.
 */
package com.app.im.ui.group;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.im.R;
import com.app.im.bean.ConversationType;
import com.app.im.bean.GroupInfoBeanV2;
import com.app.im.bean.GroupListBean;
import com.app.im.bean.event.UpdateGroup;
import com.app.im.ui.conversation.IMChatActivity;
import com.app.im.util.GroupUtil;
import com.app.im.util.UserGroupInfoManager;
import com.app.im.widget.UserAndGroupHeadView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.tg.commonlibrary.preferences.AppPreferences;
import com.tg.component.base.BaseActivity;
import com.tg.component.utils.DensityUtils;
import com.tg.component.utils.HttpUtil;
import com.tg.component.views.CommonEmptyView;
import com.tg.component.views.TitleLayout;

import java.util.ArrayList;
import java.util.List;

public class MyGroupListActivity extends BaseActivity{

    private TitleLayout titleLayout;
    private TextView timeTv;
    private RecyclerView recycler;
    private SwipeRefreshLayout swipeRefreshLayout;

    private List<GroupInfoBeanV2> list = new ArrayList<>();
    private BaseQuickAdapter<GroupInfoBeanV2, BaseViewHolder> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_group_list);
        // Views must exist before setAdapter attaches to recycler, and the adapter must exist
        // before getList, whose callback calls mAdapter.notifyDataSetChanged.
        initView();
        setAdapter();
        getList();

        // Any UpdateGroup event triggers a fresh fetch, so the list follows group changes made
        // elsewhere.
        subscribeEvent(UpdateGroup.class, updateGroup -> getList());
    }

    private void initView(){
        titleLayout = (TitleLayout) findViewById(R.id.title_layout);
        timeTv = (TextView) findViewById(R.id.timeTv);
        recycler = (RecyclerView) findViewById(R.id.recycler);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getList();
                // The indicator is cleared as soon as getList returns, not when the response
                // arrives.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    private void getList(){
        GroupUtil.getGroupList(false, new HttpUtil.Responses<GroupListBean>() {
            @Override
            public void onResponse(String resultData, GroupListBean data) {
                // Items are cleared and refilled in the same list instance because the adapter was
                // built on that reference; assigning a new list to the field would leave the
                // adapter showing the old one.
                list.clear();
                list.addAll(data.data);
                mAdapter.notifyDataSetChanged();
                setEmptyView();
            }

            @Override
            public void onFail(int code, String message) {

                // On failure the previous items stay, so the empty view is added only if nothing
                // was loaded before.
                setEmptyView();
            }
        });

    }

    private void setEmptyView(){
        // The null check covers a callback arriving without an adapter, and hasEmptyView ensures
        // the empty view is created only once across reloads.
        if (mAdapter != null && list.size() == 0 && !mAdapter.hasEmptyView()){
            CommonEmptyView commonEmptyView = new CommonEmptyView(mActivity);
            commonEmptyView.setEmptyText("暂无群组");
            mAdapter.setEmptyView(commonEmptyView);
        }
    }

    private void setAdapter(){
        mAdapter = new BaseQuickAdapter<GroupInfoBeanV2, BaseViewHolder>(R.layout.layout_group,list) {
            @Override
            protected void convert(BaseViewHolder holder, GroupInfoBeanV2 s) {
                holder.setText(R.id.nameTextView,s.group_name);
                holder.setText(R.id.members,s.members + "个成员");

                UserAndGroupHeadView mIvHead = (UserAndGroupHeadView) holder.getView(R.id.iv_user_head);

                // A non-empty avatar containing "http" is used as a full URL. Any other avatar is
                // treated as a path under the OSS base URL, so "a/1.png" becomes getOssurl plus
                // "a/1.png". An empty avatar falls back to a text head built from the group name.
                if (!TextUtils.isEmpty(s.group_avatar)) {
                    if (s.group_avatar != null && s.group_avatar.contains("http")) {
                        mIvHead.setOneImageUrl(s.group_avatar);
                    } else {
                        mIvHead.setOneImageUrl(AppPreferences.getOssurl(getContext()) + s.group_avatar);
                    }
                } else {
                    mIvHead.setOneText(s.group_name);
                }

                ImageView iv_vip_icon = (ImageView) holder.getView(R.id.iv_vip_icon);
                TextView tv_group_name = (TextView) holder.getView(R.id.nameTextView);

                // An expired flag of "1" passes level "0", so expired groups are styled as non-VIP
                // regardless of their vip value.
                if ("1".equals(s.vip_expired_flag)) {//vip过期
                    UserGroupInfoManager.setGroupVip(tv_group_name, iv_vip_icon, "0");
                } else {//vip有效
                    UserGroupInfoManager.setGroupVip(tv_group_name, iv_vip_icon, s.vip);
                }
            }
        };
        recycler.setLayoutManager(new LinearLayoutManager(mActivity));
        recycler.setAdapter(mAdapter);
        // The position indexes list directly, so it relies on the adapter's rows matching list
        // order.
        mAdapter.setOnItemClickListener((adapter, view, position) -> IMChatActivity.startActivity(mActivity, list.get(position).group_id, ConversationType.Group));

        // An 80dp blank TextView is added as bottom padding; the check keeps it from being added
        // twice.
        if (!mAdapter.hasFooterLayout()){
            TextView textView = new TextView(getContext());
            textView.setHeight(DensityUtils.dip2px(mActivity,80));
            mAdapter.addFooterView(textView);
        }
    }
}
