/*
 * Pairs a target id with an int top value as an IBaseEvent payload; both are set by the only
 * constructor and can be changed through setters.
 */
package com.app.im.bean.event;

import com.tg.baselib.event.IBaseEvent;

public class ConversationTopEvent implements IBaseEvent {
    private String targetId;
    private int top;

    public ConversationTopEvent(String targetId, int top) {
        this.targetId = targetId;
        this.top = top;
    }

    /**
     * Returns the stored id as is, including null, unlike the getters that map null to "".
     */
    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }
}
