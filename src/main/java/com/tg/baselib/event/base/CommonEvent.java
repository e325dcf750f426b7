/*
 * Generic bus event: an integer type tells listeners what it means, plus an optional payload
 * object.
 */
package com.tg.baselib.event.base;

import com.tg.baselib.event.IBaseEvent;

public class CommonEvent implements IBaseEvent {
    public int mType;

    public Object obj;

    public CommonEvent(int type) {
        mType = type;
    }


    public CommonEvent(int type, Object o){
        mType = type;
        obj = o;
    }
}
