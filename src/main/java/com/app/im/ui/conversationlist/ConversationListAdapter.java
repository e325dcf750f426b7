/*
 * Binds each ConversationInfo into one row of the conversation list. convert sets the fixed fields
 * first, then tags the row with its target id and starts the name and avatar lookup. Groups go
 * through bindGroup, which reads the local group table and asks the server only when nothing is
 * stored; friends go through UserGroupInfoManager.getUserInfo. Each async callback checks the
 * row's tag before writing, because a recycled row may by then show another conversation. bindHead
 * is the one place that writes name and avatar, and formatContent builds the preview line.
 */
package com.app.im.ui.conversationlist;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.im.R;
import com.app.im.bean.ConversationInfo;
import com.app.im.bean.ConversationType;
import com.app.im.bean.EMCardMessageBody;
import com.app.im.bean.EMImageMessageBody;
import com.app.im.bean.EMLocationMessageBody;
import com.app.im.bean.EMMessage;
import com.app.im.bean.EMMessageBody;
import com.app.im.bean.EMNotificationMessageBody;
import com.app.im.bean.EMTextMessageBody;
import com.app.im.bean.EMVideoMessageBody;
import com.app.im.bean.EMVoiceMessageBody;
import com.app.im.util.DateUtils;
import com.app.im.util.UserGroupInfoManager;
import com.app.im.widget.UserAndGroupHeadView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.tg.commonlibrary.database.dbhelper.DBGroupHelper;
import com.tg.commonlibrary.database.entity.DBGroupInfo;
import com.tg.commonlibrary.preferences.AppPreferences;

/**
 * Rows of the conversation list: avatar and name of the friend or group, the latest message (or
 * the draft), its time, the unread count and the mute mark; pinned rows get a grey background.
 * Names and avatars come from the local tables, or from the server when nothing is stored.
 */
public class ConversationListAdapter extends BaseQuickAdapter<ConversationInfo, BaseViewHolder> {

    /**
     * Kept from the constructor and used for the database lookup, the OSS url prefix and the info
     * requests.
     */
    private final Context mContext;

    public ConversationListAdapter(Context context) {
        super(R.layout.item_conversation_list);
        mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder holder, ConversationInfo item) {
        // top == 1 marks a pinned conversation; any other value draws white.
        holder.itemView.setBackgroundColor(item.getTop() == 1 ? Color.parseColor("#F2F2F2") : Color.WHITE);
        holder.setText(R.id.tv_time, DateUtils.getMsgFormatTime(item.getTimestamp(), true));
        holder.setText(R.id.tv_content, formatContent(item));
        // The mute icon shows only when isSilent is true.
        holder.setGone(R.id.iv_silent, !item.isSilent());
        int unread = item.getUnreadCount();
        TextView tvUnread = holder.getView(R.id.tv_unread);
        tvUnread.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        // Counts above 99 are capped in the text: 150 shows "99+", while 7 shows "7". For 0 the
        // text is still set, but the view is gone.
        tvUnread.setText(unread > 99 ? "99+" : String.valueOf(unread));

        // Names arrive asynchronously; the tag tells whether the row still shows the same target.
        holder.itemView.setTag(item.getTargetId());
        // The online marker shows only for one-to-one chats; group rows hide it.
        ImageView ivOnline = holder.getView(R.id.iv_online);
        if (item.getConversationType() == ConversationType.Group) {
            ivOnline.setVisibility(View.GONE);
            bindGroup(holder, item.getTargetId());
        } else {
            ivOnline.setVisibility(View.VISIBLE);
            UserGroupInfoManager.setUserOnlineStatusIcon(ivOnline, item.isOnLine());
            // This call passes false where the group lookup in bindGroup passes true. The callback
            // draws the display name and avatar only if the row still belongs to this target.
            UserGroupInfoManager.getUserInfo(mContext, item.getTargetId(), false, userInfo -> {
                if (userInfo != null && item.getTargetId().equals(holder.itemView.getTag())) {
                    bindHead(holder, userInfo.getShowUserName(), userInfo.avatar);
                }
            });
        }
    }

    private void bindGroup(BaseViewHolder holder, String groupId) {
        // A stored group wins and no request is made; the server is asked only on a local miss.
        DBGroupInfo groupInfo = DBGroupHelper.queryById(mContext, groupId);
        if (groupInfo != null) {
            bindHead(holder, groupInfo.getName(), groupInfo.getAvatar());
            return;
        }
        // Until the server answers, the row shows the group id as its name. Because the avatar is
        // null, bindHead takes its text branch.
        bindHead(holder, groupId, null);
        UserGroupInfoManager.getGroupInfo(mContext, groupId, true, (dbGroupInfo, remoteInfo) -> {
            if (dbGroupInfo != null && groupId.equals(holder.itemView.getTag())) {
                bindHead(holder, dbGroupInfo.getName(), dbGroupInfo.getAvatar());
            }
        });
    }

    /**
     * An empty or null avatar gives a text head built from the name. A value starting with "http"
     * is used as is; any other is prefixed with the OSS url, so "a/b.png" becomes ossUrl +
     * "a/b.png".
     */
    private void bindHead(BaseViewHolder holder, String name, String avatar) {
        holder.setText(R.id.tv_name, name);
        UserAndGroupHeadView head = holder.getView(R.id.iv_head);
        if (TextUtils.isEmpty(avatar)) {
            head.setOneText(name);
        } else {
            head.setOneImageUrl(avatar.startsWith("http") ? avatar : AppPreferences.getOssurl(mContext) + avatar);
        }
    }

    /**
     * The draft comes first; otherwise the latest message as text, media as a label in brackets,
     * notices as their display line. Unread mentions are flagged in front.
     */
    private String formatContent(ConversationInfo item) {
        // A non-empty draft replaces both the message preview and the mention flag.
        if (!TextUtils.isEmpty(item.getDraft())) {
            return "[草稿] " + item.getDraft();
        }
        // Computed before the null check, so a conversation with an unread mention but no last
        // message still shows the flag.
        String prefix = item.getUnreadMention() > 0 ? "[有人@我] " : "";
        EMMessage message = item.getLastMessage();
        if (message == null) {
            return prefix;
        }
        EMMessageBody body = message.getBody();
        String content;
        if (body instanceof EMTextMessageBody) {
            content = ((EMTextMessageBody) body).getContent();
        } else if (body instanceof EMVideoMessageBody) {
            content = "[视频]";
        } else if (body instanceof EMImageMessageBody) {
            content = "[图片]";
        } else if (body instanceof EMVoiceMessageBody) {
            content = "[语音]";
        } else if (body instanceof EMCardMessageBody) {
            content = "[名片] " + ((EMCardMessageBody) body).getUserName();
        } else if (body instanceof EMLocationMessageBody) {
            content = "[位置]";
        } else if (body instanceof EMNotificationMessageBody) {
            content = EMNotificationMessageBody.formatNotification(message.getFromUserId(), message.getToUserId(),
                    (EMNotificationMessageBody) body);
        } else {
            // A body type not listed gives no text, leaving only the prefix.
            content = "";
        }
        // A null text content is shown as empty rather than as "null".
        return prefix + (content == null ? "" : content);
    }
}
