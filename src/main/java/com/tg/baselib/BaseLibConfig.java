package com.tg.baselib;

import android.content.Context;

import com.tg.commonlibrary.AppConfig;

/**
 * Holds the application context and the switches of the base library; the application calls
 * init once in onCreate. Also serves under the name utils.LibConfigs.
 */
public class BaseLibConfig {
    private static Context sContext;

    public static void init(Context context) {
        // The application context is kept so the static field holds no Activity; context must not
        // be null.
        sContext = context.getApplicationContext();
    }

    /**
     * null until init has run.
     */
    public static Context getContext() {
        return sContext;
    }

    /**
     * Same context as getContext.
     */
    public static Context getAppContext() {
        return sContext;
    }

    public static boolean isDebug() {
        return AppConfig.isDebug();
    }

    public static boolean isDebugLog() {
        return AppConfig.DEBUG_LOG;
    }

    public static boolean isStatsEnabled() {
        return AppConfig.STAT_REPORT_ENABLED;
    }
}
