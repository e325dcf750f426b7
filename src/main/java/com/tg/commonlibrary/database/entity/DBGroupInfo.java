/*
 * Holds one group's profile as seen by a given user and makes it Parcelable for passing between
 * Android components. The profile covers name, avatar, notice, member counts, owner, the user's
 * role and per-group switches stored as ints. Gson annotations map the JSON key "id" onto groupId,
 * while the key field keeps the JSON name "_ID". The Parcel constructor and writeToParcel must
 * keep one field order, with a presence byte ahead of the nullable key. Only getGroupVIP
 * substitutes a default; the other accessors return fields as stored.
 */
package com.tg.commonlibrary.database.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/**
 * 群信息
 */
public class DBGroupInfo implements Parcelable {

    /**
     * Unlike the other entities here, this key is public and carries an explicit Gson name, so it
     * goes to and from JSON under "_ID".
     */
    @SerializedName("_ID")
    public Long _ID;                //主键id
    /**
     * Gson reads and writes this field under the JSON key "id". Renaming the Java field keeps that
     * key, but editing the annotation changes the JSON format.
     */
    @SerializedName("id")
    public String groupId;          //群组id
    public String myUserId;         //user id
    public String name;             //群组名称
    public String avatar;           //群组头像
    public String intro;            //群组简介
    /**
     * members and membersLimit are plain ints, and nothing here checks that one stays within the
     * other.
     */
    public int members;             //群组成员数
    public int membersLimit;        //群组最大成员数
    public String notice;           //群组公告
    public String createUserId;       //群创建人
    public int isTop;        //是否置顶
    public String groupQrCode;       //群二维码
    public String groupBackground;    //群背景
    public String groupVIP;          //群主vip用户id
    public String numbersId;          //群靓号
    public int isProhibit;        //群禁言
    public int isPrivateChat;        //是否允许私聊
    /**
     * Per its comment, 0 means no role, 1 creator and 2 admin. The setter and constructor store
     * any int without checking that range.
     */
    public int role;        //角色 0无 1创建者，2管理员
    public String extra;           //拓展字段
    public int isSilent;        //群消息免打扰 0否 1是

    /**
     * Field order must mirror writeToParcel exactly. The nineteen other fields follow the optional
     * key, and reading them in another order would mix strings with ints.
     */
    protected DBGroupInfo(Parcel in) {
        if (in.readByte() == 0) {
            _ID = null;
        } else {
            _ID = in.readLong();
        }
        groupId = in.readString();
        myUserId = in.readString();
        name = in.readString();
        avatar = in.readString();
        intro = in.readString();
        members = in.readInt();
        membersLimit = in.readInt();
        notice = in.readString();
        createUserId = in.readString();
        isTop = in.readInt();
        groupQrCode = in.readString();
        groupBackground = in.readString();
        groupVIP = in.readString();
        numbersId = in.readString();
        isProhibit = in.readInt();
        isPrivateChat = in.readInt();
        role = in.readInt();
        extra = in.readString();
        isSilent = in.readInt();
    }

    /**
     * Android finds this static field by name to recreate groups from a Parcel.
     */
    public static final Creator<DBGroupInfo> CREATOR = new Creator<DBGroupInfo>() {
        @Override
        public DBGroupInfo createFromParcel(Parcel in) {
            return new DBGroupInfo(in);
        }

        @Override
        public DBGroupInfo[] newArray(int size) {
            return new DBGroupInfo[size];
        }
    };

