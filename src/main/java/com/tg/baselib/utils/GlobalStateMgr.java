/*
 * Keeps app-wide state in static fields that other code sets as screens and the process change,
 * and reads the app's version from PackageManager, falling back to 0 or an empty string when the
 * package lookup fails.
 */
package com.tg.baselib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.lang.ref.WeakReference;

/**
 * Process-wide state of the app: the activity on top, foreground and exit flags, version info.
 */
public class GlobalStateMgr {
    /**
     * Starts as an empty reference, so getCurrentTopActivity returns null rather than crashing
     * before any screen is set; being weak, it lets a destroyed activity be collected.
     */
    private static WeakReference<Activity> sTopActivity = new WeakReference<>(null);
    private static String sTopActivityName;
    /**
     * volatile so a flag written on one thread is seen by readers on other threads.
     */
    private static volatile boolean sIsForeGround;
    private static volatile boolean sIsExited;

    public static Activity getCurrentTopActivity() {
        return sTopActivity.get();
    }

    public static void setCurrentTopActivity(Activity activity) {
        sTopActivity = new WeakReference<>(activity);
    }

    public static void setCurrentTopActivityName(String name) {
        sTopActivityName = name;
    }

    public static void setIsForeGround(boolean isForeGround) {
        sIsForeGround = isForeGround;
    }

    public static void setIsExited(boolean isExited) {
        sIsExited = isExited;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * Appended to the WebView user agent, e.g. "com.valvabex.cn/1.4.4".
     */
    public static String getCustomUserAgent(Context context) {
        // Built from the package name and the version name, which is empty when the lookup fails.
        return context.getPackageName() + "/" + getVersionName(context);
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
