/*
 * Shows a user's profile and offers only the actions that fit the relation between that user and
 * the current user. onCreate wires the buttons and subscribes to remark and friend updates. It
 * then starts two independent loads: the user info, and loadRelation, which queries the friend
 * list and the blacklist. Each response writes mUser, isFriend or isBlack and then calls bindData,
 * which redraws everything from those three fields, so the responses may arrive in any order.
 * Blacklist and delete actions call the server and post UpdateFriend, which other screens and this
 * one answer by reloading.
 */
package com.app.im.ui.contacts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.im.R;
import com.app.im.bean.ConversationType;
import com.app.im.bean.FriendListBean;
import com.app.im.bean.UserInfoBean;
import com.app.im.bean.event.ClosePageEvent;
import com.app.im.bean.event.DeleteConversationEvent;
import com.app.im.bean.event.UpdateFriend;
import com.app.im.bean.event.UpdateRemark;
import com.app.im.ui.conversation.IMChatActivity;
import com.app.im.util.FriendUtil;
import com.app.im.util.IMChatManager;
import com.app.im.util.UserGroupInfoManager;
import com.tg.baselib.event.EventBus;
import com.tg.commonlibrary.preferences.AppPreferences;
import com.tg.component.base.BaseActivity;
import com.tg.component.bean.BaseBean;
import com.tg.component.glide.GlideUtils;
import com.tg.component.helper.ToastUtil;
import com.tg.component.utils.HttpUtil;

/**
 * A user's profile: send a message, add as friend when not one, remark, blacklist add/remove and
 * delete. The optional "from" extra is 1 from the contacts list or the id of the group the user
 * was tapped in.
 */
public class FriendUserInfoActivity extends BaseActivity {

    private ImageView ivHead;
    private TextView tvName, tvId, tvRemark, tvSend, tvAdd, tvBlack, tvDelete;
    private String mUserId;
    private UserInfoBean mUser;
    private boolean isFriend;
    private boolean isBlack;

    public static void start(Context context, String userId) {
        start(context, userId, (String) null);
    }

    /**
     * The int is stored as its decimal text, so 1 becomes "1"; every overload ends in the same
     * String extra.
     */
    public static void start(Context context, String userId, int from) {
        start(context, userId, String.valueOf(from));
    }

