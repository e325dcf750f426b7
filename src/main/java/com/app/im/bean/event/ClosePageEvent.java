package com.app.im.bean.event;

import com.tg.baselib.event.IBaseEvent;

/**
 * Asks an open page of the given class to close. type 1: closed by the user's own action (obj is
 * the target id), 2: closed by a notice from the server (obj is the EMGroupOptionMessageBody).
 */
public class ClosePageEvent implements IBaseEvent {

    private Class<?> pageClass;
    private int type;
    private Object obj;

    public ClosePageEvent(Class<?> pageClass, int type, Object obj) {
        this.pageClass = pageClass;
        this.type = type;
        this.obj = obj;
    }

    public Class<?> getPageClass() {
        return pageClass;
    }

    public int getType() {
        return type;
    }

    public Object getObj() {
        return obj;
    }
}
