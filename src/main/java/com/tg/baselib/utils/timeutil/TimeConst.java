package com.tg.baselib.utils.timeutil;

public class TimeConst {

    /**
     * Units of a time span, each with its length in milliseconds.
     */
    public enum TimeUnit {
        /**
         * 24 × 60 × 60 × 1000 = 86,400,000 ms.
         */
        DAY(24 * 60 * 60 * 1000L);

        public final long millis;

        TimeUnit(long millis) {
            this.millis = millis;
        }
    }
}
