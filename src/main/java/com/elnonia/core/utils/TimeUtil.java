/*
 * Rounds a minute count up to the next multiple of ten.
 */
package com.elnonia.core.utils;

public class TimeUtil {

    public static int getIntervalMinute(int time) {
        // Integer division drops the remainder: 23 gives 30, and an exact 20 also gives 30.
        return (time / 10 + 1) * 10;
    }


}
