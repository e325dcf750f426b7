/*
 * Pairs a target id with an int isSilent value as an IBaseEvent payload; both come from the only
 * constructor and can be replaced through setters.
 */
package com.app.im.bean.event;

import com.tg.baselib.event.IBaseEvent;

public class SilentEvent implements IBaseEvent {
    private String targetId;
    private  int isSilent;

    public SilentEvent(String targetId, int isSilent) {
        this.targetId = targetId;
        this.isSilent = isSilent;
    }

    /**
     * Returns null if null was passed in; there is no fallback to "".
     */
    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public int getIsSilent() {
        return isSilent;
    }

    public void setIsSilent(int isSilent) {
        this.isSilent = isSilent;
    }
}
