package com.app.im.bean.event;

import com.app.im.bean.EMMessage;
import com.tg.baselib.event.IBaseEvent;

/**
 * A message that the conversation list must show as the latest of its conversation.
 */
public class UpdateConversationListEvent implements IBaseEvent {

    private EMMessage message;

    public UpdateConversationListEvent(EMMessage message) {
        this.message = message;
    }

    public EMMessage getMessage() {
        return message;
    }
}
