/*
 * Sets a default time zone in which the local clock reads 14:00:30 whenever the test runs, so
 * fixed times such as today(9, 5) and today(13, 10) are always earlier on the same day. The
 * expected texts for same-day, yesterday, this-year and earlier-year dates and for durations are
 * then checked against DateUtil.
 */
package com.tg.baselib.utils.timeutil;

import static org.junit.Assert.assertEquals;

import android.content.Context;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** The relative-time texts, read from com.tg.baselib.R strings, with the local clock at 14:00. */
@RunWith(RobolectricTestRunner.class)
public class DateUtilTest {
    private static final long HOUR = 3600_000L;
    private final TimeZone saved = TimeZone.getDefault();
    private Context context;

    @Before
    public void setUp() {
        // Milliseconds since midnight UTC.
        long ofDay = System.currentTimeMillis() % (24 * HOUR);
        // Makes the local time 14:00:30: at 03:00 UTC the offset is 11:00:30; at 20:00 UTC,
        // -6h+30s wraps to 18:00:30 and is folded to -05:59:30 below.
        long offset = Math.floorMod(14 * HOUR + 30_000 - ofDay, 24 * HOUR);
        if (offset > 12 * HOUR) offset -= 24 * HOUR;
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "T"));
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(saved);
    }

    /**
     * Uses the default zone set above; the milliseconds are kept from the current instant.
     */
    private long today(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        return c.getTimeInMillis();
    }

    @Test
    public void sameDayShowsJustNowOrTheHalfOfTheDay() {
        long now = System.currentTimeMillis();
        assertEquals("刚刚", DateUtil.formatAndShowTime(context, now - 20_000, true));
        assertEquals("上午 09:05", DateUtil.formatAndShowTime(context, today(9, 5), true));
        assertEquals("下午 13:10", DateUtil.formatAndShowTime(context, today(13, 10), true));
        assertEquals("13:10", DateUtil.formatAndShowTime(context, today(13, 10), false));
    }

    @Test
    public void earlierDaysShowYesterdayThenTheDate() {
        long yesterday = today(20, 0) - 24 * HOUR;
        assertEquals("昨天", DateUtil.formatAndShowTime(context, yesterday, false));
        assertEquals("昨天 20:00", DateUtil.formatAndShowTime(context, yesterday, true));

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(today(10, 0) - 3 * 24 * HOUR);
        // Three days back is expected as month-day, each part two digits.
        String md = String.format("%02d-%02d", c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
        assertEquals(md, DateUtil.formatAndShowTime(context, c.getTimeInMillis(), false));

        c.add(Calendar.YEAR, -1);
        // A year back adds a two-digit year taken from YEAR - 2000.
        String ymd = String.format("%02d-%02d-%02d", c.get(Calendar.YEAR) - 2000, c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
        assertEquals(ymd, DateUtil.formatAndShowTime(context, c.getTimeInMillis(), false));
        assertEquals(ymd + " 10:00", DateUtil.formatAndShowTime(context, c.getTimeInMillis(), true, true));
    }

    @Test
    public void durationsCountHoursAndAtLeastOneMinute() {
        // 90 minutes shows hours and minutes, a whole 2 hours shows only hours, and 0 still shows
        // one minute.
        assertEquals("1小时30分钟", DateUtil.getTimeDuration(90 * 60_000L, context));
        assertEquals("2小时", DateUtil.getTimeDuration(2 * HOUR, context));
        assertEquals("1分钟", DateUtil.getTimeDuration(0, context));
    }
}
