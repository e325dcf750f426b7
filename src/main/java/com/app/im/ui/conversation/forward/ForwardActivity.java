/*
 * Lets the user pick a conversation to forward one message to. start puts the message into the
 * intent, and onCreate reads it back into mMessage and fills list from IMChatManager's
 * conversation list. The adapter draws each row through setUserInfo. A tap opens an
 * IMForwardDialog whose send button calls forward, which builds a fresh outgoing EMMessage from
 * mMessage's body and type, hands it to IMChatManager.sendMessage and closes the screen. Both
 * mMessage and list are set in onCreate before any row can be tapped, because the click handler
 * and forward read them.
 */
package com.app.im.ui.conversation.forward;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.im.R;
import com.app.im.bean.ConversationInfo;
import com.app.im.bean.ConversationType;
import com.app.im.bean.EMMessage;
import com.app.im.bean.MessageDirection;
import com.app.im.bean.MessageStatus;
import com.app.im.bean.UserInfoBean;
import com.app.im.util.IMChatManager;
import com.app.im.widget.IMForwardDialog;
import com.app.im.widget.UserAndGroupHeadView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.tg.commonlibrary.database.entity.DBGroupInfo;
import com.tg.commonlibrary.preferences.AppPreferences;
import com.tg.component.base.BaseActivity;
import com.tg.component.helper.ToastUtil;
import com.tg.component.views.TitleLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the conversations; tapping one asks for confirmation and sends a copy of the message there.
 */
public class ForwardActivity extends BaseActivity {

    /**
     * The message being forwarded, read from the "message" extra. When the extra is missing it is
     * null and forward sends nothing.
     */
    private EMMessage mMessage;
    /**
     * Backs the adapter directly, so a click position indexes the same list the rows were drawn
     * from.
     */
    private final List<ConversationInfo> list = new ArrayList<>();

    public static void start(Context context, EMMessage message) {
        Intent intent = new Intent(context, ForwardActivity.class);
        // The EMMessage travels as a serializable extra under "message", the key onCreate reads
        // back.
        intent.putExtra("message", message);
        context.startActivity(intent);
    }

    /** Shows a conversation's avatar and name: the group's for a group, else the user's. */
    public static void setUserInfo(Context context, ConversationInfo item, UserAndGroupHeadView headView, TextView nameView) {
        // The stored avatar value is appended to this prefix. When the group or user is not
        // loaded, the head gets "" and the name falls back to the raw target id.
        String ossUrl = AppPreferences.getOssurl(context);
        if (item.getConversationType() == ConversationType.Group) {
            DBGroupInfo group = item.getDbGroupInfo();
            headView.setOneImageUrl(group == null ? "" : ossUrl + group.getAvatar());
            nameView.setText(group == null ? item.getTargetId() : group.getName());
        } else {
            UserInfoBean user = item.getUser();
            headView.setOneImageUrl(user == null ? "" : ossUrl + user.avatar);
            nameView.setText(user == null ? item.getTargetId() : user.getShowUserName());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        hasTransparentStatusBar(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_im_pick_list);
        // Read before the list is built. Rows can still be tapped if this is null, but forward
        // then returns early.
        mMessage = (EMMessage) getIntent().getSerializableExtra("message");
        TitleLayout titleLayout = findViewById(R.id.title_layout);
        titleLayout.setTitle("选择会话");
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        // handlerConversationList reshapes the raw list before it is shown. The list is loaded
        // once here and is not refreshed while the screen is open.
        list.addAll(IMChatManager.handlerConversationList(IMChatManager.getConversationList(mActivity)));
        BaseQuickAdapter<ConversationInfo, BaseViewHolder> adapter =
                new BaseQuickAdapter<ConversationInfo, BaseViewHolder>(R.layout.item_im_forward, list) {
                    @Override
                    protected void convert(@NonNull BaseViewHolder holder, ConversationInfo item) {
                        setUserInfo(mActivity, item, holder.getView(R.id.iv_head), holder.getView(R.id.tv_name));
                    }
                };
        // position is the adapter position, which matches list because the adapter was built on
        // that same list.
        adapter.setOnItemClickListener((a, v, position) -> {
            ConversationInfo item = list.get(position);
            IMForwardDialog dialog = new IMForwardDialog(mActivity);
            dialog.setTitle("发送给");
            dialog.setLeftOnClick("取消", null);
            // Only the right-hand button sends. The left one passes null, so it adds no action of
            // its own.
            dialog.setRightOnClick("发送", view -> {
                forward(item);
            });
            dialog.show();
            // setData runs after show, filling the dialog with the chosen conversation and the
            // original message.
            dialog.setData(item, mMessage);
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Copies only the body and type from the original. Sender, direction, id, time and status are
     * all set fresh, so the result is a new message from the current user to item's target.
     */
    private void forward(ConversationInfo item) {
        if (mMessage == null) return;
        EMMessage msg = new EMMessage();
        msg.setBody(mMessage.getBody());
        msg.setMessageType(mMessage.getMessageType());
        msg.setToUserId(item.getTargetId());
        msg.setConversationType(item.getConversationType());
        msg.setFromUserId(IMChatManager.getMyUserId());
        msg.setMessageDirection(MessageDirection.Send);
        // The copy gets its own id and the current time rather than those of the original.
        msg.setMsgId(IMChatManager.createMessageId());
        msg.setMsgTime(IMChatManager.createCurrentTime());
        msg.setStatus(MessageStatus.Sending);
        // Status is Sending at hand-off. The toast and finish run as soon as this call returns,
        // without waiting for a send result.
        IMChatManager.sendMessage(msg, true);
        ToastUtil.toast(mActivity, "已发送");
        finish();
    }
}
