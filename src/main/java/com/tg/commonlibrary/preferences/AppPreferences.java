/*
 * Stores a few app-wide string and integer settings, plus arbitrary objects serialized to JSON
 * with Gson, in the shared preferences returned by the inherited initSharedPreferences. Every
 * write uses commit(), so the value is on disk when the call returns. Each getter supplies its own
 * default when the key is absent.
 */
package com.tg.commonlibrary.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

public class AppPreferences extends BasePreferences {

    private static final String GUIDE_VERSION_CODE_KEY = "guide_version_code";
    private static final String BASEIP = "baseip";
    private static final String OSSURL = "ossurl";
    private static final String LOGINPHONE = "loginphone";

    public static void setBaseIp(Context cxt, String baseIp) {
        initSharedPreferences(cxt).edit().putString(BASEIP, baseIp).commit();
    }

    public static String getBaseIp(Context cxt) {
        // Falls back to a fixed address when no base IP has been saved, so this getter does not
        // return null for a missing key.
        return initSharedPreferences(cxt).getString(BASEIP, "203.0.113.10");
    }

    public static void setOssurl(Context cxt, String ossurl) {
        initSharedPreferences(cxt).edit().putString(OSSURL, ossurl).commit();
    }

    public static String getOssurl(Context cxt) {
        return initSharedPreferences(cxt).getString(OSSURL, "");
    }

    public static void setLoginphone(Context cxt, String phone) {
        initSharedPreferences(cxt).edit().putString(LOGINPHONE, phone).commit();
    }

    public static String getLoginphone(Context cxt) {
        // Unlike the other string getters, this one returns null when no phone has been saved.
        return initSharedPreferences(cxt).getString(LOGINPHONE, null);
    }

    public static int getGuideVersionCode(Context cxt) {
        // Returns 0 until a guide version code has been stored.
        return initSharedPreferences(cxt).getInt(GUIDE_VERSION_CODE_KEY, 0);
    }

    public static void setGuideVersionCode(Context cxt, int guideVersionCode) {
        initSharedPreferences(cxt).edit().putInt(GUIDE_VERSION_CODE_KEY, guideVersionCode).commit();
    }

    /**
     * 把一个对象以JSON形式写入sharedPreferences文件中 -Gson实现
     *
     * @param tag 类标记
     */
    public static void setBeanByFastJson(Context cxt, String tag, Object obj) {
        SharedPreferences sp = initSharedPreferences(cxt);
        Gson gson = new Gson();
        // The tag is used directly as the preference key, so it must not collide with the fixed
        // keys declared above.
        String beanStr = gson.toJson(obj);
        sp.edit().putString(tag, beanStr).commit();
    }

    /**
     * 获取以JSON形式存储的对象
     */
    public static <T> T getBeanByFastJson(Context cxt, String tag, Class<T> clazz) {
        SharedPreferences sp = initSharedPreferences(cxt);
        // With nothing stored under the tag, Gson is given an empty string instead of JSON. The
        // class passed in must match what setBeanByFastJson wrote under that tag.
        String beanStr = sp.getString(tag, "");
        Gson gson = new Gson();
        return gson.fromJson(beanStr, clazz);
    }
}
