/*
 * Wraps the default EventBus so that register and unregister can be called repeatedly, or with
 * null, without throwing.
 */
package com.tg.commonlibrary;

import android.util.Log;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;

/**
 * greenrobot EventBus 订阅管理
 */
public class EventBusUtil {

    private static final String TAG = "EventBusUtil";

    /**
     * 注册订阅；没有 @Subscribe 方法的类不注册
     */
    public static void register(Object subscriber) {
        EventBus eventBus = EventBus.getDefault();
        // Checked first because EventBus throws if the same subscriber registers twice.
        if (subscriber == null || eventBus.isRegistered(subscriber)) {
            return;
        }
        try {
            eventBus.register(subscriber);
        } catch (EventBusException e) {
            // Logged only at debug level; the subscriber simply stays unregistered.
            Log.d(TAG, "register skipped: " + e.getMessage());
        }
    }

    /**
     * 解除订阅
     */
    public static void unregister(Object subscriber) {
        EventBus eventBus = EventBus.getDefault();
        if (subscriber != null && eventBus.isRegistered(subscriber)) {
            eventBus.unregister(subscriber);
        }
    }
}
