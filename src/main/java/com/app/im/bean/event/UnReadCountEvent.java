package com.app.im.bean.event;

import com.tg.baselib.event.IBaseEvent;

/**
 * Unread count for a tab badge; type 0 is the conversation list.
 */
public class UnReadCountEvent implements IBaseEvent {

    private int type;
    private int count;

    public UnReadCountEvent(int type, int count) {
        this.type = type;
        this.count = count;
    }

    public int getType() {
        return type;
    }

    public int getCount() {
        return count;
    }
}
