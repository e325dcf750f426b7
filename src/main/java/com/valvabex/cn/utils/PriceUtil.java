package com.valvabex.cn.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Prices as the shop shows them: "¥" and two decimals, rounded half up. A missing or unreadable
 * price shows as 0.00.
 */
public class PriceUtil {
    public static final String SYMBOL = "¥";

    /**
     * "12.5" -> "¥12.50".
     */
    public static String formatPrice(String price) {
        return SYMBOL + twoDecimals(price);
    }

    /**
     * The formatted price with the symbol, the integer part and the decimal part (from the point)
     * at the given text sizes in dp.
     */
    public static SpannableString formatPrice(String price, int symbolSize, int integerSize, int decimalSize) {
        String text = formatPrice(price);
        // Scale 2 always prints a point, so point falls after the symbol and the integer digits,
        // e.g. 2 in "¥0.00".
        int point = text.indexOf('.');
        SpannableString span = new SpannableString(text);
        // true makes the sizes dp, not pixels.
        span.setSpan(new AbsoluteSizeSpan(symbolSize, true), 0, SYMBOL.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new AbsoluteSizeSpan(integerSize, true), SYMBOL.length(), point, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new AbsoluteSizeSpan(decimalSize, true), point, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    /**
     * 15.5 -> "15.50", without the symbol.
     */
    public static String formatWithTwoDecimals(double price) {
        // Double.toString gives the shortest decimal form, so 2.675 rounds from "2.675" to "2.68".
        return twoDecimals(Double.toString(price));
    }

    private static String twoDecimals(String price) {
        BigDecimal value;
        try {
            // A null price throws on trim. It is caught like an unreadable one, so both show 0.00.
            value = new BigDecimal(price.trim());
        } catch (RuntimeException e) {
            value = BigDecimal.ZERO;
        }
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
