/*
 * Serializable user profile with many public fields plus a few private ones reached only through
 * accessors. The getters resolve display values through fixed fallback chains. The id prefers id
 * over user_id, the shown id prefers premium_no, and the name prefers name over user_name. The
 * shown name puts a group nickname and a remark ahead of that. Missing values become empty strings
 * or the 暂无昵称 placeholder rather than null, except in getRemark and getStatusFormat.
 */
package com.app.im.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class UserInfoBean implements Serializable {
    public String id;
    public String user_id;
    public String premium_no;
    public String phone;
    public String password;
    public String status;
    public String avatar;
    private String name;
    public String remark;
    public String background;
    private String external_id;
    public int vip;
    public String address;
    public String sex;
    public String title;
    public String star_sign;
    public String educational;
    public String amount;
    public String chatBg;
    public String payment_password;
    public String is_payment_password;
    public String is_real_name;
    public String blacklist;
    public String online;
    public String pc_online;
    public String birthday;
    public int select_tag;
    public int role;
    public int check;//选中
    public int tag;
    public String time;
    public String relation;

    public String extra;


    public int isSilent;

    public void setId(String id) {
        this.id = id;
    }

    public void setUserId(String value) {
        this.user_id = value;
    }

    public void setExternalId(String external_id) {
        this.external_id = external_id;
    }

    public String getExternalId() {
        if(!TextUtils.isEmpty(this.external_id)){
            return this.external_id;
        }
        return "";
    }

    /**
     * id wins over user_id; when both are empty the result is "", never null.
     */
    public String getUserId() {
        if(!TextUtils.isEmpty(this.id)){
            return id;
        }else if(!TextUtils.isEmpty(this.user_id)){
            return user_id;
        }
        return "";
    }

    /**
     * premium_no is shown when set, otherwise the id from getUserId.
     */
    public String getShowUserId() {
        if(!TextUtils.isEmpty(this.premium_no)){
            return premium_no;
        }
        return getUserId();
    }


    private String group_nick_name; //群昵称
    private String user_name;
    /**
     * Held apart from the public role field; setGroupRole and getGroupRole touch only this one.
     */
    private int groupRole;

    /**
     * Order is name, then user_name, then the placeholder 暂无昵称 (no nickname yet).
     */
    public String getUserName() {
        if (!TextUtils.isEmpty(this.name)) {
            return name;
        } else if (TextUtils.isEmpty(this.user_name)) {
            return "暂无昵称";
        } else {
            return user_name;
        }
    }

    /**
     * Group nickname comes before remark, and remark before the user name. For example, no
     * nickname and remark Boss give Boss.
     */
    public String getShowUserName() {
        if (!TextUtils.isEmpty(this.group_nick_name)) {
            return group_nick_name;
        } else if (TextUtils.isEmpty(this.remark)) {
            return getUserName();
        } else {
            return remark;
        }
    }

    public String getRemark() {
        return remark;
    }

    public void setGroupNickName(String userName) {
        group_nick_name = userName;
    }


    /**
     * Writes both name fields, so getUserName sees the new value whichever field it checks first.
     */
    public void setUserName(String value) {
        user_name = value;
        name = value;
    }

    /**
     * Returns the closed-account notice 该账号已注销 only when status is "1", and null otherwise.
     */
    public String getStatusFormat() {
        if ("1".equals(this.status)) {
            return "该账号已注销";
        }
        return null;
    }

    public String getBlacklist() {
        if(TextUtils.isEmpty(this.blacklist)){
            return "";
        }
        return this.blacklist;
    }

    public int getGroupRole() {
        return groupRole;
    }

    public void setGroupRole(int role) {
        this.groupRole = role;
    }
}
