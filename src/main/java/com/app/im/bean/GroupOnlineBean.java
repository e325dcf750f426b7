/*
 * Member and online counts of one group, kept as strings. getOnline reports "0" when online is
 * null or empty, so a missing count reads as zero.
 */
package com.app.im.bean;

import android.text.TextUtils;

public class GroupOnlineBean {
    private String group_id;
    private String members;
    private String online;

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public String getMembers() {
        return members;
    }

    public void setMembers(String members) {
        this.members = members;
    }

    public String getOnline() {
        if(TextUtils.isEmpty(online)){
            return "0";
        }
        return online;
    }

    public void setOnline(String online) {
        this.online = online;
    }
}
