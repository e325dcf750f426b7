/*
 * Event implementing IBaseEvent that carries a dynamicId and an int type; the no-argument
 * constructor leaves them null and zero.
 */
package com.valvabex.cn.event;

import com.tg.baselib.event.IBaseEvent;

public class UpdateDynamic implements IBaseEvent {

    public String dynamicId;
    public int type;

    public UpdateDynamic() {
    }

    public UpdateDynamic(String dynamicId, int type) {
        this.dynamicId = dynamicId;
        this.type = type;
    }
}
