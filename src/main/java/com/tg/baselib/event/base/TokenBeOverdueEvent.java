/*
 * Bus event carrying one message string, read through its public field.
 */
package com.tg.baselib.event.base;

import com.tg.baselib.event.IBaseEvent;

public class TokenBeOverdueEvent implements IBaseEvent {
    public String msg;

    public TokenBeOverdueEvent(String msg) {
        this.msg = msg;
    }
}
