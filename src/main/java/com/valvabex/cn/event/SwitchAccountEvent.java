/*
 * Event implementing IBaseEvent with no fields; receivers can tell it only by its class.
 */
package com.valvabex.cn.event;

import com.tg.baselib.event.IBaseEvent;

/**
 * 切换账号
 */
public class SwitchAccountEvent implements IBaseEvent {

    public SwitchAccountEvent() {
    }

}
