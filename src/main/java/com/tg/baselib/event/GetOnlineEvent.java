/*
 * Field-less bus event; its class alone is the whole signal.
 */
package com.tg.baselib.event;

public class GetOnlineEvent implements IBaseEvent{

    public GetOnlineEvent() {
    }
}
