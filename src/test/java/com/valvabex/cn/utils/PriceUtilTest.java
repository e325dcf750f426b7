/*
 * Runs under Robolectric because SpannableString and AbsoluteSizeSpan are Android framework
 * classes. The first test covers PriceUtil's plain string overloads, and the second covers the
 * spanned overload, whose three size arguments go, in order, to the sign, the integer part and the
 * decimal part.
 */
package com.valvabex.cn.utils;

import static org.junit.Assert.assertEquals;

import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Prices: "¥", two decimals rounded half up, unreadable as 0.00; the sizes of the three parts. */
@RunWith(RobolectricTestRunner.class)
public class PriceUtilTest {

    @Test
    public void formatsWithSymbolAndTwoDecimalsRoundedHalfUp() {
        assertEquals("¥12.50", PriceUtil.formatPrice("12.5"));
        // 0.125 is exactly representable, so this is a true tie: half-up rounding gives 0.13,
        // where half-even rounding would give 0.12.
        assertEquals("¥0.13", PriceUtil.formatPrice("0.125"));
        assertEquals("¥100.00", PriceUtil.formatPrice("100"));
        assertEquals("¥0.00", PriceUtil.formatPrice("abc"));
        assertEquals("¥0.00", PriceUtil.formatPrice(null));
        assertEquals("15.50", PriceUtil.formatWithTwoDecimals(15.5));
        // The same tie through the double overload, which has no sign, so it also rounds half up
        // and not to even.
        assertEquals("0.13", PriceUtil.formatWithTwoDecimals(0.125));
    }

    @Test
    public void sizesSymbolIntegerAndDecimalsApart() {
        SpannableString s = PriceUtil.formatPrice("37.5", 16, 24, 14);
        assertEquals("¥37.50", s.toString());
        AbsoluteSizeSpan[] spans = s.getSpans(0, s.length(), AbsoluteSizeSpan.class);
        assertEquals(3, spans.length);
        // getSpans promises no order, so the spans are sorted by start before they are matched
        // against the table.
        Arrays.sort(spans, (a, b) -> s.getSpanStart(a) - s.getSpanStart(b));
        // Each row is start, end, size within "¥37.50": the sign covers 0 to 1 at 16, "37" covers
        // 1 to 3 at 24, and ".50" covers 3 to 6 at 14, so the decimal point goes with the
        // decimals.
        int[][] expected = {{0, 1, 16}, {1, 3, 24}, {3, 6, 14}};
        for (int i = 0; i < 3; i++) {
            assertEquals(expected[i][0], s.getSpanStart(spans[i]));
            assertEquals(expected[i][1], s.getSpanEnd(spans[i]));
            assertEquals(expected[i][2], spans[i].getSize());
        }
    }
}
