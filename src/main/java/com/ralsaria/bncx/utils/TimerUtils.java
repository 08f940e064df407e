/*
 * Two number helpers, one built on String.valueOf and one on Math.rint.
 */
package com.ralsaria.bncx.utils;

/**
 * Helpers for the grab countdown, whose values are seconds with one decimal.
 */
public class TimerUtils {

    /** Drops a trailing ".0": 9.0 gives "9", 5.6 stays "5.6". */
    public static String deleteTwo(double time) {
        String text = String.valueOf(time);
        // Large or tiny values are formatted in scientific notation and keep that form, because
        // 1.0E7 does not end in ".0".
        if (text.endsWith(".0")) {
            return text.substring(0, text.length() - 2);
        }
        return text;
    }

    /** True for whole values such as 8.0. */
    public static boolean isIntegerValue(double value) {
        // rint rounds to the nearest whole value, with ties going to the even one. 8.0 equals
        // rint(8.0), but 8.5 does not equal rint(8.5), which is 8.0.
        return value == Math.rint(value);
    }
}
