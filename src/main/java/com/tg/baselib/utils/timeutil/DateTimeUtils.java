/*
 * Formats timestamps as local date, date-time or hour-minute text, creating a new SimpleDateFormat
 * on each call because that class is not thread-safe and no instance is shared.
 */
package com.tg.baselib.utils.timeutil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期时间格式化，时间均为毫秒
 */
public class DateTimeUtils {

    public static SimpleDateFormat getDefaultFormatInstance() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    }

    public static SimpleDateFormat getYMDHMFormatInstance() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    }

    /**
     * time is unboxed, so it must not be null; 0 gives 1970-01-01 08:00:00 in a UTC+8 zone.
     */
    public static String formatDefault(Long time) {
        return getDefaultFormatInstance().format(new Date(time));
    }

    public static String formatDate(long time) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(time));
    }

    public static String formatDateTimeNoSecond(long time) {
        return getYMDHMFormatInstance().format(new Date(time));
    }

    public static String formatHHmm(long time) {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(time));
    }
}
