/*
 * Passes each d, i and e call straight to android.util.Log with the same tag, message and
 * throwable; the private constructor keeps the class static-only.
 */
package com.calrevel.mobiledialer.utils;

/**
 * The app's log calls, handed on to android.util.Log.
 */
public final class Log {

    private Log() {
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        android.util.Log.e(tag, msg, tr);
    }
}
