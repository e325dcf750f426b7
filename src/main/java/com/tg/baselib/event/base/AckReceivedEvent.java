package com.tg.baselib.event.base;

import com.tg.baselib.event.IBaseEvent;

/**
 * Receipt for a sent message ("ack_received" over the socket): original_id names the message,
 * status its new state, time the server time in milliseconds.
 */
public class AckReceivedEvent implements IBaseEvent {
    /**
     * There are no setters, so the fields are filled by name through reflection such as Gson;
     * renaming a field changes the key it is read from.
     */
    private String id;
    private String original_id;
    private String toId;
    private String ope;
    private String status;
    private long time;

    public String getId() {
        return id;
    }

    public String getOriginal_id() {
        return original_id;
    }

    public String getToId() {
        return toId;
    }

    public String getOpe() {
        return ope;
    }

    public String getStatus() {
        return status;
    }

    public long getTime() {
        return time;
    }

    @Override
    public String toString() {
        // Lists every field, for logging.
        return "AckReceivedEvent{id=" + id + ", original_id=" + original_id + ", toId=" + toId
                + ", ope=" + ope + ", status=" + status + ", time=" + time + "}";
    }
}
