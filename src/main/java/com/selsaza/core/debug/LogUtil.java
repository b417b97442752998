/*
 * Static logger writing under one tag. It stays silent unless DEBUG is true, a flag set by
 * ZsxApplicationManager's builder.
 */
package com.selsaza.core.debug;

import android.util.Log;

public final class LogUtil {
    private static final String TAG = "LogUtil";
    public static boolean DEBUG = false;

    private LogUtil() {
    }

    public static void e(String msg) {
        // String.valueOf turns a null message into the text null.
        if (DEBUG) Log.e(TAG, String.valueOf(msg));
    }

    public static void e(Throwable e) {
        if (DEBUG) Log.e(TAG, e.getMessage(), e);
    }

    public static void w(Throwable e) {
        if (DEBUG) Log.w(TAG, e.getMessage(), e);
    }
}
