/*
 * Turns millisecond timestamps and date strings into display text: relative "ago" labels,
 * month-day or year-month-day labels with optional HH:MM, hour/minute durations, and an age label
 * in years, months and days. Each static method reads only the clock and its own arguments, so
 * calls share no state. The three-argument formatAndShowTime delegates to the four-argument form
 * with detail off. The today, yesterday, just-now and unit labels come from string resources
 * through the given Context.
 */
package com.tg.baselib.utils.timeutil;

import android.content.Context;

import com.tg.baselib.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class DateUtil {
    /**
     * 将时间格式化为几分钟以前
     *
     * @param formattingtime 格式化的时间
     */
    public static String formatString(Context context, long formattingtime) {
        // Elapsed whole seconds; a future timestamp gives a negative value and lands in the first
        // branch. Example: 7,500 s is at least 3,600, so it reads 7500/3600 = 2 hours.
        long TimeCha = (System.currentTimeMillis() - formattingtime) / 1000;
        StringBuffer str = new StringBuffer();
        if (TimeCha < 60) {
            str.append("刚刚").toString();
        } else if (TimeCha >= 60 && TimeCha < 3600) {
            str.append(TimeCha / 60 + "分钟前").toString();
        } else if (TimeCha >= 3600 && TimeCha < 3600 * 24) {
            str.append(TimeCha / 3600 + "小时前").toString();
        } else if (TimeCha >= 3600 * 24) {
            // Whole days by truncation, e.g. 200,000 s gives 2.
            int day = (int) (TimeCha / (3600d * 24));
            if (day > 0) {
                str.append(day + "天前").toString();
            }
        }
        return str.toString();
    }

    /**
     * 时间格式化显示，不强制显示年份
     */
    public static String formatAndShowTime(Context context, long targetDate, boolean isAlwaysHHMM) {
        return formatAndShowTime(context, targetDate, isAlwaysHHMM, false);
    }

    /**
     * 时间格式化显示
     *
     * @param context        应用上下文
     * @param targetDate     指定时间
     * @param isAlwaysHHMM   指定显示绝对时间HH:MM
     * @param isAlwaysDetail 总是显示详细信息 not。 相对时间
     * @return 指定时间显示
     */
    public static String formatAndShowTime(Context context, long targetDate, boolean isAlwaysHHMM, boolean isAlwaysDetail) {
        long now = System.currentTimeMillis();
        // One Calendar in the default zone is reused: it is read for now's fields first and then
        // reset to the target, so the current fields must be taken before that reset.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);
        int currentYear = calendar.get(Calendar.YEAR);
        int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);

        // A future target makes it negative.
        long diffMillis = now - targetDate;//当前时间与指定时间差值

        calendar.setTimeInMillis(targetDate);
        int targetYear = calendar.get(Calendar.YEAR);
        int targetMonth = calendar.get(Calendar.MONTH) + 1;
        int targetDay = calendar.get(Calendar.DAY_OF_MONTH);
        int targetHour = calendar.get(Calendar.HOUR_OF_DAY);
        int targetMinute = calendar.get(Calendar.MINUTE);

        // Zero-pad each field to two digits, e.g. month 3 becomes "03".
        String strM = targetMonth >= 10 ? String.valueOf(targetMonth) : "0" + targetMonth;
        String strD = targetDay >= 10 ? String.valueOf(targetDay) : "0" + targetDay;
        String strH = targetHour >= 10 ? String.valueOf(targetHour) : "0" + targetHour;
        String strm = targetMinute >= 10 ? String.valueOf(targetMinute) : "0" + targetMinute;


        StringBuilder shortTime = new StringBuilder();

        // Only detail mode sets this true. The earlier-year branch leaves it false, so the
        // relative-day checks below still run and may replace the YY-MM-DD label.
        boolean IsShowYear = false;//是否直接返回完整格式
        if (isAlwaysDetail) {//完整方式显示时总是带年份
            // Years from 2000 on shrink to two digits, e.g. 2024 gives "24-" and 2005 gives "05-";
            // earlier years keep all four digits.
            if (targetYear >= 2000) {
                targetYear = targetYear - 2000;
            }
            if (targetYear < 10) {
                shortTime.append("0" + targetYear).append("-");
            } else {
                shortTime.append(targetYear).append("-");
            }
            IsShowYear = true;
        } else {
            // Without detail, the year prefix appears only when the target is in an earlier
            // calendar year than now.
            if (currentYear > targetYear) {
                if (targetYear >= 2000) {
                    targetYear = targetYear - 2000;
                }
                if (targetYear < 10) {
                    shortTime.append("0" + targetYear).append("-");
                } else {
                    shortTime.append(targetYear).append("-");
                }
                IsShowYear = false;
            }
        }

        // Example: 2023-03-07 09:05 in detail mode with HH:MM gives "23-03-07 09:05".
        shortTime.append(strM).append("-").append(strD);
        String hhMM = strH + ":" + strm;
        if (isAlwaysHHMM) {
            shortTime.append(" ").append(hhMM);
        }

        if (IsShowYear) {
            return shortTime.toString();
        }

        // The date label is used when two or more days have passed, or when over one day has
        // passed and the target's hour is later than the current hour. Example: at 10:00, a target
        // at 20:00 two days back is 38 h old and 10 < 20, so the date is shown.
        if (diffMillis >= 2 * 24 * 3600 * 1000 || (diffMillis > 24 * 3600 * 1000 && currentHour < Integer.valueOf(strH))) {
            return shortTime.toString();
        }
        // Within 24 hours on the same day of month counts as today. Under a minute, including a
        // future target on the same day, gives the just-now resource.
        if (diffMillis < 24 * 3600 * 1000 && currentDay == targetDay) {//一天内
            if (diffMillis >= 60 * 1000) {//1分钟(含)之前

                if (isAlwaysHHMM) {

                    // Hours before 12 take the morning resource and the rest take afternoon, e.g.
                    // 14:30 gives the afternoon label plus " 14:30".
                    if (targetHour < 12) {
                        return context.getResources().getString(R.string.calendar_morning) + " " + hhMM;
                    } else {
                        return context.getResources().getString(R.string.calendar_afternoon) + " " + hhMM;
                    }

                } else {
                    return "" + hhMM;
                }
            }

            return context.getResources().getString(R.string.calendar_just_now);
        }

        // Any remaining case, such as a target under 24 hours old on a different day of month,
        // gets the yesterday label.
        String yesterdayStr = context.getResources().getString(R.string.calendar_yesterday);
        if (isAlwaysHHMM) {
            yesterdayStr = yesterdayStr + " " + hhMM;
        }

        return yesterdayStr;
    }

    /**
     * 24-hour time of the timestamp in the default zone, zero-padded, e.g. 7:05 gives "07:05".
     */
    public static final String formatHHMM(long targetDate) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(targetDate);

        int targetHour = calendar.get(Calendar.HOUR_OF_DAY);
        int targetMinute = calendar.get(Calendar.MINUTE);

        String strH = targetHour >= 10 ? String.valueOf(targetHour) : "0" + targetHour;
        String strm = targetMinute >= 10 ? String.valueOf(targetMinute) : "0" + targetMinute;

        String hhMM = strH + ":" + strm;
        return hhMM;
    }

    /**
     * 将时间格式化为年月日时分
     */
    public static String getDate(long date) {
        // Pattern and zone come from the shared year-month-day-hour-minute instance in
        // DateTimeUtils.
        SimpleDateFormat inputFormat = DateTimeUtils.getYMDHMFormatInstance();
        return inputFormat.format(date);
    }

    /**
     * 时间转换成单位
     *
     * @param time    ms
     */
    public static String getTimeDuration(long time, Context context) {
        // Truncates to whole hours plus leftover minutes, dropping seconds, e.g. 5,430,000 ms
        // gives 1 hour and 30 minutes.
        int hour = (int) (time / (1000 * 60 * 60));//小时，整
        int min = (int) (time % (1000 * 60 * 60)) / (1000 * 60);//分钟，余数处理成分钟
        if (hour > 0) {
            if (min == 0) {
                return hour + context.getString(R.string.hour);
            } else {
                return hour + context.getString(R.string.hour) + min + context.getString(R.string.minute);
            }
        } else {
            // Under an hour, minutes are shown with a floor of 1, so 20 seconds reads as 1 minute.
            int second = min > 0 ? min : 1;
            return second + context.getString(R.string.minute);
        }
    }

    /**
     * Both strings are split on '-' and need at least three numeric parts; with fewer parts it
     * returns "", and a non-numeric part makes Integer.valueOf throw NumberFormatException.
     */
    public static String getBabyAge(String birthday, String now) {
        //获取年、月、日
        String[] data = birthday.trim().split("-");
        String[] nowData = now.trim().split("-");
        if (data.length >= 3 && nowData.length >= 3) {
            // Calendar 的月份从 0 开始
            Calendar birthdayCD = new GregorianCalendar(Integer.valueOf(data[0]), Integer.valueOf(data[1]) - 1, Integer.valueOf(data[2]));
            Calendar nowCD = new GregorianCalendar(Integer.valueOf(nowData[0]), Integer.valueOf(nowData[1]) - 1, Integer.valueOf(nowData[2]));
            int day = nowCD.get(Calendar.DAY_OF_MONTH) - birthdayCD.get(Calendar.DAY_OF_MONTH);
            int month = nowCD.get(Calendar.MONTH) - birthdayCD.get(Calendar.MONTH);
            int year = nowCD.get(Calendar.YEAR) - birthdayCD.get(Calendar.YEAR);
            // A negative day difference borrows a month and adds the length of the month before
            // now's month. Example: birthday 2023-01-31 and now 2023-03-05 give day -26 and month
            // 2. February has 28 days, so the result is 1 month and 2 days.
            if (day < 0) {
                month -= 1;
                nowCD.add(Calendar.MONTH, -1);
                day += nowCD.getActualMaximum(Calendar.DAY_OF_MONTH);
            }
            // A negative month difference borrows a year, e.g. birthday 2022-11-10 and now
            // 2023-02-15 give month -9, which becomes 3, and year 0.
            if (month < 0) {
                month = (month + 12) % 12;
                year--;
            }
            StringBuffer tag = new StringBuffer();
            if (year > 0) {
                tag.append(year + "岁");
            }
            if (month > 0) {
                tag.append(month + "个月");
            }

            // With zero years and months, a zero-day result gives the born-today label and
            // otherwise the day-of-birth label. In every other case the days are appended, padded
            // to two digits, even when zero ("00天").
            if (year == 0 && month == 0 && day == 0) {
                tag.append("今日出生");
            } else if (year == 0 && month == 0 && day > 0) {
                if (day >= 10) {
                    tag.append("出生第" + day + "天");
                } else {
                    tag.append("出生第" + "0" + day + "天");
                }

            } else {
                if (day >= 10) {
                    tag.append(day + "天");
                } else {
                    tag.append("0" + day + "天");
                }

            }
            return String.valueOf(tag);
        } else {
            return "";
        }
    }
}
