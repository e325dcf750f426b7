package com.app.im.bean.event;

import com.tg.baselib.event.IBaseEvent;

/**
 * Red dot of the discover tab: count of new dynamic notices (0 clears it).
 */
public class FindEvent implements IBaseEvent {

    private int count;

    public FindEvent(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
