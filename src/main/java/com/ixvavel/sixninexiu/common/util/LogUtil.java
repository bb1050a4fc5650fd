/*
 * Wraps android.util.Log with a static threshold. Each method logs only when logLevel is greater
 * than its own level value, so lower values mean more severe messages. With the default of 6, all
 * five methods log; setting logLevel to 3 keeps only warn and error.
 */
package com.ixvavel.sixninexiu.common.util;

import android.util.Log;

public class LogUtil {

    public static int logLevel = 6;
    public static int verboseLevel = 5;
    public static int debugLevel = 4;
    public static int infoLevel = 3;
    public static int warnLevel = 2;
    public static int errorLevel = 1;

    public static void verbose(String tag, String msg) {
        if (logLevel > verboseLevel)
            Log.v(tag, msg);
    }

    public static void debug(String tag, String msg) {
        if (logLevel > debugLevel)
            Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        if (logLevel > infoLevel)
            Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        if (logLevel > warnLevel)
            Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        if (logLevel > errorLevel)
            Log.e(tag, msg);
    }
}
