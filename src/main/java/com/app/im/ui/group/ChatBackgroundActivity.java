/*
 * Sets or clears the chat background of one friend or group. start passes the target id and the
 * conversation type by name, and onCreate turns the name back into a ConversationType. Choosing an
 * image goes through showCameraAndAlbumDialog, whose result arrives in setImagePathCallback;
 * clearing passes "" straight to saveBackground. saveBackground writes the path to the group row
 * or user row, posts a matching event with the same path, toasts and finishes.
 */
package com.app.im.ui.group;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.app.im.R;
import com.app.im.bean.ConversationType;
import com.app.im.bean.event.FriendActionEvent;
import com.app.im.bean.event.GroupActionEvent;
import com.lqr.imagepicker.bean.ImageItem;
import com.tg.baselib.event.EventBus;
import com.tg.commonlibrary.database.dbhelper.DBGroupHelper;
import com.tg.commonlibrary.database.dbhelper.DBUserHelper;
import com.tg.commonlibrary.database.entity.DBGroupInfo;
import com.tg.commonlibrary.database.entity.DBUser;
import com.tg.component.base.BaseActivity;
import com.tg.component.helper.ToastUtil;

import java.util.List;

/**
 * Chooses the background of one chat from the album or camera, or clears it. The choice is kept
 * with the friend or group in the local database and handed to an open chat by event.
 */
public class ChatBackgroundActivity extends BaseActivity {

    private String mTargetId;
    /**
     * Decides whether saveBackground writes the group table or the user table; any type other than
     * Group is treated as a user.
     */
    private ConversationType mType;

    public static void start(Context context, String targetId, ConversationType type) {
        Intent intent = new Intent(context, ChatBackgroundActivity.class);
        intent.putExtra("targetId", targetId);
        // The type travels as its name string and is restored with ConversationType.format, so the
        // two must agree.
        intent.putExtra("conversationType", type.getName());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        hasTransparentStatusBar(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_background);
        mTargetId = getIntent().getStringExtra("targetId");
        mType = ConversationType.format(getIntent().getStringExtra("conversationType"));
        // The picker gets 1 and false; setImagePathCallback uses only the first returned item.
        findViewById(R.id.tv_choose_bg).setOnClickListener(v -> showCameraAndAlbumDialog(1, false));
        findViewById(R.id.tv_clear_bg).setOnClickListener(v -> saveBackground(""));
    }

    @Override
    protected void setImagePathCallback(List<ImageItem> imageItemList) {
        // A null or empty pick leaves the background unchanged and the screen open.
        if (imageItemList != null && !imageItemList.isEmpty()) {
            saveBackground(imageItemList.get(0).path);
        }
    }

    private void saveBackground(String path) {
        if (mType == ConversationType.Group) {
            DBGroupInfo group = DBGroupHelper.queryById(mActivity, mTargetId);
            if (group != null) {
                group.setGroupBackground(path);
                DBGroupHelper.updateData(mActivity, group);
            }
            // The event is posted whether or not a local group row was found.
            EventBus.getDefault().post(new GroupActionEvent(mTargetId, 1, path));
        } else {
            // The user is looked up by user id or external id, so either form of targetId finds
            // the row.
            DBUser user = DBUserHelper.queryUserIdOrExternalId(mActivity, mTargetId);
            if (user != null) {
                user.setChatBg(path);
                DBUserHelper.updateData(mActivity, user);
            }
            EventBus.getDefault().post(new FriendActionEvent(FriendActionEvent.SET_CHAT_BG, mTargetId, path));
        }
        ToastUtil.toast(mActivity, "设置成功");
        finish();
    }
}