    /**
     * Stores every argument as given, with no range checks on the int flags or counts.
     */
    public DBGroupInfo(Long _ID, String groupId, String myUserId, String name, String avatar, String intro, int members, int membersLimit, String notice, String createUserId, int isTop, String groupQrCode, String groupBackground, String groupVIP, String numbersId, int isProhibit, int isPrivateChat, int role, String extra, int isSilent) {
        this._ID = _ID;
        this.groupId = groupId;
        this.myUserId = myUserId;
        this.name = name;
        this.avatar = avatar;
        this.intro = intro;
        this.members = members;
        this.membersLimit = membersLimit;
        this.notice = notice;
        this.createUserId = createUserId;
        this.isTop = isTop;
        this.groupQrCode = groupQrCode;
        this.groupBackground = groupBackground;
        this.groupVIP = groupVIP;
        this.numbersId = numbersId;
        this.isProhibit = isProhibit;
        this.isPrivateChat = isPrivateChat;
        this.role = role;
        this.extra = extra;
        this.isSilent = isSilent;
    }

    public DBGroupInfo() {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null Long cannot be written directly, so 0 marks a missing key and 1 comes before the
        // long value.
        if (_ID == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(_ID);
        }
        dest.writeString(groupId);
        dest.writeString(myUserId);
        dest.writeString(name);
        dest.writeString(avatar);
        dest.writeString(intro);
        dest.writeInt(members);
        dest.writeInt(membersLimit);
        dest.writeString(notice);
        dest.writeString(createUserId);
        dest.writeInt(isTop);
        dest.writeString(groupQrCode);
        dest.writeString(groupBackground);
        dest.writeString(groupVIP);
        dest.writeString(numbersId);
        dest.writeInt(isProhibit);
        dest.writeInt(isPrivateChat);
        dest.writeInt(role);
        dest.writeString(extra);
        dest.writeInt(isSilent);
    }

    /**
     * Returns 0 because the parcel holds no file descriptors.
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

    public String getGroupId() {
        return this.groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getMyUserId() {
        return this.myUserId;
    }

    public void setMyUserId(String myUserId) {
        this.myUserId = myUserId;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return this.avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getIntro() {
        return this.intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public int getMembers() {
        return this.members;
    }

    public void setMembers(int members) {
        this.members = members;
    }

    public int getMembersLimit() {
        return this.membersLimit;
    }

    public void setMembersLimit(int membersLimit) {
        this.membersLimit = membersLimit;
    }

    public String getNotice() {
        return this.notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public String getCreateUserId() {
        return this.createUserId;
    }

    public void setCreateUserId(String createUserId) {
        this.createUserId = createUserId;
    }

    public int getIsTop() {
        return this.isTop;
    }

    public void setIsTop(int isTop) {
        this.isTop = isTop;
    }

    public String getGroupQrCode() {
        return this.groupQrCode;
    }

    public void setGroupQrCode(String groupQrCode) {
        this.groupQrCode = groupQrCode;
    }

    public String getGroupBackground() {
        return this.groupBackground;
    }

    public void setGroupBackground(String groupBackground) {
        this.groupBackground = groupBackground;
    }

    public String getGroupVIP() {
        // Null or empty both come back as "", so callers can compare the owner's VIP id without a
        // null check; any other value, such as "abc", is returned unchanged.
        if (TextUtils.isEmpty(groupVIP)) {
            return "";
        }
        return this.groupVIP;
    }

    public void setGroupVIP(String groupVIP) {
        this.groupVIP = groupVIP;
    }

    public String getNumbersId() {
        return this.numbersId;
    }

    public void setNumbersId(String numbersId) {
        this.numbersId = numbersId;
    }

    public int getIsProhibit() {
        return this.isProhibit;
    }

    public void setIsProhibit(int isProhibit) {
        this.isProhibit = isProhibit;
    }

    public int getIsPrivateChat() {
        return this.isPrivateChat;
    }

    public void setIsPrivateChat(int isPrivateChat) {
        this.isPrivateChat = isPrivateChat;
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

    /**
     * Returned as the stored int, unlike the boolean mute flag of the conversation entity. The
     * field comment gives 0 for off and 1 for on.
     */
    public int getIsSilent() {
        return this.isSilent;
    }

    public void setIsSilent(int isSilent) {
        this.isSilent = isSilent;
    }
}
