package com.tg.baselib.utils;

public class ParseUtil {

    /**
     * 0 when the text is null or not an integer.
     */
    public static int parseInt(String text) {
        if (text == null) return 0;
        try {
            // Trimmed, so " 42 " gives 42. "4.2" or "2147483648" gives 0.
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
