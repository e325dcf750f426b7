/*
 * Carries a new EMMessage together with the id of the conversation target it belongs to, as an
 * IBaseEvent payload.
 */
package com.app.im.bean.event;

import com.app.im.bean.EMMessage;
import com.tg.baselib.event.IBaseEvent;

public class AddMessageEvent implements IBaseEvent {
    public EMMessage message;
    private String targetId;

    public AddMessageEvent() {
    }

    public AddMessageEvent(String targetId, EMMessage message) {
        this.targetId = targetId;
        this.message = message;
    }

    /**
     * Returns "" instead of null, so this getter never yields null, even after the no-arg
     * constructor.
     */
    public String getTargetId() {
        return targetId == null ? "" : targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public EMMessage getMessage() {
        return message;
    }

    public void setMessage(EMMessage message) {
        this.message = message;
    }
}
