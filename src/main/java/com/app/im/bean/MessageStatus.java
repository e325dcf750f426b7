/*
 * Send and read states of a message, each with an int code from -2 to 100. status maps a code back
 * to its constant and returns null for any code it does not list; for example, status(5) is null,
 * so callers must check the result. statusStr parses a string first.
 */
package com.app.im.bean;

import com.tg.baselib.utils.ParseUtil;

public enum MessageStatus {
    Send_Failure(-2),
    Sending(-1),
    Sent(0),
    Unread(1),
    Readed(2),
    REJECTION(3),
    Played(100);

    private int value;


    public int value() {
        return value;
    }

    MessageStatus(int value) {
        this.value = value;
    }

    public static MessageStatus status(int status) {
        switch (status) {
            case 1:
                return Unread;
            case 2:
                return Readed;
            case 3:
                return REJECTION;
            case 0:
                return Sent;
            case -1:
                return Sending;
            case 100:
                return Played;
            case -2:
                return Send_Failure;
        }
        return null;
    }

    /**
     * Parses the string through ParseUtil and then maps it like status(int).
     */
    public static MessageStatus statusStr(String status) {
        int state = ParseUtil.parseInt(status);
        return status(state);
    }
}
