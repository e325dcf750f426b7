/*
 * Lists the users on the blacklist and lets each one be removed. onCreate builds the views, binds
 * the adapter to the shared list and then fetches the list from the server. getList clears and
 * refills that same list object, so the adapter sees the new rows after notifyDataSetChanged.
 * Removing a user calls the server, then reloads the list, posts an UpdateFriend event and clears
 * the blacklist flag on the user's local database row if one exists.
 */
package com.app.im.ui.contacts;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.im.R;
import com.app.im.bean.FriendListBean;
import com.app.im.bean.UserInfoBean;
import com.app.im.bean.event.UpdateFriend;
import com.app.im.util.FriendUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.tg.baselib.event.EventBus;
import com.tg.commonlibrary.database.dbhelper.DBUserHelper;
import com.tg.commonlibrary.database.entity.DBUser;
import com.tg.commonlibrary.preferences.AppPreferences;
import com.tg.component.base.BaseActivity;
import com.tg.component.glide.GlideUtils;
import com.tg.component.utils.DensityUtils;
import com.tg.component.utils.HttpUtil;
import com.tg.component.views.TitleLayout;

import java.util.ArrayList;
import java.util.List;

public class BlackListActivity extends BaseActivity {

    private TitleLayout titleLayout;
    private TextView timeTv;
    private RecyclerView recycler;
    private TextView noData;
    private BaseQuickAdapter<UserInfoBean, BaseViewHolder> mAdapter;
    /**
     * Backs the adapter directly. It is only changed in place and never replaced, so the adapter
     * keeps pointing to it.
     */
    private List<UserInfoBean> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_black_list);
        // setAdapter must come before getList, because the response handler calls
        // mAdapter.notifyDataSetChanged.
        initView();
        setAdapter();
        getList();
    }

    private void initView() {
        titleLayout = findViewById(R.id.title_layout);
        timeTv = findViewById(R.id.timeTv);
        recycler = findViewById(R.id.recycler);
        noData = findViewById(R.id.no_data);
    }

    private void getList() {
        FriendUtil.getBlackList(new HttpUtil.Responses<FriendListBean>() {
            @Override
            public void onResponse(String resultData, FriendListBean friendBean) {
                list.clear();
                list.addAll(friendBean.data);
                mAdapter.notifyDataSetChanged();
                // The empty-state text shows only when the server list has no rows.
                noData.setVisibility(list.size() > 0 ? View.GONE: View.VISIBLE);
            }

            @Override
            public void onFail(int code, String message) {

            }
        });
    }

    private void setAdapter() {
        mAdapter = new BaseQuickAdapter<UserInfoBean, BaseViewHolder>(R.layout.layout_black_item, list) {
            @SuppressLint("SetTextI18n")
            @Override
            protected void convert(BaseViewHolder holder, UserInfoBean friend) {
                holder.setText(R.id.nameTextView, friend.getShowUserName());
                TextView postTv = holder.getView(R.id.postTv);
                ImageView iv_user_head = holder.getView(R.id.iv_user_head);
                // The avatar URL is the stored OSS base address with the user's avatar path
                // appended.
                GlideUtils.loadHeadImage(mActivity, AppPreferences.getOssurl(mActivity) + friend.avatar, iv_user_head);
                holder.setText(R.id.user_id,"ID " + friend.getShowUserId());
                View iv_line_status = holder.getView(R.id.iv_line_status);
                // The online marker shows only when online is the string "1". Any other value, or
                // null, hides it.
                iv_line_status.setVisibility("1".equals(friend.online)? View.VISIBLE : View.GONE);

                // The position is read when the button is tapped and is used as an index into
                // list.
                postTv.setOnClickListener(v -> post(holder.getPosition()));

            }
        };
        recycler.setLayoutManager(new LinearLayoutManager(mActivity));
        recycler.setAdapter(mAdapter);
        // Adds an 80dp blank footer once. The hasFooterLayout check prevents a second footer if
        // this code runs again.
        if (!mAdapter.hasFooterLayout()) {
            TextView footerView = new TextView(getContext());
            footerView.setHeight(DensityUtils.dip2px(mActivity, 80));
            mAdapter.addFooterView(footerView);
        }
    }

    private void post(int position) {
        String userId = list.get(position).getUserId();
        FriendUtil.removeBlackList(userId, new HttpUtil.Responses() {
            @Override
            public void onResponse(String resultData, Object object) {
                // Reloads from the server rather than removing the row locally, so the shown list
                // matches the server's state.
                getList();
                EventBus.getDefault().post(new UpdateFriend());
                // The local row is looked up by user id or external id. If there is no local row,
                // only the server side changes.
                final DBUser dbUser = DBUserHelper.queryUserIdOrExternalId(getContext(), userId);
                if (dbUser != null) {
                    dbUser.setBlacklist("0");
                    DBUserHelper.updateData(getContext(), dbUser);
                }
            }

            @Override
            public void onFail(int code, String message) {

            }
        });
    }
}
