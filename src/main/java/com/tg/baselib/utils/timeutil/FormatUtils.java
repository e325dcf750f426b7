/*
 * Formats times as text: the current time by pattern, relative descriptions from Dates or date
 * strings, and word counts in thousand or ten-thousand units. The string path gets text from
 * TimeUtils, strips ISO-style T/Z markers, parses it with FORMAT_DATE_TIME, and then picks a
 * relative label or a DateTimeUtils date label by elapsed time. The unit constants build on one
 * another, and the private to* helpers chain divisions so each one truncates the last.
 */
package com.tg.baselib.utils.timeutil;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * 时间格式化工具类
 */
public class FormatUtils {

    public static final String FORMAT_DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String ONE_SECOND_AGO = "秒前";
    private static final String ONE_MINUTE_AGO = "分钟前";
    private static final String ONE_HOUR_AGO = "小时前";
    private static final String ONE_DAY_AGO = "天前";
    private static final String ONE_MONTH_AGO = "月前";
    private static final String ONE_YEAR_AGO = "年前";
    private static final String ONE_JUST_AGO = "刚刚";

    private static final long ONE_MINUTE = 60 * 1000;
    private static final long ONE_HOUR = 60 * 60 * 1000;
    private static final long ONE_DAY = 24 * ONE_HOUR;
    private static final long ONE_WEEK = 7 * ONE_DAY;

    /**
     * A null or blank format falls back to FORMAT_DATE_TIME. Each call builds a new formatter with
     * the default zone and locale.
     */
    public static String getCurrentTimeString(String format){
        SimpleDateFormat sdf = new SimpleDateFormat();
        if (format==null||TextUtils.isEmpty(format.trim()))
            sdf.applyPattern(FORMAT_DATE_TIME);
        else
            sdf.applyPattern(format);
        return sdf.format(new Date());
    }


    /**
     * 获取xx..前格式的日期描述
     */
    public static String getDescriptionTimeFromDateString(long dateString,String timeFormat) {
        // The text that timeFormat produces must parse as FORMAT_DATE_TIME after normalization;
        // otherwise the parse fails and that text is returned unchanged.
        String timeString = TimeUtils.milliseconds2String(dateString,timeFormat);
        return getDescriptionTimeFromDateString(timeString);
    }

    /**
     * 获取当日时间或yyyy前格式的日期描述
     */
    public static String getDescriptionTimeFromDateString(String dateString) {
        if (TextUtils.isEmpty(dateString)) return "";
        SimpleDateFormat sdf = new SimpleDateFormat();
        sdf.applyPattern(FORMAT_DATE_TIME);
        try {
            // Any parse failure is caught below and the input comes back unchanged.
            Date date = sdf.parse(formatZhuiShuDateString(dateString));
            long delta = System.currentTimeMillis() - date.getTime();
            if (delta < ONE_MINUTE) {
                return "刚刚";
            }
            if (delta < ONE_HOUR) {
                long minutes = toMinutes(delta);
                // Minutes are floored at 1 for the label, e.g. a delta of 90 s gives 1.
                return (minutes <= 0 ? 1 : minutes) + ONE_MINUTE_AGO;
            }
            if (delta < ONE_DAY) {
                long hours = toHours(delta);
                return (hours <= 0 ? 1 : hours) + ONE_HOUR_AGO;
            }//至此 大于1天

            if (delta < 2 * ONE_DAY){
                // Local midnight today, found with the raw zone offset (no daylight saving): shift
                // to local time, truncate to whole days, then shift back.
                long todayLong=(System.currentTimeMillis()+TimeZone.getDefault().getRawOffset())/ONE_DAY*ONE_DAY-TimeZone.getDefault().getRawOffset();//当天 零点
                SimpleDateFormat sdf2=new SimpleDateFormat("yyyy-MM-dd");
                // The date-only pattern reads just the leading yyyy-MM-dd and ignores any trailing
                // time.
                long d=sdf2.parse(dateString).getTime();
                // A date on the previous calendar day gets the yesterday label, with HH:mm added
                // when the string holds more than a bare date (length over 10). Otherwise the
                // result is the full date-time without seconds.
                if (todayLong-d<2*ONE_DAY){//当天与经过的日期 差值  小于2天
                    if (dateString.length()>10){
                        return "昨天 "+DateTimeUtils.formatHHmm(date.getTime());
                    }else {
                        return "昨天";
                    }

                }
                return DateTimeUtils.formatDateTimeNoSecond(date.getTime());

            }
            return DateTimeUtils.formatDateTimeNoSecond(date.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dateString;
    }

    /**
     * 追书的日期Z ，需要额外处理下
     * 2016-06-24T10:48:16Z ➡️  2016-06-24 10:48:16
     */
    public static String formatZhuiShuDateString(String dateString) {
        return dateString.replaceAll("T", " ").replaceAll("Z", "");
    }

    /**
     * 日期距离当前时间
     */
    public static String getDescriptionTimeFromDate(Date date) {
        // Units step up as the delta grows: seconds below 1 minute, minutes below 45 minutes,
        // hours below 24 hours, yesterday below 48 hours, days below 30 days, months below 336
        // days, then years. Example: 400 days gives 13 months and so 1 year. A future date gives a
        // negative delta and reads "1秒前".
        long delta = System.currentTimeMillis() - date.getTime();
        if (delta < 1 * ONE_MINUTE) {
            long seconds = toSeconds(delta);
            return (seconds <= 0 ? 1 : seconds) + ONE_SECOND_AGO;
        }
        if (delta < 45 * ONE_MINUTE) {
            long minutes = toMinutes(delta);
            return (minutes <= 0 ? 1 : minutes) + ONE_MINUTE_AGO;
        }
        if (delta < 24 * ONE_HOUR) {
            long hours = toHours(delta);
            return (hours <= 0 ? 1 : hours) + ONE_HOUR_AGO;
        }
        if (delta < 48 * ONE_HOUR) {
            return "昨天";
        }
        if (delta < 30 * ONE_DAY) {
            long days = toDays(delta);
            return (days <= 0 ? 1 : days) + ONE_DAY_AGO;
        }
        if (delta < 12 * 4 * ONE_WEEK) {
            long months = toMonths(delta);
            return (months <= 0 ? 1 : months) + ONE_MONTH_AGO;
        } else {
            long years = toYears(delta);
            return (years <= 0 ? 1 : years) + ONE_YEAR_AGO;
        }
    }

    /**
     * Each step truncates, so a month is a fixed 30 days and a year is 360 days.
     */
    private static long toSeconds(long date) {
        return date / 1000L;
    }

    private static long toMinutes(long date) {
        return toSeconds(date) / 60L;
    }

    private static long toHours(long date) {
        return toMinutes(date) / 60L;
    }

    private static long toDays(long date) {
        return toHours(date) / 24L;
    }

    private static long toMonths(long date) {
        return toDays(date) / 30L;
    }

    private static long toYears(long date) {
        return toMonths(date) / 12L;
    }

    /**
     * 转换成多少字数
     */
    public static String formatWordCount(int wordCount) {
        // Rounds half up in the chosen unit: 15,000 gives 1.5 + 0.5, which is "2万字", and 1,499
        // gives "1千字". Counts under 1,000 are shown as they are.
        if ((wordCount / (10000)) > 0) {
            return (int) ((float) wordCount / (float) 10000 + 0.5) + "万字";
        } else if ((wordCount / 1000) > 0) {
            return (int) ((float) wordCount / (float) 1000 + 0.5) + "千字";
        }

        return wordCount + "字";
    }

}
