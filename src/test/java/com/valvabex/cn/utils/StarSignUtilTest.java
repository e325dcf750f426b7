/*
 * Checks that StarSignUtil.getStarSign turns a date string into its sign's Chinese name at each
 * sign boundary, and returns an empty string for input it cannot read.
 */
package com.valvabex.cn.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The first and last day of each sign, the year's turn, and unreadable dates. */
public class StarSignUtilTest {

    @Test
    public void eachSignFromItsFirstDay() {
        // Rows come in pairs, the last day of one sign then the first day of the next, so every
        // boundary is checked from both sides; 12-22 and 01-19 bracket the sign that spans the
        // year's turn.
        String[][] cases = {
                {"01-19", "摩羯座"}, {"01-20", "水瓶座"}, {"02-18", "水瓶座"}, {"02-19", "双鱼座"},
                {"03-20", "双鱼座"}, {"03-21", "白羊座"}, {"04-19", "白羊座"}, {"04-20", "金牛座"},
                {"05-20", "金牛座"}, {"05-21", "双子座"}, {"06-21", "双子座"}, {"06-22", "巨蟹座"},
                {"07-22", "巨蟹座"}, {"07-23", "狮子座"}, {"08-22", "狮子座"}, {"08-23", "处女座"},
                {"09-22", "处女座"}, {"09-23", "天秤座"}, {"10-23", "天秤座"}, {"10-24", "天蝎座"},
                {"11-22", "天蝎座"}, {"11-23", "射手座"}, {"12-21", "射手座"}, {"12-22", "摩羯座"},
        };
        for (String[] c : cases) assertEquals(c[0], c[1], StarSignUtil.getStarSign("1990-" + c[0]));
    }

    @Test
    public void timeIsIgnoredAndUnreadableDatesGiveNothing() {
        // One-digit months and days are accepted, and the time after the date is dropped.
        assertEquals("白羊座", StarSignUtil.getStarSign("2000-4-1 08:30:00"));
        assertEquals("", StarSignUtil.getStarSign("2000-13-01"));
        assertEquals("", StarSignUtil.getStarSign("0401"));
        assertEquals("", StarSignUtil.getStarSign(null));
    }
}
