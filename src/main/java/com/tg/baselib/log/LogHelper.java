/*
 * Wraps android.util.Log: each level first checks LibConfigs.isDebugLog and returns at once when
 * it is off, then builds the text with buildMessage and logs under the bracketed sub-tag run
 * through formatLength. Messages are formatted with Locale.US and prefixed by a location block
 * built from the current thread id and call-site fields, and the overloads taking a Throwable
 * append its full printed stack trace.
 */
package com.tg.baselib.log;

import android.util.Log;

import com.tg.baselib.utils.LibConfigs;
import com.zlw.main.recorderlib.utils.Logger;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;

public class LogHelper {
    public static final String TAG = "Guardian";
    /**
     * Appended by formatLength to any value shorter than the requested length.
     */
    private static final String space = "=========";

    public static void v(String subTag, String fmt, Object... args) {
        if (LibConfigs.isDebugLog() == false) return;
        String msg = buildMessage(fmt, args);
        // The Android tag is the padded sub-tag in brackets, e.g. sub-tag Net gives [Net=========]
        // followed by a space.
        Log.v("[" + formatLength(subTag,20) + "] ", msg);
    }

    public static void d(String subTag, String fmt, Object... args) {
        if (LibConfigs.isDebugLog() == false) return;
        String msg = buildMessage(fmt, args);
        Log.d("[" + formatLength(subTag,20) + "] ", msg);
    }

    public static void i(String subTag, String fmt, Object... args) {
        if (LibConfigs.isDebugLog() == false) return;
        String msg = buildMessage(fmt, args);
        Log.i("[" + formatLength(subTag,20) + "] ", msg);
    }

    public static void w(String subTag, String fmt, Object... args) {
        if (LibConfigs.isDebugLog() == false) return;
        String msg = buildMessage(fmt, args);
        Log.w("[" + formatLength(subTag,20) + "] ", msg);
    }

    /**
     * Same as the plain warning, but the throwable's printed stack trace is joined to the message
     * after the text Exception:.
     */
    public static void w(final String subTag, String fmt, Throwable tr, Object... args) {
        if (!LibConfigs.isDebugLog()) return;
        String msg = buildMessage(fmt, args);
        Log.w("[" + formatLength(subTag,20) + "] ", msg + " Exception: " + getExceptionMsg(tr));
    }

    public static void e(final String subTag, String fmt, Object... args) {
        if (LibConfigs.isDebugLog() == false) return;
        String msg = buildMessage(fmt, args);
        Log.e("[" + formatLength(subTag,20) + "] ", msg);
    }

    public static void e(final String subTag, String fmt, Throwable tr, Object... args) {
        if (LibConfigs.isDebugLog() == false) return;
        String msg = buildMessage(fmt, args);
        Log.e("[" + formatLength(subTag,20) + "] ", msg + " Exception: " + getExceptionMsg(tr));
    }

    /**
     * Captures what printStackTrace prints, causes included, as one string; 1024 is only the
     * writer's initial buffer size.
     */
    private static String getExceptionMsg(Throwable tr) {
        final StringWriter sw = new StringWriter(1024);
        final PrintWriter pw = new PrintWriter(sw);
        tr.printStackTrace(pw);
        pw.close();
        return sw.toString();
    }

    /**
     * Returns the location block, a '>' and the message. With no args the format string is used
     * verbatim, so a literal % does no harm; with args it goes through String.format, and a
     * pattern that does not fit its args lands in the catch, which logs the error and returns a
     * fixed marker string instead.
     */
    private static String buildMessage(String msg, Object[] args) {
        final String logFormat = "[%03d] %s(%s:%d)";
        final String fmt = "%s> %s";
        String callingFile = "";
        try {
            String logStr = (args == null || args.length == 0) ? msg : String.format(Locale.US, msg, args);
            if (LibConfigs.isDebugLog() == false) return logStr;
            // Index 0 is this method and index 1 the LogHelper level method that called it, which
            // is why the scan starts at 2.
            final StackTraceElement[] trace = new Throwable().fillInStackTrace().getStackTrace();
            String callingClass = "";
            int callingLine = 0;
            for (int i = 2; i < trace.length; i++) {
                Class<?> clazz = trace[i].getClass();
                if (clazz.equals(Logger.class)) {
                    callingClass = trace[i].getClassName();
                    callingClass = callingClass.substring(callingClass.lastIndexOf('.') + 1);
                    callingFile = trace[i].getFileName();
                    callingLine = trace[i].getLineNumber();
                    break;
                }
            }
            // %03d pads the thread id to three digits, e.g. thread 7 prints as [007].
            String location = String.format(Locale.US, logFormat,
                    Thread.currentThread().getId(), callingClass, callingFile, callingLine);

            return String.format(Locale.US, fmt, formatLength(location, 50), logStr);
        } catch (Exception e) {
            Logger.e(e, TAG, e.getMessage());
            return "----->ERROR LOG STRING<------";
        }
    }

    /**
     * Does not pad to exactly len: a value shorter than len gets the whole run of nine '='
     * appended, and one of len or more comes back unchanged; e.g. Net with len 20 gives
     * Net========= of 12 characters.
     */
    private static String formatLength(String src, int len) {
        StringBuilder sb = new StringBuilder();
        if (src.length() >= len) {
            sb.append(src);
        } else {
            sb.append(src);
            sb.append(space, 0, space.length());
        }
        return sb.toString();
    }
}
