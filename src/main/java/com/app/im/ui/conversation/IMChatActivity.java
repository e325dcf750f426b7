/*
 * Hosts the chat for one friend or group. onCreate attaches IMChatFragment before checking the
 * extras, so the fragment is present even when targetId or conversationType is missing; the title
 * button, info loading and close subscription are then skipped. For a group, the stored background
 * shows first, and the server info later sets the title and is handed to the fragment. For a
 * friend, the user info sets the title and background and is passed to the fragment. A four-thread
 * pool is created on demand by initFixedThreadPool and stopped in onDestroy.
 */
package com.app.im.ui.conversation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.app.im.R;
import com.app.im.bean.ConversationType;
import com.app.im.bean.EMGroupOptionMessageBody;
import com.app.im.bean.GroupInfoBeanV2;
import com.app.im.bean.MessageType;
import com.app.im.bean.event.ClosePageEvent;
import com.app.im.ui.contacts.FriendUserInfoActivity;
import com.app.im.ui.group.GroupInfoActivity;
import com.app.im.util.GroupUtil;
import com.app.im.util.UserGroupInfoManager;
import com.bumptech.glide.Glide;
import com.tg.commonlibrary.database.dbhelper.DBGroupHelper;
import com.tg.commonlibrary.database.entity.DBGroupInfo;
import com.tg.commonlibrary.preferences.AppPreferences;
import com.tg.component.base.BaseActivity;
import com.tg.component.helper.ToastUtil;
import com.tg.component.utils.HttpUtil;
import com.tg.component.views.TitleLayout;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The chat screen: hosts IMChatFragment for the "targetId" and "conversationType" extras, shows the
 * friend's or group's name and the chat background, and closes when the friend or group goes away.
 */
public class IMChatActivity extends BaseActivity {

    /**
     * Stays null until initFixedThreadPool runs, so users of the pool must call that first.
     */
    public ExecutorService mFixedThreadPool;

    private TitleLayout mTitleLayout;
    private ImageView mIvChatBg;
    private IMChatFragment mFragment;
    private String mTargetId;
    private ConversationType mConversationType;
    /**
     * Starts as "" so getIMTitle never returns null.
     */
    private String mTitle = "";

    public static void startActivity(Context context, String targetId, ConversationType type) {
        Intent intent = new Intent(context, IMChatActivity.class);
        intent.putExtra("targetId", targetId);
        // The type travels as its name string and is parsed back by ConversationType.format in
        // onCreate.
        intent.putExtra("conversationType", type == null ? null : type.getName());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        hasTransparentStatusBar(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_im_chat);
        mTargetId = getIntent().getStringExtra("targetId");
        mConversationType = ConversationType.format(getIntent().getStringExtra("conversationType"));
        mTitleLayout = findViewById(R.id.title_layout);
        mIvChatBg = findViewById(R.id.iv_chat_bg);

        mFragment = IMChatFragment.newInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, mFragment).commit();

        // The early return skips every step that uses mTargetId, including the close subscription,
        // whose handler calls mTargetId.equals.
        if (mTargetId == null || mConversationType == null) {
            return;
        }
        mTitleLayout.setPostImg(v -> {
            if (mConversationType == ConversationType.Group) {
                GroupInfoActivity.start(mActivity, mTargetId);
            } else {
                FriendUserInfoActivity.start(mActivity, mTargetId);
            }
        });
        if (mConversationType == ConversationType.Group) {
            // The stored background is shown before the network request, so it appears without
            // waiting for the server.
            DBGroupInfo group = DBGroupHelper.queryById(mActivity, mTargetId);
            if (group != null) {
                setChatBgImage(group.getGroupBackground());
            }
            getGroupInfo();
        } else {
            // The callback is moved to the UI thread and dropped when the info is null or the
            // screen is finishing.
            UserGroupInfoManager.getUserInfo(mActivity, mTargetId, true, userInfo -> runOnUiThread(() -> {
                if (userInfo == null || isFinishing()) return;
                setTitle(userInfo.getShowUserName());
                setChatBgImage(userInfo.chatBg);
                mFragment.initUserInfo(userInfo);
            }));
        }

        subscribeEvent(ClosePageEvent.class, event -> {
            // Events aimed at other page classes are ignored.
            if (event.getPageClass() != IMChatActivity.class) return;
            Object obj = event.getObj();
            if (obj instanceof EMGroupOptionMessageBody) {
                EMGroupOptionMessageBody body = (EMGroupOptionMessageBody) obj;
                // A group notice closes only the chat of that group. The toast tells dissolution,
                // where optionType equals DISSOLVE_GROUP's name, apart from removal.
                if (!mTargetId.equals(body.getGroupId())) return;
                ToastUtil.toast(mActivity, MessageType.DISSOLVE_GROUP.getName().equals(body.getOptionType())
                        ? "该群已解散" : "你已被移出该群");
                finish();
            } else if (obj != null && mTargetId.equals(obj.toString())) {
                finish();
            }
        });
    }

    /**
     * Fetches the group from the server and hands it to the chat; the name becomes the title.
     */
    public void getGroupInfo() {
        GroupUtil.requestGroupInfo(mActivity, mTargetId, new HttpUtil.Responses<GroupInfoBeanV2>() {
            @Override
            public void onResponse(String resultData, GroupInfoBeanV2 groupInfo) {
                if (groupInfo == null || isFinishing()) return;
                // Saved locally first, so a later failure in onFail can fall back to this copy.
                UserGroupInfoManager.setLocalGroupInfo(groupInfo);
                setTitle(groupInfo.group_name);
                mFragment.setGroupInfo(groupInfo, 0);
            }

            @Override
            public void onFail(int code, String servers_msg) {
                if (isFinishing()) return;
                // On failure only the title is restored from the local copy; the fragment gets no
                // group info.
                GroupInfoBeanV2 local = UserGroupInfoManager.getLocalGroupInfo(mTargetId);
                if (local != null) {
                    setTitle(local.group_name);
                }
            }
        });
    }

    public void setTitle(String title) {
        // null is stored as "" so getIMTitle and the title bar never receive null.
        mTitle = title == null ? "" : title;
        mTitleLayout.setTitle(mTitle);
    }

    public String getIMTitle() {
        return mTitle;
    }

    public ConversationType getConversationType() {
        return mConversationType;
    }

    public IMChatFragment getIMFragment() {
        return mFragment;
    }

    /**
     * Shows the background stored under fileName in the file store; an empty name clears it.
     */
    public void setChatBgImage(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            mIvChatBg.setImageDrawable(null);
            return;
        }
        // A leading "/" is read as a local file path and a leading "http" as a full URL. Anything
        // else is appended to the base from AppPreferences.getOssurl, so "bg.jpg" becomes that
        // base followed by "bg.jpg".
        if (fileName.startsWith("/")) {
            Glide.with(this).load(new File(fileName)).into(mIvChatBg);
        } else {
            Glide.with(this).load(fileName.startsWith("http") ? fileName : AppPreferences.getOssurl(mActivity) + fileName).into(mIvChatBg);
        }
    }

    /**
     * A second call keeps the existing pool instead of making a new one.
     */
    public void initFixedThreadPool() {
        if (mFixedThreadPool == null) {
            mFixedThreadPool = Executors.newFixedThreadPool(4);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mFixedThreadPool != null) {
            // shutdownNow interrupts running tasks and drops queued ones, so work on the pool
            // stops once the screen is destroyed.
            mFixedThreadPool.shutdownNow();
        }
    }
}
