/*
 * Plain holder for a login user's fields, with public fields and no behaviour.
 */
package com.tg.commonlibrary.bean;

public class SPLoginUserBean {

    public String userId;

    public String username;

    public String avatar;

    public String mobile;

    public String token;

    public String password;

    public String premium_no;
}
