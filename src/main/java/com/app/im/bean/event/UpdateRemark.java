/*
 * Wraps one public remark string, set at construction, as an IBaseEvent.
 */
package com.app.im.bean.event;

import com.tg.baselib.event.IBaseEvent;

public class UpdateRemark implements IBaseEvent {
    public String remark;

    public UpdateRemark(String remark) {
        this.remark = remark;
    }
}
