/*
 * Holds one conversation-list row (target, last message time and text, unread counters, draft, pin
 * and mute settings) and makes it Parcelable so it can pass between Android components. The Parcel
 * constructor and writeToParcel share one field order. That order starts with a presence byte for
 * the nullable key and carries the boolean mute flag as a byte. Accessors return stored values
 * directly without defaults. The mute flag has two getter/setter pairs that read and write the
 * same field.
 */
package com.tg.commonlibrary.database.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 会话表
 */
public class DBConversationList implements Parcelable {
    /**
     * Boxed so a row can exist without a key; the parcel flag byte preserves that null.
     */
    private Long _ID;                //主键id
    public String id;                //会话id
    public String targetId;          //会话目标的id（人、群）
    public String myUserId;          //消息接收者id
    public String type;              //会话类型（c2c、c2g）
    /**
     * Primitive, so it defaults to 0 and needs no null marker in the parcel.
     */
    public long messageTime;         //最后一条消息的接收或发送时间戳
    public String messageBody;       //最后一条消息内容
    public int unreadCount;          //未读消息数量
    public int unreadMention;        //未读提及
    public String draft;             //草稿
    public int top;                  //是否置顶 （0不置顶 1置顶）
    public boolean isSilent;         //是否免打扰
    public String extra;             //拓展字段

    /**
     * Reads fields in the exact order writeToParcel writes them. A change to one method must be
     * mirrored in the other, or later fields are read from the wrong positions.
     */
    protected DBConversationList(Parcel in) {
        if (in.readByte() == 0) {
            _ID = null;
        } else {
            _ID = in.readLong();
        }
        id = in.readString();
        targetId = in.readString();
        myUserId = in.readString();
        type = in.readString();
        messageTime = in.readLong();
        messageBody = in.readString();
        unreadCount = in.readInt();
        unreadMention = in.readInt();
        draft = in.readString();
        top = in.readInt();
        // The mute flag travels as a byte, so any nonzero byte reads back as true.
        isSilent = in.readByte() != 0;
        extra = in.readString();
    }

    /**
     * Android finds this static field by name when it recreates conversations from a Parcel.
     */
    public static final Creator<DBConversationList> CREATOR = new Creator<DBConversationList>() {
        @Override
        public DBConversationList createFromParcel(Parcel in) {
            return new DBConversationList(in);
        }

        @Override
        public DBConversationList[] newArray(int size) {
            return new DBConversationList[size];
        }
    };

    public DBConversationList(Long _ID, String id, String targetId, String myUserId, String type, long messageTime, String messageBody, int unreadCount, int unreadMention, String draft, int top, boolean isSilent, String extra) {
        this._ID = _ID;
        this.id = id;
        this.targetId = targetId;
        this.myUserId = myUserId;
        this.type = type;
        this.messageTime = messageTime;
        this.messageBody = messageBody;
        this.unreadCount = unreadCount;
        this.unreadMention = unreadMention;
        this.draft = draft;
        this.top = top;
        this.isSilent = isSilent;
        this.extra = extra;
    }

    public DBConversationList() {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes 0 for a null key, or 1 followed by the long, because a null Long cannot be
        // written directly.
        if (_ID == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(_ID);
        }
        dest.writeString(id);
        dest.writeString(targetId);
        dest.writeString(myUserId);
        dest.writeString(type);
        dest.writeLong(messageTime);
        dest.writeString(messageBody);
        dest.writeInt(unreadCount);
        dest.writeInt(unreadMention);
        dest.writeString(draft);
        dest.writeInt(top);
        // The boolean is encoded as 1 or 0 to match the nonzero check in the Parcel constructor.
        dest.writeByte((byte) (isSilent ? 1 : 0));
        dest.writeString(extra);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTargetId() {
        return this.targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getMessageTime() {
        return messageTime;
    }

    public void setMessageTime(long messageTime) {
        this.messageTime = messageTime;
    }

    public String getMessageBody() {
        return messageBody;
    }

    public void setMessageBody(String messageBody) {
        this.messageBody = messageBody;
    }

    public int getUnreadCount() {
        return this.unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }


    public String getDraft() {
        return this.draft;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    public int getTop() {
        return this.top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    /**
     * isSilent and setSilent touch the same field as getIsSilent and setIsSilent further down, so
     * a change through either pair is seen by both.
     */
    public boolean isSilent() {
        return isSilent;
    }

    public void setSilent(boolean silent) {
        isSilent = silent;
    }

    public String getMyUserId() {
        return myUserId;
    }

    public void setMyUserId(String myUserId) {
        this.myUserId = myUserId;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public Long get_ID() {
        return _ID;
    }

    public void set_ID(Long _ID) {
        this._ID = _ID;
    }

    public int getUnreadMention() {
        return this.unreadMention;
    }

    public void setUnreadMention(int unreadMention) {
        this.unreadMention = unreadMention;
    }

    /**
     * Duplicates isSilent() for callers that use the getIs naming; both read the single isSilent
     * field.
     */
    public boolean getIsSilent() {
        return this.isSilent;
    }

    public void setIsSilent(boolean isSilent) {
        this.isSilent = isSilent;
    }
}
