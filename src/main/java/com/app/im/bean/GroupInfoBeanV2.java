/*
 * Serializable record of one group: identity, settings, the current user's role, owner and manager
 * lists, the member list and VIP data. Most fields are public and named in snake_case.
 * prohibit_chat is private and is read through getProhibitChat, which reports "0" when the value
 * is null, as getPrivateChat does.
 */
package com.app.im.bean;

import com.tg.baselib.utils.ParseUtil;

import java.io.Serializable;
import java.util.List;

public class GroupInfoBeanV2 implements Serializable {
    public String group_id;
    public String members;
    public String premium_no;
    public String group_name;
    public String last_update_timestamp;
    public int max_amount;
    public String group_avatar;
    public String status;
    public String announcement;
    public int isSilent;
    public String top;
    public String private_chat;
    /**
     * Private, unlike the fields around it, so reads go through getProhibitChat and get its "0"
     * default.
     */
    private String prohibit_chat;
    public int role;
    public String prohibit_media;
    public UserInfoBean groupowner;
    public List<UserInfoBean> super_manage;//超级管理员
    public List<UserInfoBean> one_manage;//一级管理员
    public List<UserInfoBean> two_manage;//二级管理员
    public List<UserInfoBean> prohibit_chat_list;//禁言用户列表
    public List<UserInfoBean> meber_list; //群所有成员
    public String vip;
    public String vip_expired_date;
    public String vip_expired_flag;


    /**
     * vip is kept as a string; the int form is parsed on demand through ParseUtil.
     */
    public int getVipInt() {
        return ParseUtil.parseInt(vip);
    }

    public String getProhibitChat() {
        if (prohibit_chat == null) {
            return "0";
        }
        return prohibit_chat;
    }

    public void setProhibitChat(String prohibit_chat) {
        this.prohibit_chat = prohibit_chat;
    }

    /**
     * Setter for the public prohibit_media field, which can also be written directly.
     */
    public void setProhibit_media(String prohibit_media) {
        this.prohibit_media =prohibit_media;
    }

    public String getPrivateChat() {
        // A null private_chat reads as "0", matching the prohibit_chat default.
        if (private_chat == null) {
            return "0";
        }
        return private_chat;
    }
}
