/*
 * Bmob cloud object holding a user's name, passwords and token as strings.
 */
package com.app.im.bean;

import cn.bmob.v3.BmobObject;

public class YouYouUser extends BmobObject {
    public String userName;
    public String pwd;
    public String payPwd;
    public String token;

}
