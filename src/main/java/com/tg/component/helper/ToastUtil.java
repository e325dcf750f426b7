/*
 * Shows a toast through DialogHelper, and silently skips it when the context or message is null.
 */
package com.tg.component.helper;

import android.content.Context;

public class ToastUtil {

    public static void toast(Context context, CharSequence msg) {
        if (context == null || msg == null) {
            return;
        }

        DialogHelper.toast(msg, 0, context);
    }

}
