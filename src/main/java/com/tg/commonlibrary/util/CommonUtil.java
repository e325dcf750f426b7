/*
 * Small helpers: a digits-only check and a jump to this app's system settings page.
 */
package com.tg.commonlibrary.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * 通用工具
 */
public class CommonUtil {

    /**
     * 是否全为数字
     */
    public static boolean isNumeric(String str) {
        // Null and "" give false; "-1" and "1.5" also give false, because a sign or a point is not
        // a digit.
        return !TextUtils.isEmpty(str) && TextUtils.isDigitsOnly(str);
    }

    /**
     * 打开本应用的系统设置页（授予权限）
     */
    public static void gotoSettingPage(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        // NEW_TASK lets a context that is not an activity start the screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
