package com.tg.baselib.event.base;

import com.tg.baselib.event.IBaseEvent;

/**
 * One tick of the socket heartbeat; time is the tick number.
 */
public class CountDownEvent implements IBaseEvent {
    /**
     * Set once; the event cannot change after posting.
     */
    private final long time;

    public CountDownEvent(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }
}
