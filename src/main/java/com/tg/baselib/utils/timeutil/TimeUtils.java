/*
 * Converts between Date, epoch milliseconds and text, and measures how long ago a DEFAULT_PATTERN
 * time was, using the device's default locale and time zone.
 */
package com.tg.baselib.utils.timeutil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {
    public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * 0 for a null date.
     */
    public static long date2Milliseconds(Date date) {
        return date == null ? 0 : date.getTime();
    }

    public static String milliseconds2String(long milliseconds) {
        return milliseconds2String(milliseconds, DEFAULT_PATTERN);
    }

    public static String milliseconds2String(long milliseconds, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(milliseconds));
    }

    /**
     * Whole units from the time (in DEFAULT_PATTERN) until now; negative for a future time.
     */
    public static long getIntervalByNow(String time, TimeConst.TimeUnit unit) {
        try {
            long then = new SimpleDateFormat(DEFAULT_PATTERN, Locale.getDefault()).parse(time).getTime();
            // Long division truncates toward zero: with DAY, 36 hours ago gives 1, 36 hours ahead
            // gives -1, and 23 hours either way gives 0.
            return (System.currentTimeMillis() - then) / unit.millis;
        } catch (ParseException e) {
            // Unparsable text becomes an unchecked exception, so callers need no try block.
            throw new IllegalArgumentException("not a " + DEFAULT_PATTERN + " time: " + time, e);
        }
    }
}
