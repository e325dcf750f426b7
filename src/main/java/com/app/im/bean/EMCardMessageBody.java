package com.app.im.bean;

/**
 * User card body: the id, name and avatar of the user being shared.
 */
public class EMCardMessageBody extends EMMessageBody {

    private String userId;

    private String userName;

    private String avatar;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
