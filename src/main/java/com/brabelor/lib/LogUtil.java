/*
 * Gates all AdSync logging under one tag on a static flag. setDebug is package-private, so outside
 * code reaches it only through BrabelorSession, and isDebug is also passed to the wall as its test
 * extra.
 */
package com.brabelor.lib;

import android.util.Log;

/** AdSync 로그: BrabelorSession.setDebug(true)일 때만 남긴다 */
public class LogUtil {
    private static final String TAG = "AdSync";
    private static boolean sDebug = false;

    static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static boolean isDebug() {
        return sDebug;
    }

    public static void d(String msg) {
        if (sDebug) Log.d(TAG, msg);
    }

    public static void e(String msg) {
        if (sDebug) Log.e(TAG, msg);
    }
}
