/*
 * Serializable chat message. It carries sender and receiver ids, the conversation and message
 * types, the send time, direction, status, a polymorphic EMMessageBody, and two flags for
 * multi-select mode. The message id and user id getters turn null or empty values into "", and
 * getBody never returns null. copyMessage builds a new EMMessage from these getters and, in two
 * places, from the raw fields.
 */
package com.app.im.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class EMMessage implements Serializable {
    private static final String TAG = "EMMessage";
    private String msgId;
    private String fromUserId;
    private String toUserId;
    /**
     * 会话类型
     */
    private ConversationType conversationType;
    private MessageType messageType;
    private long msgTime;
    private EMMessageBody body;
    /**
     * These stay null until set; their getters do not substitute defaults.
     */
    private MessageDirection messageDirection;
    private MessageStatus status;
    /**
     * isMultiMode and isMultiChecked are plain UI-style flags copied as is by copyMessage.
     */
    private boolean isMultiMode;
    private boolean isMultiChecked;

    public EMMessage() {

    }

    /**
     * TextUtils.isEmpty treats both null and "" as empty, so this returns "" in either case.
     */
    public String getMsgId() {
        return TextUtils.isEmpty(msgId) ? "" : msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getFromUserId() {
        return TextUtils.isEmpty(fromUserId)?"":fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public String getToUserId() {
        return TextUtils.isEmpty(toUserId)?"":toUserId;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }

    public ConversationType getConversationType() {
        return conversationType;
    }

    public void setConversationType(ConversationType conversationType) {
        this.conversationType = conversationType;
    }


    public MessageType getMessageType() {
        return messageType;
    }

    public void setMessageType(MessageType messageType) {
        this.messageType = messageType;
    }

    public EMMessageBody getBody() {
        // When body is null, this builds a fresh EMNotificationMessageBody on every call and does
        // not store it, so two calls return different objects.
        return body == null ? new EMNotificationMessageBody() : body;
    }

    public void setBody(EMMessageBody body) {
        this.body = body;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public MessageDirection getMessageDirection() {
        return messageDirection;
    }

    public void setMessageDirection(MessageDirection messageDirection) {
        this.messageDirection = messageDirection;
    }

    public MessageStatus getStatus() {
        return status;
    }

    public void setStatus(MessageStatus status) {
        this.status = status;
    }

    public boolean isMultiMode() {
        return isMultiMode;
    }

    public void setMultiMode(boolean multiMode) {
        isMultiMode = multiMode;
    }

    public boolean isMultiChecked() {
        return isMultiChecked;
    }

    public void setMultiChecked(boolean multiChecked) {
        isMultiChecked = multiChecked;
    }

    /**
     * Returns null for null input. The copy holds the same body object as the source, or a new
     * notification body if the source had none, so changes to that body show in both messages.
     */
    public static EMMessage copyMessage(EMMessage srcMsg) {
        if (srcMsg == null){
            return null;
        }
        EMMessage message = new EMMessage();
        message.setMessageType(srcMsg.getMessageType());
        message.setStatus(srcMsg.getStatus());
        message.setBody(srcMsg.getBody());
        // messageDirection and toUserId are read from the fields directly. A null toUserId
        // therefore stays null in the copy, while fromUserId and msgId go through their getters
        // and come out as "".
        message.setMessageDirection(srcMsg.messageDirection);
        message.setMsgTime(srcMsg.getMsgTime());
        message.setFromUserId(srcMsg.getFromUserId());
        message.setToUserId(srcMsg.toUserId);
        message.setMultiMode(srcMsg.isMultiMode());
        message.setMultiChecked(srcMsg.isMultiChecked());
        message.setConversationType(srcMsg.getConversationType());
        message.setMsgId(srcMsg.getMsgId());
        return message;
    }
}
