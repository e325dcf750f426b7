/*
 * Abstract serializable base for message bodies, holding the extra string and the read-after time.
 * formatMessage turns a stored DBChatMessage into a body by comparing its type string with the
 * MessageType names. Content types such as text, image, video, voice, geo, notification and user
 * card are parsed from the JSON in message.body into the matching subclass. System events such as
 * recalls, screenshots, member changes, group settings and mutes become an
 * EMNotificationMessageBody with generated text and a numeric type code.
 */
package com.app.im.bean;

import android.text.TextUtils;

import com.app.im.R;
import com.tg.component.utils.LogUtils;
import com.tg.baselib.BaseLibConfig;
import com.tg.baselib.log.network.gson.GsonUtil;
import com.tg.commonlibrary.database.entity.DBChatMessage;

import java.io.Serializable;

public abstract class EMMessageBody implements Serializable {
    protected String extra;
    /**
     * Boxed Integer, so it can be null when the JSON has no such field.
     */
    protected Integer readAfterTime;

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public Integer getReadAfterTime() {
        return readAfterTime;
    }

    public void setReadAfterTime(Integer readAfterTime) {
        this.readAfterTime = readAfterTime;
    }

    /**
     * Returns null when message or its type is null, when the type matches no branch, or in
     * branches where parsing gives null.
     */
    public static EMMessageBody formatMessage(DBChatMessage message) {

        if (message != null && message.type != null) {
            if (message.type.equals(MessageType.TEXT.getName())) {
                // Each parse branch returns GsonUtil's result for the matching subclass unchanged.
                return GsonUtil.stringToBean(message.body, EMTextMessageBody.class);
            } else if (message.type.equals(MessageType.IMAGE.getName())) {
                return GsonUtil.stringToBean(message.body, EMImageMessageBody.class);
            } else if (message.type.equals(MessageType.VIDEO.getName())) {
                return GsonUtil.stringToBean(message.body, EMVideoMessageBody.class);
            } else if (message.type.equals(MessageType.VOICE.getName())) {
                return GsonUtil.stringToBean(message.body, EMVoiceMessageBody.class);
            } else if (message.type.equals(MessageType.GEO.getName())) {
                return GsonUtil.stringToBean(message.body, EMLocationMessageBody.class);
            } else if (message.type.equals(MessageType.NOTIFICATION.getName())) {
                return GsonUtil.stringToBean(message.body, EMNotificationMessageBody.class);
            } else if (message.type.equals(MessageType.USER_CARD.getName())) {
                return GsonUtil.stringToBean(message.body, EMCardMessageBody.class);
            } else if (message.type.equals(MessageType.REVOCATION.getName())) {
                // The stored body is not read; content comes from the msg_recall_by_self string
                // resource, so BaseLibConfig must already hold a context. Type code 1.
                EMNotificationMessageBody messageBody = new EMNotificationMessageBody();
                messageBody.setContent(BaseLibConfig.getContext().getString(R.string.msg_recall_by_self));
                messageBody.setType(1);
                return messageBody;
            }else if (message.type.equals(MessageType.SUPERREVOCATION.getName())) {
                // Fixed text with type code 5.
                EMNotificationMessageBody messageBody = new EMNotificationMessageBody();
                messageBody.setContent("群主/管理员 撤回了一条消息");
                messageBody.setType(5);
                return messageBody;
            } else if (message.type.equals(MessageType.SCREEN_SHOT.getName())) {
                // Fixed text with type code 3.
                EMNotificationMessageBody messageBody = new EMNotificationMessageBody();
                messageBody.setType(3);
                messageBody.setContent("截屏了");
                return messageBody;
            } else if (message.type.equals(MessageType.ADD_GROUP_MEMBER.getName())) {
                // If the parsed body is null, null is returned before any field is set. Otherwise
                // the type becomes 2 and the content is built by formatNotification from the
                // sender id, the receiver id and the parsed body.
                EMNotificationMessageBody messageBody = GsonUtil.stringToBean(message.body, EMNotificationMessageBody.class);
                if (messageBody == null) {
                    return null;
                }
                messageBody.setType(2);
                String content = EMNotificationMessageBody.formatNotification(message.getFromId(), message.getToId(), messageBody);
                messageBody.setContent(content);
                return messageBody;
            } else if (message.type.equals(MessageType.REQUEST_FRIEND.getName())) {
                // Fixed text built with code 0 through the two-argument constructor; the stored
                // body is not read.
                EMNotificationMessageBody messageBody = new EMNotificationMessageBody(0, "你们已是好友，可以开始聊天了！");
                return messageBody;
            } else if (message.type.equals(MessageType.SET_GROUP_CONFIG.getName())) {

                // Always returns a body. Type 4 and the group name as content are set only when
                // parsing succeeds and the name is non-empty. Otherwise the returned body has no
                // content or type set here.
                EMGroupOptionMessageBody groupOptionBean = GsonUtil.stringToBean(message.getBody(), EMGroupOptionMessageBody.class);
                EMNotificationMessageBody messageBody = new EMNotificationMessageBody();
                if (groupOptionBean != null) {
                    if (!TextUtils.isEmpty(groupOptionBean.getName())) {
                        messageBody.setType(4);
                        messageBody.setContent(groupOptionBean.getName());
                    }
                }
                return messageBody;
            } else if (message.type.equals(MessageType.PROHIBIT_CHAT.getName())) {
                EMGroupOptionMessageBody groupOptionBean = GsonUtil.stringToBean(message.getBody(), EMGroupOptionMessageBody.class);
                EMNotificationMessageBody messageBody = new EMNotificationMessageBody();
                if (groupOptionBean != null) {
                    // Values 0 to 3 choose one of four texts. Any other value leaves content
                    // unset, but type 0 is still applied.
                    if (groupOptionBean.getProhibit_chat() == 0)
                        messageBody.setContent("群主/管理员 解除了禁言");
                    else if (groupOptionBean.getProhibit_chat() == 1)
                        messageBody.setContent("群主/管理员 开启了禁言");
                    else if (groupOptionBean.getProhibit_chat() == 2)
                        messageBody.setContent("群主/管理员 对我设置了禁言");
                    else if (groupOptionBean.getProhibit_chat() == 3)
                        messageBody.setContent("群主/管理员 对我解除了禁言");
                    messageBody.setType(0);
                }
                return messageBody;
            } else if (message.type.equals(MessageType.PROHIBIT_MEDIA.getName())) {
                EMGroupOptionMessageBody groupOptionBean = GsonUtil.stringToBean(message.getBody(), EMGroupOptionMessageBody.class);
                EMNotificationMessageBody messageBody = new EMNotificationMessageBody();
                if (groupOptionBean != null) {
                    // This branch also reads getProhibit_chat. Only 0 and 1 set content; other
                    // values leave it unset but still get type 0.
                    if (groupOptionBean.getProhibit_chat() == 0)
                        messageBody.setContent("群主/管理员 解除了禁止发图");
                    else if (groupOptionBean.getProhibit_chat() == 1)
                        messageBody.setContent("群主/管理员 开启了禁止发图");
                    messageBody.setType(0);
                }
                return messageBody;
            } else if (message.type.equals(MessageType.EXIT_GROUP.getName())) {
                // A null parse result is returned as null. Otherwise the content is the quoted
                // user name followed by the exit text; for userName "X" it reads "\"X\" 退出了群聊",
                // and a null name prints as "null".
                EMNotificationMessageBody messageBody = GsonUtil.stringToBean(message.getBody(), EMNotificationMessageBody.class);
                if (messageBody != null) {
                    messageBody.setType(0);
                    String content = "\"" + messageBody.getUserName() + "\" 退出了群聊";
                    messageBody.setContent(content);
                    return messageBody;
                } else {
                    return messageBody;
                }
            } else {
                // Logs the type and the raw body. Callers receive null for any type not listed
                // above.
                EMNotificationMessageBody messageBody = new EMNotificationMessageBody();
                LogUtils.e("该版本不支持该消息",
                    "消息类型：" + message.type + "\n消息体：" + message.getBody());
                messageBody.setContent("该版本不支持该消息");
                messageBody.setType(0);
                return null;
            }
        }else{
            // Reached when message or message.type is null; the result is null.
            EMNotificationMessageBody messageBody = new EMNotificationMessageBody();
            messageBody.setContent("未知消息");
            messageBody.setType(0);
            return null;
        }

    }
}
