/*
 * Forwards to android.util.Log only when BuildConfig.DEBUG is true; that value is a compile-time
 * constant, so release builds log nothing.
 */
package com.telledex.pm.util;

import android.util.Log;

import com.telledex.pm.BuildConfig;

/** 디버그 빌드에서만 남기는 로그 */
public class DLog {
	
	public static void d(String tag, String msg) {
		if (BuildConfig.DEBUG) Log.d(tag, msg);
	}
	
	public static void i(String tag, String msg) {
		if (BuildConfig.DEBUG) Log.i(tag, msg);
	}
	
	public static void e(String tag, String msg) {
		if (BuildConfig.DEBUG) Log.e(tag, msg);
	}
}
