/*
 * Serializable result holder carrying a single public integer flag field.
 */
package com.tg.component.bean;

import java.io.Serializable;

public class AddFriendResultBean implements Serializable {
    /**
     * 加好友是否需要验证
     */
    public Integer friend_add_auto;
}
