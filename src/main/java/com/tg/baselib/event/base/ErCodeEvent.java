/*
 * Bus event carrying a single message string in a public field.
 */
package com.tg.baselib.event.base;

import com.tg.baselib.event.IBaseEvent;

public class ErCodeEvent implements IBaseEvent {
    public String msg;

    public ErCodeEvent(String msg) {
        this.msg = msg;
    }
}
