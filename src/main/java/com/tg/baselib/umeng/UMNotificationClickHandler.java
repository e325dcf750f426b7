/*
 * Handles taps on push notifications while keeping the push SDK's default behaviour; launchApp
 * logs the whole message, dealWithCustomAction only its custom payload.
 */
package com.tg.baselib.umeng;

import android.content.Context;
import android.util.Log;

import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

/**
 * Lets the SDK handle each tap on a push notification, then logs it.
 */
public class UMNotificationClickHandler extends UmengNotificationClickHandler {
    private static final String TAG = "UMNotificationClick";

    @Override
    public void launchApp(Context context, UMessage msg) {
        // Calling super first keeps the SDK's own app launch for the tap.
        super.launchApp(context, msg);
        Log.i(TAG, "launchApp: " + msg);
    }

    @Override
    public void dealWithCustomAction(Context context, UMessage msg) {
        super.dealWithCustomAction(context, msg);
        Log.i(TAG, "dealWithCustomAction: " + msg.custom);
    }
}
