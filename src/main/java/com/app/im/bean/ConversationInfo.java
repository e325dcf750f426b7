/*
 * Mutable bean for one conversation list entry. It holds the peer or group id, the conversation
 * type, the last EMMessage with its timestamp, unread and mention counters, the draft, and the
 * pinned, silent and online flags. It can also carry a user or group record for display. Only
 * getTargetId replaces null, returning ""; every other getter returns the stored value as it is.
 */
package com.app.im.bean;

import com.tg.commonlibrary.database.entity.DBGroupInfo;

public class ConversationInfo {
    private String targetId;
    private ConversationType conversationType;
    /**
     * Separate counter kept next to unreadCount; the two are set independently and nothing here
     * ties one to the other.
     */
    private int unreadMention;
    private EMMessage lastMessage;
    /**
     * Filled through setTimestamp, whose parameter is named sentTime.
     */
    private long timestamp;
    private int unreadCount;
    private String draft;
    /**
     * Stored as an int, not a boolean, so the values it may hold are whatever callers pass to
     * setTop.
     */
    private int top;
    private boolean isSilent;
    private boolean isOnLine;
    /**
     * These two fields are package-private, so classes in com.app.im.bean can read and write them
     * without the accessors. Either may be null.
     */
    UserInfoBean user;
    DBGroupInfo dbGroupInfo;

    public DBGroupInfo getDbGroupInfo() {
        return dbGroupInfo;
    }

    public void setDbGroupInfo(DBGroupInfo dbGroupInfo) {
        this.dbGroupInfo = dbGroupInfo;
    }

    public UserInfoBean getUser() {
        return user;
    }

    public void setUser(UserInfoBean user) {
        this.user = user;
    }

    public String getTargetId() {
        // Returns "" instead of null, so callers can compare or concatenate it without a null
        // check.
        return targetId == null ? "" : targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public ConversationType getConversationType() {
        return conversationType;
    }

    public void setConversationType(ConversationType conversationType) {
        this.conversationType = conversationType;
    }

    public EMMessage getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(EMMessage lastMessage) {
        this.lastMessage = lastMessage;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long sentTime) {
        this.timestamp = sentTime;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public String getDraft() {
        return draft;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    public int getTop() {
        return top;
    }

    /**
     * 设置置顶
     */
    public void setTop(int top) {
        this.top = top;
    }

    public boolean isSilent() {
        return isSilent;
    }

    public void setSilent(boolean silent) {
        isSilent = silent;
    }

    public boolean isOnLine() {
        return isOnLine;
    }

    public void setOnLine(boolean onLine) {
        isOnLine = onLine;
    }

    public int getUnreadMention() {
        return unreadMention;
    }

    public void setUnreadMention(int unreadMention) {
        this.unreadMention = unreadMention;
    }
}
