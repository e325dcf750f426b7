package com.valvabex.cn.utils;

/**
 * The star sign of a birthday.
 */
public class StarSignUtil {
    /** The first day of the later sign in each month (January: 水瓶座 from the 20th). */
    private static final int[] FIRST_DAYS = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
    /**
     * There are thirteen entries: index month-1 before the first day, index month from it. 摩羯座 at
     * both ends covers early January and late December.
     */
    private static final String[] SIGNS = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座",
            "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};

    /**
     * @param birthday "yyyy-MM-dd" (time after a space is ignored)
     * @return e.g. "白羊座"; "" when the date cannot be read
     */
    public static String getStarSign(String birthday) {
        if (birthday == null) return "";
        // Only the date before any space counts, split on '-'. "1990-3-5 08:00" gives month 3, day
        // 5.
        String[] parts = birthday.trim().split(" ")[0].split("-");
        if (parts.length < 3) return "";
        int month;
        int day;
        try {
            month = Integer.parseInt(parts[1].trim());
            day = Integer.parseInt(parts[2].trim());
        } catch (NumberFormatException e) {
            return "";
        }
        // Only 1..31 is checked, so 02-30 still gives 双鱼座.
        if (month < 1 || month > 12 || day < 1 || day > 31) return "";
        // 04-19 gives 白羊座, and 04-20 gives SIGNS[4], 金牛座.
        return day < FIRST_DAYS[month - 1] ? SIGNS[month - 1] : SIGNS[month];
    }
}
