/*
 * Public-field IBaseEvent holding an int type, a user id and an online-status string; the
 * constructors set nothing, only the type, or all three.
 */
package com.app.im.bean.event;

import com.tg.baselib.event.IBaseEvent;

/**
 * 昵称/备注 img
 */
public class UpdateFriend implements IBaseEvent {
    public int type;

    public String userId;

    public String online; //在线状态

    public UpdateFriend() {
    }

    public UpdateFriend(int type) {
        this.type = type;
    }

    public UpdateFriend(int type, String userId, String online) {
        this.type = type;
        this.userId = userId;
        this.online = online;
    }
}
