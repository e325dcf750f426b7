/*
 * Lifecycle event for the app going to foreground (0) or background (1); getName reports any value
 * other than 0 as background.
 */
package com.tg.baselib.event;

public class AppLifeCycleEvent implements IBaseEvent{
    public static final int EVENT_ENTER_FOREGROUND = 0;
    public static final int EVENT_ENTER_BACKGROUND = 1;

    public AppLifeCycleEvent(int event) {
        this.event = event;
    }

    public int event;

    public String getName() {
        return event == EVENT_ENTER_FOREGROUND ? "EVENT_ENTER_FOREGROUND" : "EVENT_ENTER_BACKGROUND";
    }
}
