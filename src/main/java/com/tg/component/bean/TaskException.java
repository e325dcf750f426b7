package com.tg.component.bean;

/**
 * A request the server answered with a non-zero code: the screens show these as "no data"
 * instead of a network error.
 */
public class TaskException extends Exception {

    /**
     * The server's answer code, non-zero for these.
     */
    private final int code;

    public TaskException(int code, String message) {
        super(message);
        // Kept with the server's message, which screens may show as the reason.
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
