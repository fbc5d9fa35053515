/*
 * Thin wrappers over android.util.Log under one tag. info applies String.format to its arguments,
 * and exception also logs the stack trace.
 */
package com.mm.rifle;

import android.util.Log;

public class Logger {

    private static final String TAG = "Rifle";

    public static void info(String format, Object... args) {
        Log.i(TAG, String.format(format, args));
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void exception(Throwable e) {
        Log.e(TAG, e.toString(), e);
    }
}
