/*
 * Shows the friend list with check marks for picking contacts, in a mode set by the "type" extra.
 * Friends come from a network request, and in card mode the passed userId is filtered out.
 * sortList gives each friend an index letter, sorts the list and fills both mFriendList
 * (displayed, bound to the adapter) and mOldFriendList (the backup) with the same bean objects.
 * Typing filters the displayed list from the backup, and the side bar scrolls to a letter. In card
 * mode a tap returns that friend as the result. In other modes a tap toggles its check, and "确定"
 * gathers the checked friends from the backup, which for NEW_GROUP creates a group and opens its
 * chat.
 */
package com.app.im.ui.contacts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.im.R;
import com.app.im.bean.ConversationType;
import com.app.im.bean.CreateGroupBean;
import com.app.im.bean.FriendListBean;
import com.app.im.bean.UserInfoBean;
import com.app.im.ui.conversation.IMChatActivity;
import com.app.im.util.DataCollections;
import com.app.im.util.FriendUtil;
import com.app.im.util.GroupUtil;
import com.app.im.util.IMDataUtils;
import com.app.im.widget.SideBar;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.tg.commonlibrary.AppConfig;
import com.tg.commonlibrary.preferences.AppPreferences;
import com.tg.component.base.BaseActivity;
import com.tg.component.glide.GlideUtils;
import com.tg.component.helper.ToastUtil;
import com.tg.component.utils.HttpUtil;
import com.tg.component.views.CommonEmptyView;
import com.tg.component.views.TitleLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 选择联系人, 类型：1:创建群组选择用户,2：点名片发送选择用户，3:添加群成员
 */
public class SelectContactsActivity extends BaseActivity implements SideBar.OnTouchingLetterChangedListener, TextWatcher {

    public static final int NEW_GROUP = 1;
    public static final int CONVERSATION_CARD = 2;
    public static final int ADD_GROUP_MEMBER = 3;
    private TitleLayout titleLayout;
    private EditText searchTv;
    private RecyclerView recycler;
    private SideBar sideBar;
    protected TextView totalView;
    protected BaseQuickAdapter<UserInfoBean, BaseViewHolder> mAdapter;
    //显示列表
    protected List<UserInfoBean> mFriendList = new ArrayList<>();
    //保存好友列表(备份列表用于搜索后恢复)
    protected List<UserInfoBean> mOldFriendList = new ArrayList<>();
    //类型
    private int type = 0;

    private String mUserId = null;

    /**
     * Starts without a userId, so no friend is filtered out.
     */
    public static void start(Context mContxt, int type) {
        Intent intent = new Intent(mContxt, SelectContactsActivity.class);
        intent.putExtra("type", type);
        mContxt.startActivity(intent);
    }

