/*
 * Holds one chat message record as public string fields, an int flag and a nullable Long key, and
 * makes it Parcelable so it can pass between Android components. The Parcel constructor and
 * writeToParcel must read and write the same fields in the same order, with the key preceded by a
 * presence byte. Several getters substitute defaults so callers get "" or "0" instead of null.
 * getTimeByLong turns the string timestamp into a long and falls back to the current clock.
 */
package com.tg.commonlibrary.database.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.tg.commonlibrary.util.CommonUtil;

/**
 * 消息记录表
 */
public class DBChatMessage implements Parcelable {
    /**
     * Boxed so it can stay null before a key is assigned; the parcel format carries that null
     * through a leading flag byte.
     */
    private Long _ID;               //主键id
    public String id;               //消息id
    public String time;             //消息发出的时间戳
    public String myUserId;         //消息接收者id
    public String fromId;           //消息发送者id
    public String toId;             //消息接收者id
    public String ope;              //操作（增删改）
    public String type;             //消息类型
    public String body;             //消息体
    public int isPrivate;           //是否属于私信 0普通消息 1私信
    public String status;           //消息状态
    public String extra;            //拓展字段

    /**
     * Rebuilds a message in exactly the order writeToParcel wrote it, so reordering either side
     * shifts every later field. A flag byte of 0 means the key was null; any other value means a
     * long follows.
     */
    protected DBChatMessage(Parcel in) {
        if (in.readByte() == 0) {
            _ID = null;
        } else {
            _ID = in.readLong();
        }
        id = in.readString();
        time = in.readString();
        myUserId = in.readString();
        fromId = in.readString();
        toId = in.readString();
        ope = in.readString();
        type = in.readString();
        body = in.readString();
        isPrivate = in.readInt();
        status = in.readString();
        extra = in.readString();
    }

    /**
     * Android looks up this static field by name to recreate messages from a Parcel.
     */
    public static final Creator<DBChatMessage> CREATOR = new Creator<DBChatMessage>() {
        @Override
        public DBChatMessage createFromParcel(Parcel in) {
            return new DBChatMessage(in);
        }

        @Override
        public DBChatMessage[] newArray(int size) {
            return new DBChatMessage[size];
        }
    };

    /**
     * Assigns every field as given, with no defaulting; the getters below apply defaults only when
     * a value is read.
     */
    public DBChatMessage(Long _ID, String id, String time, String myUserId, String fromId, String toId, String ope, String type, String body, int isPrivate, String status, String extra) {
        this._ID = _ID;
        this.id = id;
        this.time = time;
        this.myUserId = myUserId;
        this.fromId = fromId;
        this.toId = toId;
        this.ope = ope;
        this.type = type;
        this.body = body;
        this.isPrivate = isPrivate;
        this.status = status;
        this.extra = extra;
    }

    public DBChatMessage() {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null Long cannot be written directly, so one byte records whether the key exists: 0
        // for null, or 1 followed by the long value.
        if (_ID == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(_ID);
        }
        dest.writeString(id);
        dest.writeString(time);
        dest.writeString(myUserId);
        dest.writeString(fromId);
        dest.writeString(toId);
        dest.writeString(ope);
        dest.writeString(type);
        dest.writeString(body);
        dest.writeInt(isPrivate);
        dest.writeString(status);
        dest.writeString(extra);
    }

    /**
     * Returns 0 because no file descriptors or other special objects are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public Long get_ID() {
        return this._ID;
    }

    public void set_ID(Long _ID) {
        this._ID = _ID;
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * A null or empty time reads as "0", so callers that parse or compare the string still get a
     * numeric value.
     */
    public String getTime() {
        if (TextUtils.isEmpty(time)) {
            return "0";
        }
        return time;
    }

    /**
     * 获取long型时间，非数字时返回当前时间
     */
    public long getTimeByLong() {
        if (TextUtils.isEmpty(time)) {
            return System.currentTimeMillis();
        }
        // A value that CommonUtil.isNumeric accepts is parsed directly, so "123" gives 123; a
        // value it rejects falls back to the current time, as an empty value does.
        boolean numeric = CommonUtil.isNumeric(time);
        if (numeric) {
            return Long.parseLong(time);
        } else {
            return System.currentTimeMillis();
        }
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getMyUserId() {
        return this.myUserId;
    }

    public void setMyUserId(String myUserId) {
        this.myUserId = myUserId;
    }

    public String getFromId() {
        return this.fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public String getToId() {
        return this.toId;
    }

    public void setToId(String toId) {
        this.toId = toId;
    }

    public String getOpe() {
        // Only null is replaced with ""; an empty string is returned unchanged, unlike in getType
        // and getStatus.
        String tmpOpe = this.ope;
        if (tmpOpe == null) {
            return "";
        }
        return this.ope;
    }

    public void setOpe(String ope) {
        this.ope = ope;
    }

    public String getType() {
        // Null and empty both read as "", so callers can compare the type without a null check.
        if (TextUtils.isEmpty(type)) {
            return "";
        }
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getBody() {
        return this.body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public int getIsPrivate() {
        return this.isPrivate;
    }

    public void setIsPrivate(int isPrivate) {
        this.isPrivate = isPrivate;
    }

    public String getStatus() {
        // Same defaulting as getType: a missing status comes back as "".
        if (TextUtils.isEmpty(status)) {
            return "";
        }
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getExtra() {
        return this.extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
