/*
 * Formats epoch milliseconds in one of three patterns chosen by an int constant, and formats
 * coordinates and distances to fixed decimals, all through shared static formatters.
 */
package com.syrimex.myss.util;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class TimeUtil {
    /**
     * Six decimal places for coordinates and two for distances: 3.14159 gives 3.141590 and 3.14.
     */
    public static final DecimalFormat LOCATION_FORMAT = new DecimalFormat("0.000000");
    public static final DecimalFormat DISTANCE_FORMAT = new DecimalFormat("0.00");
    public static SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    public static SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    public static SimpleDateFormat formatter3 = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());


    /**
     * In getTime, ALL, NO_S and NO_Y select formatter, formatter2 and formatter3: the full
     * timestamp, then without seconds, then without year or seconds.
     */
    public static final int ALL = 0;
    public static final int NO_S = 1;
    public static final int NO_Y = 2;

    /**
     * millis is epoch millis, formatted in the default time zone. An unknown type returns the fixed
     * string "1970-01-01 00:00:00".
     */
    public static String getTime(long millis, @TYPE int type) {
        String result = "1970-01-01 00:00:00";
        switch (type) {
            case ALL:
                result = formatter.format(millis);
                break;
            case NO_S:
                result = formatter2.format(millis);
                break;
            case NO_Y:
                result = formatter3.format(millis);
                break;
        }
        return result;
    }

    public static String getLocation(double value) {
        return LOCATION_FORMAT.format(value);
    }

    public static String getDistance(double distance) {
        return DISTANCE_FORMAT.format(distance);
    }

    /**
     * Source retention means only lint checks callers against these values; at run time any int
     * can reach getTime.
     */
    @IntDef({NO_S, NO_Y, ALL})
    @Retention(RetentionPolicy.SOURCE)
    public @interface TYPE {
    }
}
