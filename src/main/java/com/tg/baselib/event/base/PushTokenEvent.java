package com.tg.baselib.event.base;

import com.tg.baselib.event.IBaseEvent;

/**
 * The device token the push service registered.
 */
public class PushTokenEvent implements IBaseEvent {
    /**
     * Passed on exactly as given.
     */
    private final String token;

    public PushTokenEvent(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
