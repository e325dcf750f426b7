/*
 * Configuration strings read by UMConfigUitl: the channel and app key used in both Umeng init
 * steps, the message secret used in full init, and the app IDs and keys used for vendor push
 * registration.
 */
package com.tg.baselib.umeng;

public class UMConstants {

    public static final String CHANNEL = "channel_dev";
    public static final String APP_KEY = "YOUR_UMENG_APP_KEY";
    public static final String UMENG_MESSAGE_SECRET = "YOUR_UMENG_MESSAGE_SECRET";//推送秘钥

    //小米平台申请的id和key
    public static final String XIAOMI_APP_ID = "YOUR_XIAOMI_APP_ID";
    public static final String XIAOMI_APP_KEY = "YOUR_XIAOMI_APP_KEY";
    public static final String MEIZU_APP_ID ="";
    public static final String MEIZU_APP_KEY = "";
    public static final String OPPO_APP_ID = "";
    public static final String OPPO_APP_KEY = "";
}
