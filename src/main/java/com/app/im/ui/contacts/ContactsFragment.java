/*
 * Shows the user's friends as an alphabetical contact list with a letter side bar, plus entries
 * for new friends, groups and the blacklist. Friends come first from the local database, read on a
 * background pool, and then from the server. Both sources go through handlerFriendList, which
 * gives each friend a letter title, writes it back to the database, sorts the rows and letters and
 * refills the adapter's list. Events from elsewhere patch one row's online state, reload the list
 * or show the new-friend marker. A popup, built on first use, opens the add-friend, add-group,
 * new-group and QR scan screens, and the scan result comes back through onActivityResult.
 */
package com.app.im.ui.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.im.R;
import com.app.im.bean.CommonParamsBean;
import com.app.im.bean.FriendListBean;
import com.app.im.bean.UserInfoBean;
import com.app.im.bean.event.ClosePageEvent;
import com.app.im.bean.event.DeleteConversationEvent;
import com.app.im.bean.event.FirstEvent;
import com.app.im.bean.event.FriendActionEvent;
import com.app.im.bean.event.GroupActionEvent;
import com.app.im.bean.event.UpdateFriend;
import com.app.im.bean.event.VanishEvent;
import com.app.im.ui.conversation.IMChatActivity;
import com.app.im.ui.group.GroupInfoActivity;
import com.app.im.ui.group.MyGroupListActivity;
import com.app.im.util.DataCollections;
import com.app.im.util.FriendUtil;
import com.app.im.util.IMChatManager;
import com.app.im.util.IMDataUtils;
import com.tg.component.utils.LogUtils;
import com.app.im.util.UserGroupInfoManager;
import com.app.im.widget.AddFriendPopup;
import com.app.im.widget.SideBar;
import com.app.im.widget.UserAndGroupHeadView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.tg.baselib.event.EventBus;
import com.tg.commonlibrary.AppConfig;
import com.tg.commonlibrary.database.dbhelper.DBUserHelper;
import com.tg.commonlibrary.database.entity.DBUser;
import com.tg.commonlibrary.preferences.AppPreferences;
import com.tg.component.base.BaseFragment;
import com.tg.component.helper.ToastUtil;
import com.tg.component.qrcode.QrcodeScannerFragment;
import com.tg.component.utils.DensityUtils;
import com.tg.component.utils.HttpUtil;
import com.tg.component.utils.StatusBarUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContactsFragment extends BaseFragment implements SideBar.OnTouchingLetterChangedListener {

    /**
     * Request code for the scanner, passed by showPopup.
     */
    private final int SCAN_CODE = 1001;
    private static final int NEW_GROUP = 1002;
    private RelativeLayout newFriend;
    private LinearLayout blackList;
    private LinearLayout myGroup;
    private ImageView add;
    private View statusBar;
    private RecyclerView recyclerView;
    private SideBar sideBar;
    private ImageView newFriendIcon;
    private ImageView newFriendMsg;
    private AddFriendPopup mAddPopup;
    /**
     * Bound to mList, which is cleared and refilled in place so the adapter keeps the same list
     * object.
     */
    private BaseQuickAdapter<UserInfoBean, BaseViewHolder> mAdapter;
    private List<UserInfoBean> mList = new ArrayList<>();
    private View searchLayout;
    private TextView noData;
    private SwipeRefreshLayout refreshLayout;

    public static ContactsFragment newInstance() {
        return new ContactsFragment();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_contacts;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        setAdapter();
        onClickListener();
        onEvent();
        // initView, setAdapter and initData must run in this order, because the data path uses
        // mAdapter, sideBar and noData, which are set up by the earlier calls.
        initData();
    }

    private void initData() {
        // Shows cached friends from the database first, then replaces them with the server list
        // when it arrives; getFriendListByDB asks for that list once the cache is shown, so the
        // cache never lands over it.
        getFriendListByDB();
    }

    private void onClickListener() {
        add.setOnClickListener(v -> showPopup(v));
        sideBar.setOnTouchingLetterChangedListener(this);
        searchLayout.setOnClickListener(v -> startActivity(new Intent(mActivity, SearchUserNewActivity.class)));
        newFriend.setOnClickListener(v -> {
            startActivity(new Intent(mActivity, NewFriendActivity.class));
            // The new-friend marker is hidden as the screen opens, and a VanishEvent is posted to
            // other listeners.
            newFriendMsg.setVisibility(View.GONE);
            EventBus.getDefault().post(new VanishEvent());
        });
        myGroup.setOnClickListener(v -> startActivity(new Intent(mActivity, MyGroupListActivity.class)));
        blackList.setOnClickListener(v -> startActivity(new Intent(mActivity, BlackListActivity.class)));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner stops at once instead of waiting for the response, and the list
                // updates whenever the reply arrives.
                refreshLayout.setRefreshing(false);
                requestFriendList();
            }
        });

    }

    private void onEvent() {
        // Type 1 carries one user's online state and only patches that row. Any other type reloads
        // the whole list from the server.
        subscribeEvent(UpdateFriend.class, updateFriend -> {
            // 联系人在线状态更新
            if (updateFriend.type == 1) {
                updateFriendOnline(updateFriend);
            } else {
                requestFriendList();
            }
        });

        subscribeEvent(FriendActionEvent.class, event -> {
            // Event types not listed here are ignored.
            switch (event.getType()) {
                case "add_friend":
                    newFriendMsg.setVisibility(View.VISIBLE);
                    break;
                case "request_friend":
                    requestFriendList();
                    break;
                case "delete_friend":
                    requestFriendList();
                    // For a deleted friend, the conversation is removed, any open chat page for
                    // that user is asked to close, and the local database row is deleted, so the
                    // friend no longer appears in the cached list.
                    String fromId = event.getFromId();
                    EventBus.getDefault().post(new DeleteConversationEvent(fromId));
                    EventBus.getDefault().post(new ClosePageEvent(IMChatActivity.class,1,fromId));
                    DBUser dbUser = DBUserHelper.queryUserIdOrExternalId(getContext(), event.getFromId());
                    if (dbUser != null) {
                        DBUserHelper.deleteData(this.mActivity, dbUser);
                    }
                    break;
            }
        });

        subscribeEvent(GroupActionEvent.class, event -> {
            // Group event type 9 also shows the new-friend marker. Other group event types are
            // ignored here.
            if (event.getType() == 9) {
                newFriendMsg.setVisibility(View.VISIBLE);
            }
        });

        subscribeEvent(FirstEvent.class, event -> {
            requestFriendList();
        });
    }

    private void updateFriendOnline(UpdateFriend friend) {
        if (friend == null || mAdapter == null) {
            return;
        }
        // Scans the shown rows in order and changes and redraws only the first row with the same
        // user id. A null userId matches nothing.
        for (int i = 0; i < mAdapter.getData().size(); i++) {
            UserInfoBean bean = mAdapter.getData().get(i);
            if (friend.userId != null && friend.userId.equals(bean.getUserId())) {
                bean.online = friend.online;
                mAdapter.notifyItemChanged(i);
                break;
            }
        }
    }

    private void showPopup(View v) {
        // The popup and its four entries are built once and reused on later taps.
        if (mAddPopup == null) {
            mAddPopup = new AddFriendPopup(mActivity);
            List<CommonParamsBean> list = new ArrayList<>();
            list.add(new CommonParamsBean(R.mipmap.im_ic_add_friend, "添加好友"));
            list.add(new CommonParamsBean(R.mipmap.im_ic_add_group, "添加群组"));
            list.add(new CommonParamsBean(R.mipmap.im_ic_group_chat, "发起群聊"));
            list.add(new CommonParamsBean(R.mipmap.im_ic_scan, "扫一扫"));
            mAddPopup.setList(list);
            mAddPopup.setOnItemClickCallbackListener(new AddFriendPopup.OnItemClickCallbackListener() {
                @Override
                public void onItem(int postion, CommonParamsBean bean) {
                    mAddPopup.dismiss();
                    // Positions follow the order in which the entries were added above: 0 is add
                    // friend, 1 is add group, 2 is new group chat and 3 is scan.
                    switch (postion) {
                        case 0:
                            startActivity(new Intent(mActivity, SearchUserActivity.class));
                            break;
                        case 1:
                            SearchGroupActivity.start(mActivity);
                            break;
                        case 2:
                            SelectContactsActivity.start(mActivity, SelectContactsActivity.NEW_GROUP);
                            break;
                        case 3:
                            // Launched with SCAN_CODE so that onActivityResult can tell the scan
                            // result apart from other results.
                            QrcodeScannerFragment.launch(ContactsFragment.this, SCAN_CODE);
                            break;
                    }
                }
            });
        }
        mAddPopup.showAtLocation(v);
    }

    private void requestFriendList() {
        FriendUtil.requestFriendList(new HttpUtil.Responses<FriendListBean>() {
            @Override
            public void onResponse(String resultData, FriendListBean friendListBean) {
                // A null body or a failed request leaves the current list as it is.
                if (friendListBean != null) {
                    handlerFriendList(friendListBean.data);
                }
            }
            @Override
            public void onFail(int code, String message) {

            }
        });
    }

    private void handlerFriendList(List<UserInfoBean> list) {
        if (list == null) {
            return;
        }
        // Maps each letter title to the last friend seen with that title. Only the keys are used,
        // as the side bar letters.
        HashMap<String, Object> header = new HashMap<>();
        for (UserInfoBean bean : list) {
            // The title is the first letter that IMDataUtils.getLetter returns for the shown name.
            // An empty result puts the friend in the "#" group.
            String title = IMDataUtils.getLetter(bean.getShowUserName(), 1);
            if (TextUtils.isEmpty(title)) {
                title = "#";
            }
            bean.title = title;
            // tag is set to 1 on each friend whose title was already seen earlier in the input
            // list, and the first friend for each letter keeps its tag. Example: Anna, Alex, Bob
            // gives Alex tag 1 and leaves Anna and Bob unchanged.
            if (header.get(title) != null) {
                bean.tag = 1;
            }
            header.put(title, bean);
            // Each friend is saved on the background pool as a friend (relation "1") and not
            // blacklisted (blacklist "0"). These writes run separately from the UI update below,
            // and they happen for cached and server lists alike.
            IMChatManager.getFixedThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    if (bean != null) {
                        bean.relation = "1";
                        bean.blacklist = "0";
                        DBUser dbUser = UserGroupInfoManager.formatDBUser(bean);
                        DBUserHelper.insertAndUpdateData(mActivity, dbUser);
                    }

                }
            });
        }
        ArrayList<String> sideList = new ArrayList<>();
        for (String key : header.keySet()) {
            sideList.add(key);
        }
        // Rows and letters are sorted here, after the titles are set, using the DataCollections
        // helpers.
        DataCollections.sort(list);
        DataCollections.sortString(sideList);
        sideBar.setList(sideList);
        mList.clear();
        mList.addAll(list);
        mAdapter.notifyDataSetChanged();
        // The empty-state text shows only for an empty list.
        noData.setVisibility(mList.size() > 0 ? View.GONE: View.VISIBLE);
    }


    private void getFriendListByDB() {
        IMChatManager.getFixedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                // Stops if the fragment has no activity to read the database with.
                if (mActivity == null) {
                    return;
                }
                List<DBUser> dbUsers = DBUserHelper.queryFriendList(mActivity);
                // If the query returns null, nothing is shown and the server request is skipped,
                // because that request is only made from the callback below.
                if (dbUsers != null) {
                    LogUtils.i("====我的好友列表db", "  " + dbUsers.size());
                    final List<UserInfoBean> list = new ArrayList<>();
                    for (DBUser user : dbUsers) {
                        UserInfoBean userInfoBean = UserGroupInfoManager.formatUserInfoBean(user);
                        list.add(userInfoBean);
                    }
                    // The adapter and views may only be changed on the UI thread, so the converted
                    // list is handed back there.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handlerFriendList(list);
                            requestFriendList();
                        }
                    });
                }
            }
        });
    }

    private void setAdapter() {
        mAdapter = new BaseQuickAdapter<UserInfoBean, BaseViewHolder>(R.layout.layout_contacts, mList) {
            @Override
            protected void convert(BaseViewHolder holder, UserInfoBean userBean) {
                TextView nameTextView = holder.getView(R.id.nameTextView);
                nameTextView.setText(userBean.getShowUserName());

                UserAndGroupHeadView ivHead = holder.getView(R.id.iv_user_head);
                ImageView iv_line_status = holder.getView(R.id.iv_line_status);
                ImageView ivVip = holder.getView(R.id.iv_vip_icon);
                // The head view's tag records the avatar it last loaded, so a recycled row reloads
                // the image only when the avatar string differs.
                if (ivHead.getTag() == null || !ivHead.getTag().toString().equals(userBean.avatar)) {
                    ivHead.setTag(userBean.avatar);
                    // Avatars containing "http" are used as full URLs. Other avatars are appended
                    // to the OSS base address.
                    if (userBean.avatar != null && userBean.avatar.contains("http")) {
                        ivHead.setOneImageUrl(userBean.avatar);
                    } else {
                        ivHead.setOneImageUrl(AppPreferences.getOssurl(getActivity()) + userBean.avatar);
                    }
                }
                holder.setText(R.id.user_id, "ID " + userBean.getShowUserId());
                // The icon is always visible, and only its look changes. The friend counts as
                // online only when online is "1".
                UserGroupInfoManager.setUserOnlineStatusIcon(iv_line_status, "1".equals(userBean.online));
                iv_line_status.setVisibility(View.VISIBLE);

                // The VIP badge and the red name both require vip above 0 and SHOW_USER_VIP turned
                // on. Otherwise the badge is hidden and the name gets a fixed ARGB colour int.
                if (userBean.vip > 0 && AppConfig.SHOW_USER_VIP) {
                    ivVip.setVisibility(View.VISIBLE);
                } else {
                    ivVip.setVisibility(View.GONE);
                }

                if (userBean.vip > 0 && AppConfig.SHOW_USER_VIP) {
                    nameTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                } else {
                    nameTextView.setTextColor(-16775391);
                }
            }
        };
        setReclerViewAnimator(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        recyclerView.setAdapter(mAdapter);
        // Adds one 80dp blank footer below the last row, with a check that prevents adding it
        // twice.
        if (!mAdapter.hasFooterLayout()) {
            TextView footerView = new TextView(getContext());
            footerView.setHeight(DensityUtils.dip2px(mActivity, 80));
            mAdapter.addFooterView(footerView);
        }

        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            // Opens the friend's profile with a mode value of 1. The position indexes mList
            // directly.
            FriendUserInfoActivity.start(mActivity, mList.get(position).getUserId(), 1);
        });
    }


    private void initView() {
        statusBar = findViewById(R.id.status_bar);
        add = findViewById(R.id.add);
        recyclerView = findViewById(R.id.recycler);
        sideBar = findViewById(R.id.side_bar);
        statusBar.getLayoutParams().height = StatusBarUtil.getStatusHeight(mActivity);
        searchLayout = findViewById(R.id.search_layout);
        newFriend = findViewById(R.id.new_friend);
        myGroup = findViewById(R.id.myGroup);
        blackList = findViewById(R.id.blackList);
        noData = findViewById(R.id.no_data);
        refreshLayout = findViewById(R.id.swipeRefreshLayout);
        newFriendIcon = findViewById(R.id.iv_1);
        newFriendMsg = findViewById(R.id.new_friend_msg);
    }

    @Override
    public void onTouchingLetterChanged(String s) {
        // Each row whose title equals the touched letter gets a scroll call, so the last matching
        // row is the final target. A letter with no rows leaves the list where it is.
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i) != null && mList.get(i).title != null) {
                if (mList.get(i).title.equals(s)) {
                    recyclerView.scrollToPosition(i);
                }
            }
        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the scan request code is handled, and other results are ignored.
        switch (requestCode) {
            case SCAN_CODE:
                if (data != null) {
                    String code = data.getStringExtra("qrcode_result");
                    Log.e("-------", "联系人页面二维码内容：" + code);
                    try {
                        // The result is split on ":". split[0] must equal one of the two literal
                        // prefixes below, and split[1] is the id. A null result, or one with no
                        // colon, throws, and the catch shows an invalid-code toast. An unknown
                        // prefix or an empty id does nothing.
                        String[] split = code.split(":");
                        String userId = split[1];
                        if (!TextUtils.isEmpty(userId) && split[0].equals("userId22222")) {
                            FriendUserInfoActivity.start(mActivity, userId);
                        } else if (!TextUtils.isEmpty(userId) && split[0].equals("groupId22222")) {
                            GroupInfoActivity.start(mActivity, userId);
                        }
                    } catch (Exception e) {
                        ToastUtil.toast(mActivity, "无效的二维码");
                    }
                }
                break;
        }
    }

    private void searchUser(String userId) {
    }
}
