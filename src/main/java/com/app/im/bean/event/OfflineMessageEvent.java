package com.app.im.bean.event;

import com.app.im.bean.EMMessage;
import com.tg.baselib.event.IBaseEvent;

/**
 * Posted after the last message of an offline batch has been handled.
 */
public class OfflineMessageEvent implements IBaseEvent {

    private EMMessage message;

    public OfflineMessageEvent(EMMessage message) {
        this.message = message;
    }

    public EMMessage getMessage() {
        return message;
    }
}
