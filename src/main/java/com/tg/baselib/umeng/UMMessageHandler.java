/*
 * Extends the Umeng message handler only to add logging: each override hands the message to the
 * superclass for the default handling and logs it. The notification and custom-message handlers
 * log after super runs, while getNotification logs first and returns the superclass's notification
 * unchanged.
 */
package com.tg.baselib.umeng;

import android.app.Notification;
import android.content.Context;
import android.util.Log;

import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

public class UMMessageHandler extends UmengMessageHandler {
    private static final String TAG = "UMMessageHandler";

    @Override
    public void dealWithNotificationMessage(Context context, UMessage msg) {
        super.dealWithNotificationMessage(context, msg);
        Log.i(TAG, "dealWithNotificationMessage: " + msg.extra);
    }

    @Override
    public Notification getNotification(Context context, UMessage msg) {
        Log.i(TAG, "getNotification: " + msg);
        return super.getNotification(context, msg);
    }

    @Override
    public void dealWithCustomMessage(Context context, UMessage msg) {
        super.dealWithCustomMessage(context, msg);
        Log.i(TAG, "dealWithCustomMessage: " + msg);
    }
}
