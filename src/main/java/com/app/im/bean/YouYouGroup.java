/*
 * Bmob cloud object storing a group as a JSON string with a user name.
 */
package com.app.im.bean;

import cn.bmob.v3.BmobObject;

public class YouYouGroup extends BmobObject {
    public String groupJson;
    public String userName;
}
