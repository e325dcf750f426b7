/*
 * Formats timestamps for chat display. getMsgFormatTime picks a label by comparing the instant
 * with today's calendar date, and isConversation selects a short form without the clock time.
 * toTime renders a count of seconds as mm:ss.
 */
package com.app.im.util;

import java.util.Calendar;

import org.joda.time.DateTime;

public class DateUtils {

    public static String getMsgFormatTime(long msTime, boolean isConversation) {
        // Zero is treated as no timestamp and yields an empty string.
        if (msTime == 0) {
            return "";
        }
        // Joda DateTime does the formatting and weekday lookup, while the two Calendar objects
        // drive the year, day and week tests; both use the default time zone.
        DateTime dateTime = new DateTime(msTime);

        Calendar current = Calendar.getInstance();

        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(msTime);

        if (current.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            if (current.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
                return getTime(dateTime);
            } else if (now.get(Calendar.DAY_OF_YEAR) + 1 == current.get(Calendar.DAY_OF_YEAR)) {
                if (isConversation) {
                    return "昨天";
                } else {
                    return "昨天 " + getTime(dateTime);
                }
            } else if (current.get(Calendar.WEEK_OF_YEAR) == now.get(Calendar.WEEK_OF_YEAR)) {
                // Joda numbers weekdays from 1 for Monday to 7 for Sunday, so each case maps to
                // one label.
                switch (dateTime.getDayOfWeek()) {
                    case 1:
                        if (isConversation) {
                            return "周一";
                        } else {
                            return "周一 " + getTime(dateTime);
                        }
                    case 2:
                        if (isConversation) {
                            return "周二";
                        } else {
                            return "周二 " + getTime(dateTime);
                        }
                    case 3:
                        if (isConversation) {
                            return "周三";
                        } else {
                            return "周三 " + getTime(dateTime);
                        }
                    case 4:
                        if (isConversation) {
                            return "周四";
                        } else {
                            return "周四 " + getTime(dateTime);
                        }
                    case 5:
                        if (isConversation) {
                            return "周五";
                        } else {
                            return "周五 " + getTime(dateTime);
                        }
                    case 6:
                        if (isConversation) {
                            return "周六";
                        } else {
                            return "周六 " + getTime(dateTime);
                        }
                    case 7:
                        if (isConversation) {
                            return "周日";
                        } else {
                            return "周日 " + getTime(dateTime);
                        }
                }
            } else {
                if (isConversation) {
                    return dateTime.toString("MM月dd日");
                } else {
                    return dateTime.toString("MM月dd日 HH:mm");
                }
            }
        } else {
            if (isConversation) {
                return dateTime.toString("yyyy年MM月dd日");
            } else {
                return dateTime.toString("yyyy年MM月dd日 HH:mm");
            }
        }
        // This is the fallback after the weekday switch, which already covers all seven of Joda's
        // values.
        return "";
    }

    private static String getTime(DateTime dateTime) {
        return dateTime.toString("HH:mm");
    }

    public static String toTime(int time) {

        // Non-positive durations are shown as one second, so 0 gives "00:01".
        if (time <= 0) {
            time = 1;
        }

        int minute = time / 60;
        // Minutes wrap at 60 and hours are not shown: 3725 s gives minute 62, which wraps to 2,
        // and second 5, so the result is "02:05".
        if (minute >= 60) {

            minute = minute % 60;
        }
        int second = time % 60;
        return String.format("%02d:%02d", minute, second);
    }
}
