/*
 * Thin wrappers around `android.util.Log` that print only while `debugMode` is true. `debugMode`
 * starts false and nothing in this class sets it, so the methods here never print. The tag is
 * prefixed, so `i("Http", "x")` would log under "OkhttpHttp".
 */
package com.tg.component.utils;

public class LogUtils {
    private static boolean debugMode = false;
    private static final String TAG = "Okhttp";

    public static void i(String tag, String s){
        if(debugMode){
            android.util.Log.i(TAG +tag ,s);
        }
    }

    public static void v(String tag, String s){
        if(debugMode){
            android.util.Log.v(TAG +tag ,s);
        }
    }

    public static void d(String tag, String s){
        if(debugMode){
            android.util.Log.d(TAG +tag ,s);
        }
    }

    public static void e(String tag, String s){
        if(debugMode){
            android.util.Log.e(TAG +tag ,s);
        }
    }

    public static void e(String s){
        if(debugMode){
            android.util.Log.e(TAG ,s);
        }
    }

    public static void w(String tag, String s){
        if(debugMode){
            android.util.Log.w(TAG +tag ,s);
        }
    }
}
