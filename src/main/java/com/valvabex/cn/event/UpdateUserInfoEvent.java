/*
 * Event implementing IBaseEvent that pairs an int type, meant for the TYPE_* constants, with a
 * payload object of any kind; both can be set by the constructor or by setters.
 */
package com.valvabex.cn.event;

import com.tg.baselib.event.IBaseEvent;

/**
 * 更新个人信息事件
 */
public class UpdateUserInfoEvent implements IBaseEvent {
    public static final int TYPE_UPDATE_INFO = 0x1;
    public static final int TYPE_UPDATE_NAME = 0x02;
    public static final int TYPE_UPDATE_ADDRESS = 0x03;
    public static final int TYPE_UPDATE_SEX = 0x04;
    public static final int TYPE_UPDATE_BG = 0x05;

    private Object object;

    private int type;

    /**
     * Leaves type 0, which matches no TYPE_* constant, and the payload null.
     */
    public UpdateUserInfoEvent() {
    }

    public UpdateUserInfoEvent(int type, Object object) {
        this.type = type;
        this.object = object;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Object getObject() {
        // A null payload comes back as an empty string, so callers never get null from here.
        return object == null ? "" : object;
    }

    public void setObject(Object object) {
        this.object = object;
    }


}
