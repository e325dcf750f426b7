/*
 * Provides a tolerance-based float comparison and a secure random source.
 */
package com.tg.baselib.utils;

import java.security.SecureRandom;
import java.util.Random;

public class MathUtil {
    public static boolean isFloatEqual(float v1, float v2) {
        // The difference is widened to double and compared against 1e-7, so NaN inputs never count
        // as equal.
        return Math.abs(v1 - v2) < 0.0000001;
    }

    public static Random getRandom() {
        try {
            return SecureRandom.getInstance("SHA1PRNG");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Fallback when the SHA1PRNG algorithm lookup fails.
        return new SecureRandom();
    }
}
