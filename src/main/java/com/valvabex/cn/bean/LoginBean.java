package com.valvabex.cn.bean;

/**
 * Answer of user/login and user/sign: the new session's token.
 */
public class LoginBean {
    /**
     * Null or empty means no session; LoginActivity stops there and stores nothing.
     */
    private String token;

    public String getToken() {
        return token;
    }
}
