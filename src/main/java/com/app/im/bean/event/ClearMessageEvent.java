/*
 * Holds a target id and a ConversationType together as an IBaseEvent payload; the only constructor
 * requires both at creation, and setters can replace them later.
 */
package com.app.im.bean.event;

import com.app.im.bean.ConversationType;
import com.tg.baselib.event.IBaseEvent;

public class ClearMessageEvent implements IBaseEvent {

    private String targetId;
    private ConversationType conversationType;

    /**
     * A null target id is reported as an empty string, while the conversation type is returned as
     * stored and may be null.
     */
    public String getTargetId() {
        return targetId == null ? "" : targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public ConversationType getConversationType() {
        return conversationType;
    }

    public void setConversationType(ConversationType conversationType) {
        this.conversationType = conversationType;
    }

    public ClearMessageEvent(String targetId, ConversationType conversationType) {
        this.targetId = targetId;
        this.conversationType = conversationType;
    }
}
