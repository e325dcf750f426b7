/*
 * Holds app-wide constants and mutable static settings for logging, stat reporting, layout sizes,
 * customer-service identity, VIP display and count bounds, read directly by other classes.
 */
package com.tg.commonlibrary;

public class AppConfig {

    public static final boolean DEBUG_LOG = true;

    public static final boolean STAT_REPORT_ENABLED = true;

    public static final int ONLINE_SERVER = 0;

    public static final float MAIN_MARGIN_BOTTOM = 80;

    public static final int IM_CONTENT_MAX_WIDTH = 300;

    public static String CUSTOMER_ID = "7959201935";

    public static boolean SHOW_USER_VIP = true;

    public static boolean SHOW_GROUP_VIP = true;

    public static final String CUSTOMER_RELATION = "10000";

    //客服名称
    public static String CUSTOMER_NAME = "客服中心";

    public static final int MAX_COUNT = 200;
    public static final int MIN_COUNT = 1;

    /**
     * Returns true regardless of DEBUG_LOG; CommonConfig passes this result to Bugly.init as its
     * debug flag.
     */
    public static boolean isDebug() {
        return true;
    }
}
