/*
 * Holds one user row and passes it between Android components as a Parcel. The Parcel constructor
 * and writeToParcel handle all nineteen fields in the same fixed order, with the nullable row key
 * sent as a presence byte before its long value. getShowName chooses the label shown for the user.
 */
package com.tg.commonlibrary.database.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * 用户表（好友、客服）
 */
public class DBUser implements Parcelable {
    /**
     * _ID is the nullable local row key, while id is the user's own id string; the two must not be
     * mixed up.
     */
    private Long _ID;                //主键id
    public String id;                //用户id
    public String externalId;        //外部id
    public String myUserId;          //登录用户id
    public String username;          //用户名
    public String name;              //名称
    public String nickname;          //昵称
    public String avatar;            //头像
    public String remark;            //备注
    public String sex;               //性别
    public String vip;               //vip等级
    public String online;            //在线状态
    /**
     * Kept as a String, so it must be compared with "1" or "10000" as text, not as a number.
     */
    public String relation;          //关系（1好友 10000客服）
    public String blacklist;         //黑名单
    /**
     * An int, unlike the String fields around it, so it goes through writeInt and readInt in the
     * Parcel.
     */
    public int isSilent;             //消息免打扰 0否 1是
    public String chatBg;            //聊天背景
    public String educational;       //学历
    public String intro;             //简介
    public String extra;             //拓展字段

    /**
     * Reads in the same order as writeToParcel; a field added or reordered on one side only makes
     * every later read take the wrong value.
     */
    protected DBUser(Parcel in) {
        // 0 means the row key was null; otherwise a long follows.
        if (in.readByte() == 0) {
            _ID = null;
        } else {
            _ID = in.readLong();
        }
        id = in.readString();
        externalId = in.readString();
        myUserId = in.readString();
        username = in.readString();
        name = in.readString();
        nickname = in.readString();
        avatar = in.readString();
        remark = in.readString();
        sex = in.readString();
        vip = in.readString();
        online = in.readString();
        relation = in.readString();
        blacklist = in.readString();
        // isSilent is the one int among the strings; reading it as a string here would shift every
        // field after it.
        isSilent = in.readInt();
        chatBg = in.readString();
        educational = in.readString();
        intro = in.readString();
        extra = in.readString();
    }

    /**
     * Android finds this static CREATOR by name when rebuilding a DBUser or a DBUser[] from a
     * Parcel.
     */
    public static final Creator<DBUser> CREATOR = new Creator<DBUser>() {
        @Override
        public DBUser createFromParcel(Parcel in) {
            return new DBUser(in);
        }

        @Override
        public DBUser[] newArray(int size) {
            return new DBUser[size];
        }
    };

    /**
     * Takes all nineteen fields in declaration order; seventeen are Strings, so a swapped pair
     * still compiles and puts values in the wrong fields.
     */
    public DBUser(Long _ID, String id, String externalId, String myUserId, String username, String name, String nickname, String avatar, String remark, String sex, String vip, String online, String relation, String blacklist, int isSilent, String chatBg, String educational, String intro, String extra) {
        this._ID = _ID;
        this.id = id;
        this.externalId = externalId;
        this.myUserId = myUserId;
        this.username = username;
        this.name = name;
        this.nickname = nickname;
        this.avatar = avatar;
        this.remark = remark;
        this.sex = sex;
        this.vip = vip;
        this.online = online;
        this.relation = relation;
        this.blacklist = blacklist;
        this.isSilent = isSilent;
        this.chatBg = chatBg;
        this.educational = educational;
        this.intro = intro;
        this.extra = extra;
    }

    /**
     * Leaves every reference field null and isSilent 0.
     */
    public DBUser() {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Matches the presence byte read in the Parcel constructor: 0 for null, otherwise 1
        // followed by the long.
        if (_ID == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(_ID);
        }
        dest.writeString(id);
        dest.writeString(externalId);
        dest.writeString(myUserId);
        dest.writeString(username);
        dest.writeString(name);
        dest.writeString(nickname);
        dest.writeString(avatar);
        dest.writeString(remark);
        dest.writeString(sex);
        dest.writeString(vip);
        dest.writeString(online);
        dest.writeString(relation);
        dest.writeString(blacklist);
        dest.writeInt(isSilent);
        dest.writeString(chatBg);
        dest.writeString(educational);
        dest.writeString(intro);
        dest.writeString(extra);
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    /**
     * 显示名称：备注优先，其次用户名
     */
    public String getShowName() {
        // An empty or null remark falls back to username, not to nickname or name; e.g. remark ""
        // and username "u1" gives "u1", and the result is null when both are unset.
        if (!TextUtils.isEmpty(remark)) {
            return remark;
        }
        return username;
    }

    /**
     * get_ID and set_ID reach the private row key; every other field is also public, so the
     * accessors are not the only way to change those fields.
     */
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

    public String getExternalId() {
        return this.externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public String getMyUserId() {
        return this.myUserId;
    }

    public void setMyUserId(String myUserId) {
        this.myUserId = myUserId;
    }

    public String getUsername() {
        return this.username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickname() {
        return this.nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return this.avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getRemark() {
        return this.remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getSex() {
        return this.sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getVip() {
        return this.vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public String getOnline() {
        return this.online;
    }

    public void setOnline(String online) {
        this.online = online;
    }

    public String getRelation() {
        return this.relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public String getBlacklist() {
        return this.blacklist;
    }

    public void setBlacklist(String blacklist) {
        this.blacklist = blacklist;
    }

    public int getIsSilent() {
        return this.isSilent;
    }

    /**
     * Any int is stored; the 0 and 1 in the field comment are not enforced.
     */
    public void setIsSilent(int isSilent) {
        this.isSilent = isSilent;
    }

    public String getChatBg() {
        return this.chatBg;
    }

    public void setChatBg(String chatBg) {
        this.chatBg = chatBg;
    }

    public String getEducational() {
        return this.educational;
    }

    public void setEducational(String educational) {
        this.educational = educational;
    }

    public String getIntro() {
        return this.intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getExtra() {
        return this.extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
