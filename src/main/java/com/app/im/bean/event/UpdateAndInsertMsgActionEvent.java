/*
 * Wraps a database chat message with an action code naming whether it is to be updated or
 * inserted, as an IBaseEvent payload.
 */
package com.app.im.bean.event;

import com.tg.baselib.event.IBaseEvent;
import com.tg.commonlibrary.database.entity.DBChatMessage;

public class UpdateAndInsertMsgActionEvent implements IBaseEvent {
    /**
     * Values for actionType; the no-arg constructor leaves actionType at 0, which matches neither
     * constant.
     */
    public static final int TYPE_UPDATE = 1;
    public static final int TYPE_INSERT = 2;

    private DBChatMessage message;
    private int actionType;

    public UpdateAndInsertMsgActionEvent() {
    }

    public UpdateAndInsertMsgActionEvent(int actionType, DBChatMessage message) {
        this.actionType = actionType;
        this.message = message;
    }

    public DBChatMessage getMessage() {
        return message;
    }

    public void setMessage(DBChatMessage message) {
        this.message = message;
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }
}
