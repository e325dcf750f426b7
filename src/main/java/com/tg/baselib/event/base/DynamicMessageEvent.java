package com.tg.baselib.event.base;

import com.tg.baselib.event.IBaseEvent;

/**
 * The body of a feed ("dynamic") message received over the socket, as JSON text.
 */
public class DynamicMessageEvent implements IBaseEvent {
    /**
     * Raw text; the receiver parses it.
     */
    private final String message;

    public DynamicMessageEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
