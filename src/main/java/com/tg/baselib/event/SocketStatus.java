/*
 * Bus event carrying one integer socket status in a public field.
 */
package com.tg.baselib.event;

public class SocketStatus implements IBaseEvent{
    public int status;

    public SocketStatus(int status) {
        this.status = status;
    }
}
