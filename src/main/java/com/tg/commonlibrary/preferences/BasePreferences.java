/*
 * Stores and reads single values in one private preferences file, picking the typed
 * SharedPreferences call from the runtime type of the value or of the default.
 */
package com.tg.commonlibrary.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 基类，提供通用的 get/put
 */
public class BasePreferences {

    private static final String NAME = "AppPreferences";

    /**
     * Using the application context gives every caller the same named file, whatever context it
     * passes.
     */
    protected static SharedPreferences initSharedPreferences(Context cxt) {
        return cxt.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * 按值的类型保存
     */
    public static void put(Context cxt, String key, Object value) {
        SharedPreferences.Editor editor = initSharedPreferences(cxt).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Any other type is stored as its toString text, e.g. a Double 1.5 as "1.5"; null
            // stores a null string, which removes the key.
            editor.putString(key, value == null ? null : value.toString());
        }
        // commit writes to disk synchronously on the calling thread before returning.
        editor.commit();
    }

    /**
     * 按默认值的类型读取
     */
    public static Object get(Context cxt, String key, Object defaultValue) {
        SharedPreferences sp = initSharedPreferences(cxt);
        if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        }
        // defaultValue must then be a String or null, or the cast throws ClassCastException.
        return sp.getString(key, (String) defaultValue);
    }
}
