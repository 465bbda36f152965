/*
 * Gates writes to android.util.Log behind one static flag that init sets. The one-argument calls
 * log under a fixed tag, while the varargs calls join their arguments under the caller's tag.
 */
package com.lordazo.view.utils;

import android.util.Log;

/**
 * Static logger over android.util.Log. Nothing is written until init(true).
 */
public class KLog {

    private static final String TAG = "KLog";
    private static boolean showLog;

    public static void init(boolean show) {
        showLog = show;
    }

    public static void e(Object msg) {
        if (showLog) Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, Object... msg) {
        if (showLog) Log.e(tag, join(msg));
    }

    public static void i(Object msg) {
        if (showLog) Log.i(TAG, String.valueOf(msg));
    }

    public static void i(String tag, Object... msg) {
        if (showLog) Log.i(tag, join(msg));
    }

    private static String join(Object... msg) {
        StringBuilder sb = new StringBuilder();
        for (Object o : msg) {
            // A space goes between parts, so ("a", 1) gives "a 1"; a null part appends "null".
            if (sb.length() > 0) sb.append(' ');
            sb.append(o);
        }
        return sb.toString();
    }
}
