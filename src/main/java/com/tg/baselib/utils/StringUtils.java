package com.tg.baselib.utils;

public class StringUtils {

    /**
     * The part of source after the first separator, e.g. "a/#/b?x=1" with "#/" gives "b?x=1";
     * source itself when the separator does not occur.
     */
    public static String getSubString(String source, String separator) {
        // An empty separator matches at 0, so source comes back whole. A null source throws.
        int index = source.indexOf(separator);
        if (index < 0) return source;
        return source.substring(index + separator.length());
    }
}
