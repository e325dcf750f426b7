package com.valvabex.cn.bean;

/**
 * Answer of user/login and user/sign: the session token and the account it belongs to.
 */
public class LoginBean {
    private String token;
    private String user_id;
    private String external_id;
    private String name;
    private String avatar;
    private String phone;
    private String premium_no;

    public String getToken() {
        return token;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getExternal_id() {
        return external_id;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getPhone() {
        return phone;
    }

    public String getPremium_no() {
        return premium_no;
    }
}
