/*
 * Builds device identifiers for request parameters. A caller-set UUID takes priority over a value
 * derived from device data.
 */
package com.tg.baselib.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;


public class PublicParameterUtils {
    private static String UDID = null;
    public static String UUID = null;

    public static String getUdid(Context context) {
        String android_id = Settings.Secure.getString(
                context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null ANDROID_ID becomes the text "null" in this concatenation; the raw value is kept
        // in UDID.
        UDID = android_id + Build.SERIAL;
        return MD5.computeMd5HexString(UDID);
    }

    public static void setUuid(String uuID) {
        UUID = uuID;
    }

    public static String getUuid(Context context) {
        // Null or empty UUID falls back to the MD5 hex digest plus the fixed suffix "Aa_=",
        // recomputed on each call.
        return TextUtils.isEmpty(UUID) ? (PublicParameterUtils.getUdid(context) + "Aa_=") : UUID;
    }
}
