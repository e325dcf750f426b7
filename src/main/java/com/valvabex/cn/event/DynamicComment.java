/*
 * Event implementing IBaseEvent that carries an id string and an int type.
 */
package com.valvabex.cn.event;

import com.tg.baselib.event.IBaseEvent;

public class DynamicComment implements IBaseEvent {
    public String id;
    public int type;

    public DynamicComment(String id, int type) {
        this.id = id;
        this.type = type;
    }
}
