/*
 * Holds one group member row and passes it between Android components as a Parcel. The Parcel
 * constructor reads the fields in exactly the order writeToParcel writes them, and the nullable
 * primary key travels as a presence byte followed by its value.
 */
package com.tg.commonlibrary.database.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * 群成员表
 */
public class DBGroupMember implements Parcelable {
    /**
     * Nullable so that a new row can exist before it has a key; the Parcel format keeps the null.
     */
    private Long id;                 //主键id
    public String groupId;           //群组id
    public String userId;            //成员用户id
    public String myUserId;          //登录用户id
    public String avatar;            //头像
    public String username;          //用户名
    public String nickname;          //群昵称
    public String online;            //在线状态
    public String vip;               //vip等级
    /**
     * Stored as a plain int; the codes in the comment are not checked here, so any int is
     * accepted.
     */
    public int role;                 //角色 0成员 1群主 2超级管理员 3一级管理员 4二级管理员
    public String extra;             //拓展字段

    /**
     * Must match writeToParcel field for field and type for type; adding, removing or reordering a
     * field on one side only shifts every later read and yields wrong values.
     */
    protected DBGroupMember(Parcel in) {
        // Byte 0 means the key was null; any other byte means a long follows.
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readLong();
        }
        groupId = in.readString();
        userId = in.readString();
        myUserId = in.readString();
        avatar = in.readString();
        username = in.readString();
        nickname = in.readString();
        online = in.readString();
        vip = in.readString();
        role = in.readInt();
        extra = in.readString();
    }

    /**
     * Android finds this static CREATOR field by name to rebuild instances, including typed arrays
     * through newArray.
     */
    public static final Creator<DBGroupMember> CREATOR = new Creator<DBGroupMember>() {
        @Override
        public DBGroupMember createFromParcel(Parcel in) {
            return new DBGroupMember(in);
        }

        @Override
        public DBGroupMember[] newArray(int size) {
            return new DBGroupMember[size];
        }
    };

    /**
     * Arguments follow field order; most are Strings, so swapping two still compiles but stores
     * the values in the wrong fields.
     */
    public DBGroupMember(Long id, String groupId, String userId, String myUserId, String avatar, String username, String nickname, String online, String vip, int role, String extra) {
        this.id = id;
        this.groupId = groupId;
        this.userId = userId;
        this.myUserId = myUserId;
        this.avatar = avatar;
        this.username = username;
        this.nickname = nickname;
        this.online = online;
        this.vip = vip;
        this.role = role;
        this.extra = extra;
    }

    /**
     * Leaves every reference field null and role 0.
     */
    public DBGroupMember() {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes 0 for a null key, or 1 followed by the long, matching the read in the Parcel
        // constructor.
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(id);
        }
        dest.writeString(groupId);
        dest.writeString(userId);
        dest.writeString(myUserId);
        dest.writeString(avatar);
        dest.writeString(username);
        dest.writeString(nickname);
        dest.writeString(online);
        dest.writeString(vip);
        dest.writeInt(role);
        dest.writeString(extra);
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    /**
     * 显示名称：群昵称优先，其次用户名
     */
    public String getShowName() {
        // A null or empty nickname falls through to username, which may itself be null; e.g.
        // nickname "" and username "u1" gives "u1".
        if (!TextUtils.isEmpty(nickname)) {
            return nickname;
        }
        return username;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getGroupId() {
        return this.groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMyUserId() {
        return this.myUserId;
    }

    public void setMyUserId(String myUserId) {
        this.myUserId = myUserId;
    }

    public String getAvatar() {
        return this.avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getUsername() {
        return this.username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNickname() {
        return this.nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getOnline() {
        return this.online;
    }

    public void setOnline(String online) {
        this.online = online;
    }

    public String getVip() {
        return this.vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public int getRole() {
        return this.role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public String getExtra() {
        return this.extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