    /**
     * The caller receives the tapped friend under "cardData" in onActivityResult when type is
     * CONVERSATION_CARD.
     */
    public static void start(Fragment fragment, int type, String userId, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), SelectContactsActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("userId", userId);
        fragment.startActivityForResult(intent, requestCode);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_contacts);
        initView();
        // type defaults to 0, which matches none of the constants, and it must be read before
        // setOnListener and the row bindings use it.
        type = getIntent().getIntExtra("type", 0);
        mUserId = getIntent().getStringExtra("userId");
        setAdapter();
        getFriendList();
        setOnListener();
    }

    private void setOnListener() {
        // Card mode picks a contact by tapping, so the confirm button is hidden.
        titleLayout.setPostText("确定", view -> post());
        sideBar.setOnTouchingLetterChangedListener(this);
        searchTv.addTextChangedListener(this);
        if (type == CONVERSATION_CARD) {
            titleLayout.setPostTextVisibility(View.GONE);
        }
    }

    /**
     * Filters the backup list by case-sensitive substring on the display name, and empty text
     * restores the full list. The count label is refreshed either way.
     */
    private void search(String text) {
        if (!TextUtils.isEmpty(text)) {
            List<UserInfoBean> searchList = new ArrayList<>();
            for (UserInfoBean bean : mOldFriendList) {
                if (bean.getShowUserName() != null && bean.getShowUserName().contains(text)) {
                    searchList.add(bean);
                }
            }
            mFriendList.clear();
            mFriendList.addAll(searchList);
        } else {
            mFriendList.clear();
            mFriendList.addAll(mOldFriendList);
        }

        totalView.setText("共" + mFriendList.size() + "个联系人");
        mAdapter.notifyDataSetChanged();
    }

    protected void post() {
        ArrayList<UserInfoBean> select_list = new ArrayList<>();
        // Selections are read from the backup list, so selected friends hidden by an active search
        // are still included.
        for (UserInfoBean f : mOldFriendList) {
            // A check value of 1 marks a selected friend.
            if (f.check == 1) {
                select_list.add(f);
            }
        }
        if (select_list.size() == 0) {
            ToastUtil.toast(mActivity, "请选择联系人");
            return;
        }
        // Only NEW_GROUP acts on the selection in this method.
        switch (type) {
            case NEW_GROUP://创建群
                addGroup(select_list);
                break;
        }
    }


    private void addGroup(ArrayList<UserInfoBean> select_list) {
        showProgress("提交中...");
        GroupUtil.createGroup(select_list, new HttpUtil.Responses<CreateGroupBean>() {
            @Override
            public void onResponse(String msg, CreateGroupBean response) {
                // On success, opens the chat of the returned group_id and closes this screen; a
                // failure only hides the progress dialog.
                dismissProgress();
                ToastUtil.toast(mActivity, "创建成功");
                IMChatActivity.startActivity(mActivity, response.group_id, ConversationType.Group);
                finish();
            }

            @Override
            public void onFail(int errorCode, String msg) {
                dismissProgress();
            }
        });

    }

    protected void getFriendList() {
        FriendUtil.requestFriendList(new HttpUtil.Responses<FriendListBean>() {
            @Override
            public void onResponse(String msg, FriendListBean friendListBean) {
                List<UserInfoBean> list = new ArrayList<>();
                list.clear();
                //根据userId 过滤掉指定用户
                if (mUserId != null && type == CONVERSATION_CARD) {
                    // Removes the first friend whose id equals mUserId. The loop breaks straight
                    // after remove, so the iterator is never advanced over the changed list.
                    for (UserInfoBean bean : friendListBean.data) {
                        if (bean.getUserId().equals(mUserId)) {
                            friendListBean.data.remove(bean);
                            break;
                        }
                    }
                }
                list.addAll(friendListBean.data);


                // Fills both lists before syncRequestData runs, so an override sees the loaded
                // data.
                sortList(list);
                if (type == NEW_GROUP || type == CONVERSATION_CARD) {
                    mAdapter.notifyDataSetChanged();
                }
                // Empty hook called after each successful load.
                syncRequestData();
            }

            @Override
            public void onFail(int errorCode, String msg) {

            }
        });


    }


    /**
     * Example: names "Bob", "Ben", "Amy" give titles B, B, A. The second B gets tag = 1 because
     * tags follow input order, before sorting, and the side bar receives the sorted letters [A,
     * B].
     */
    protected void sortList(List<UserInfoBean> list) {
        HashMap<String, Object> hashMap = new HashMap<>();

        for (UserInfoBean bean : list) {
            // A blank display name is replaced with " " so getLetter always gets a non-empty
            // string.
            if (TextUtils.isEmpty(bean.getShowUserName())) {
                bean.setUserName(" ");
            }
            String letter = IMDataUtils.getLetter(bean.getShowUserName(), 1);
            if (TextUtils.isEmpty(letter)) {
                // Names whose letter comes back empty are grouped under "#".
                letter = "#";
            }
            bean.title = letter;
            if (hashMap.get(letter) != null) {
                bean.tag = 1;
            }
            hashMap.put(letter, bean);
        }

        ArrayList<String> arrayList = new ArrayList<>();
        for (String key : hashMap.keySet()) {
            arrayList.add(key);
        }

        DataCollections.sort(list);
        DataCollections.sortString(arrayList);
        sideBar.setList(arrayList);
        // Both lists hold the same bean instances, so a check toggled on a displayed row also
        // shows up in the backup.
        mFriendList.clear();
        mFriendList.addAll(list);
        mOldFriendList.clear();
        mOldFriendList.addAll(list);

        totalView.setText("共" + mFriendList.size() + "个联系人");
    }



    protected void syncRequestData() {

    }

    /**
     * 设置列表适配器
     */
    private void setAdapter() {
        mAdapter = new BaseQuickAdapter<UserInfoBean, BaseViewHolder>(R.layout.layout_contacts_select, mFriendList) {
            @Override
            protected void convert(BaseViewHolder holder, UserInfoBean userBean) {
                holder.setText(R.id.nameTextView, userBean.getShowUserName());
                ImageView check = holder.getView(R.id.check);
                // In card mode the check icon is hidden, because a tap returns the contact instead
                // of selecting it.
                check.setImageResource(userBean.check == 1 ? R.drawable.ic_check_t : R.drawable.ic_check_f);
                if (type == CONVERSATION_CARD) {
                    check.setVisibility(View.GONE);
                }
                ImageView iv_user_head = holder.getView(R.id.iv_user_head);

                if (userBean.avatar != null && userBean.avatar.contains("http")){
                    GlideUtils.loadHeadImage(mActivity,userBean.avatar, iv_user_head);
                }else {
                    GlideUtils.loadHeadImage(mActivity, AppPreferences.getOssurl(mActivity) + userBean.avatar, iv_user_head);
                }
                holder.setText(R.id.user_id, "ID " + userBean.getShowUserId());
                View iv_line_status = holder.getView(R.id.iv_line_status);
                // The online dot shows only when online equals the string "1".
                iv_line_status.setVisibility("1".equals(userBean.online) ? View.VISIBLE : View.GONE);
                ImageView ivVip = holder.getView(R.id.iv_vip_icon);
                ivVip.setVisibility(userBean.vip > 0 && AppConfig.SHOW_USER_VIP ? View.VISIBLE : View.GONE);
            }
        };
        recycler.setLayoutManager(new LinearLayoutManager(mActivity));
        recycler.setAdapter(mAdapter);
        //设置点击事件
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            if (type == CONVERSATION_CARD) {
                Intent intent = new Intent();
                intent.putExtra("cardData", mFriendList.get(position));
                setResult(RESULT_OK, intent);
                finish();
            } else {
                // Toggles the shared bean, so the selection survives later search filtering.
                if (mFriendList.get(position).check == 0) {
                    mFriendList.get(position).check = 1;
                } else {
                    mFriendList.get(position).check = 0;
                }
                mAdapter.notifyDataSetChanged();
            }
        });

        //设置获取无数据界面
        mAdapter.setEmptyView(new CommonEmptyView(getContext()));
    }

    private void initView() {
        titleLayout = findViewById(R.id.title_layout);
        searchTv = findViewById(R.id.search_tv);
        recycler = findViewById(R.id.recycler);
        sideBar = findViewById(R.id.side_bar);
        totalView = findViewById(R.id.total);
        findViewById(R.id.search_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trims the key and rejects an empty one with a toast; typing reaches search
                // through onTextChanged instead.
                String key = searchTv.getText().toString().trim();
                if (!TextUtils.isEmpty(key)) {
                    search(key);
                } else {
                    ToastUtil.toast(mActivity, "内容不能为空");
                }
            }
        });
    }


    @Override
    public void onTouchingLetterChanged(String string) {
        // The loop does not stop at the first match, so the last scrollToPosition call targets the
        // last row with that letter.
        for (int i = 0; i < mFriendList.size(); i++) {
            if (mFriendList.get(i) != null) {
                if (mFriendList.get(i).title != null) {
                    if (mFriendList.get(i).title.equals(string)) {
                        recycler.scrollToPosition(i);
                    }
                }
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Reads the trimmed field text rather than s; an empty result restores the full list.
        String key = searchTv.getText().toString().trim();
        search(key);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
