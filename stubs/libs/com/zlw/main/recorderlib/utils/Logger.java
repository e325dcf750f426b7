// Stand-in for ZlwAudioRecorder's logger: writes to android.util.Log.
package com.zlw.main.recorderlib.utils;

import android.util.Log;

public class Logger {

    public static void e(Throwable tr, String tag, String msg) {
        Log.e(tag, String.valueOf(msg), tr);
    }
}
