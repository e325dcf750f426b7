package com.tg.baselib.event.base;

import com.tg.baselib.event.IBaseEvent;

/**
 * A chat message received over the socket, as JSON text.
 */
public class IMMessageEvent implements IBaseEvent {
    /**
     * Raw text; the receiver parses it.
     */
    private final String message;

    public IMMessageEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
