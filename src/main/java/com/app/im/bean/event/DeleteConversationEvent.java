/*
 * Carries a single target id as an IBaseEvent payload; the getter turns a null id into an empty
 * string.
 */
package com.app.im.bean.event;

import com.tg.baselib.event.IBaseEvent;

public class DeleteConversationEvent implements IBaseEvent {

    private String targetId;

    public String getTargetId() {
        return targetId == null ? "" : targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public DeleteConversationEvent(String targetId) {
        this.targetId = targetId;
    }
}