    public static void start(Context context, String userId, String from) {
        Intent intent = new Intent(context, FriendUserInfoActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        hasTransparentStatusBar(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_user_info);
        mUserId = getIntent().getStringExtra("userId");
        ivHead = findViewById(R.id.iv_head);
        tvName = findViewById(R.id.tv_name);
        tvId = findViewById(R.id.tv_id);
        tvRemark = findViewById(R.id.tv_remark);
        tvSend = findViewById(R.id.tv_send_msg);
        tvAdd = findViewById(R.id.tv_add_friend);
        tvBlack = findViewById(R.id.tv_black);
        tvDelete = findViewById(R.id.tv_delete_friend);

        // Finishing after opening the chat keeps this profile from staying in the back stack under
        // the chat.
        tvSend.setOnClickListener(v -> {
            IMChatActivity.startActivity(mActivity, mUserId, ConversationType.Friend);
            finish();
        });
        tvAdd.setOnClickListener(v -> AddFriendActivity.start(mActivity, mUserId));
        // Passes the current remark, or "" when no user data has arrived yet.
        tvRemark.setOnClickListener(v -> FriendRemarkActivity.start(mActivity, mUserId, mUser == null ? "" : mUser.remark));
        tvBlack.setOnClickListener(v -> toggleBlack());
        tvDelete.setOnClickListener(v -> deleteFriend());

        // The new remark is stored on mUser only when mUser exists; bindData runs either way.
        subscribeEvent(UpdateRemark.class, e -> {
            if (mUser != null) mUser.remark = e.remark;
            bindData();
        });
        subscribeEvent(UpdateFriend.class, e -> loadRelation());

        // The result is applied on the UI thread and dropped when it is null or the screen is
        // finishing. If loadRelation already filled mUser, that remark replaces the fetched
        // object's remark, so the friend-list remark survives whichever response comes second.
        UserGroupInfoManager.getUserInfo(mActivity, mUserId, true, userInfo -> runOnUiThread(() -> {
            if (userInfo == null || isFinishing()) return;
            String remark = mUser == null ? userInfo.remark : mUser.remark;
            mUser = userInfo;
            mUser.remark = remark;
            bindData();
        }));
        loadRelation();
    }

    /** Friendship, remark and blacklist come from the friend list and the blacklist. */
    private void loadRelation() {
        FriendUtil.requestFriendList(new HttpUtil.Responses<FriendListBean>() {
            @Override
            public void onResponse(String msg, FriendListBean bean) {
                // Reset before scanning, so a reload after an unfriend clears the flag. A match on
                // either the internal or the external id counts. When mUser is still null, the
                // friend-list entry itself becomes mUser; otherwise only its remark is copied.
                isFriend = false;
                if (bean != null && bean.data != null) {
                    for (UserInfoBean u : bean.data) {
                        if (mUserId.equals(u.getUserId()) || mUserId.equals(u.getExternalId())) {
                            isFriend = true;
                            if (mUser == null) mUser = u;
                            mUser.remark = u.remark;
                        }
                    }
                }
                bindData();
            }

            @Override
            public void onFail(int code, String msg) {
            }
        });
        // The blacklist matches only on getUserId, while the friend list also checks the external
        // id.
        FriendUtil.getBlackList(new HttpUtil.Responses<FriendListBean>() {
            @Override
            public void onResponse(String msg, FriendListBean bean) {
                isBlack = false;
                if (bean != null && bean.data != null) {
                    for (UserInfoBean u : bean.data) {
                        if (mUserId.equals(u.getUserId())) isBlack = true;
                    }
                }
                bindData();
            }

            @Override
            public void onFail(int code, String msg) {
            }
        });
    }

    /**
     * Works with mUser null: the avatar, name and id are left untouched, and only the remark text
     * and the visibilities are set. Remark and delete show only for friends, and add shows only
     * for a non-friend who is not me. Blacklist and send are hidden on my own profile.
     */
    private void bindData() {
        boolean isMe = IMChatManager.isMe(mUserId);
        if (mUser != null) {
            GlideUtils.loadHeadImage(mActivity, AppPreferences.getOssurl(mActivity) + mUser.avatar, ivHead);
            tvName.setText(mUser.getShowUserName());
            tvId.setText("ID: " + mUser.getShowUserId());
        }
        tvRemark.setText(mUser == null || TextUtils.isEmpty(mUser.remark) ? "设置备注" : "备注: " + mUser.remark);
        tvRemark.setVisibility(isFriend ? View.VISIBLE : View.GONE);
        tvAdd.setVisibility(!isFriend && !isMe ? View.VISIBLE : View.GONE);
        tvDelete.setVisibility(isFriend ? View.VISIBLE : View.GONE);
        tvBlack.setVisibility(isMe ? View.GONE : View.VISIBLE);
        tvBlack.setText(isBlack ? "移出黑名单" : "加入黑名单");
        tvSend.setVisibility(isMe ? View.GONE : View.VISIBLE);
    }

    /**
     * The request is chosen from the current isBlack. On success the flag is flipped locally, and
     * the posted UpdateFriend also makes this screen run loadRelation again. A failure changes
     * nothing and shows nothing.
     */
    private void toggleBlack() {
        HttpUtil.Responses<BaseBean> cb = new HttpUtil.Responses<BaseBean>() {
            @Override
            public void onResponse(String msg, BaseBean bean) {
                isBlack = !isBlack;
                ToastUtil.toast(mActivity, isBlack ? "已加入黑名单" : "已移出黑名单");
                EventBus.getDefault().post(new UpdateFriend());
                bindData();
            }

            @Override
            public void onFail(int code, String msg) {
            }
        };
        if (isBlack) {
            FriendUtil.removeBlackList(mUserId, cb);
        } else {
            FriendUtil.addBlackList(mUserId, cb);
        }
    }

    /**
     * On success it removes the conversation and refreshes the friend lists. It then asks any open
     * chat with this user to close, through ClosePageEvent type 1 carrying the id, which
     * IMChatActivity matches with toString. Finally it finishes this screen.
     */
    private void deleteFriend() {
        FriendUtil.deleteFriend(mUserId, new HttpUtil.Responses<BaseBean>() {
            @Override
            public void onResponse(String msg, BaseBean bean) {
                ToastUtil.toast(mActivity, "已删除好友");
                EventBus.getDefault().post(new DeleteConversationEvent(mUserId));
                EventBus.getDefault().post(new UpdateFriend());
                EventBus.getDefault().post(new ClosePageEvent(IMChatActivity.class, 1, mUserId));
                finish();
            }

            @Override
            public void onFail(int code, String msg) {
            }
        });
    }
}
