package com.app.im.bean;

import java.io.Serializable;

/**
 * A user invited into a group, as listed in an add_group_member notification.
 */
public class GroupInviteeUserBean implements Serializable {

    private String userId;

    private String userName;

    public GroupInviteeUserBean(String userId, String userName) {
        this.userId = userId;
        this.userName = userName;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
