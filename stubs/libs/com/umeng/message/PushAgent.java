// Stand-in for Umeng push (com.umeng.message.PushAgent). The push service can't be had here: registering
// always reports a failure through the callback, and no token is made.
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.message.api.UPushRegisterCallback;
import com.umeng.message.api.UPushThirdTokenCallback;

public class PushAgent {

    private static PushAgent sInstance;

    /**
     * These handlers and the token callback are only stored and never called, whereas the real
     * agent invokes them as messages, taps and vendor tokens arrive.
     */
    private UmengMessageHandler mMessageHandler;
    private UmengNotificationClickHandler mNotificationClickHandler;
    private UPushThirdTokenCallback mThirdTokenCallback;

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushAgent();
        }
        return sInstance;
    }

    public void register(final UPushRegisterCallback callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() ->
                callback.onFailure("-1", "push service not available"));
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        mMessageHandler = handler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        mNotificationClickHandler = handler;
    }

    public void setThirdTokenCallback(UPushThirdTokenCallback callback) {
        mThirdTokenCallback = callback;
    }
}
