/*
 * Static helpers for network state, strings, JSON, phone number, language and version code; most
 * of them return "" on failure instead of throwing.
 */
package com.telledex.pm.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.json.JSONObject;

public class Util {
	
	/** 연결된 네트워크의 종류, 연결이 없으면 -1 */
	public static int netCheck(Context context) {
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) return -1;
		// The result is a ConnectivityManager type constant, such as TYPE_WIFI.
		return info.getType();
	}
	
	public static String trim(String str) {
		return str == null ? "" : str.trim();
	}
	
	/** json[objectName][key], 없거나 읽을 수 없으면 "" */
	public static String jsonParser(String json, String objectName, String key) {
		try {
			// For {"a":{"b":5}} with "a" and "b" this returns "5", because getString turns numbers
			// into text. A missing object or key, bad JSON or a null json all end in the catch.
			return new JSONObject(json).getJSONObject(objectName).getString(key);
		} catch (Exception e) {
			return "";
		}
	}
	
	public static String getTelNum(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			// Without phone-state permission the call throws SecurityException, and trim turns a
			// null number into "".
			return trim(tm.getLine1Number());
		} catch (SecurityException e) {
			return "";
		}
	}
	
	public static String getLanguage(Context context) {
		return context.getResources().getConfiguration().locale.getLanguage();
	}
	
	public static String getVersionCode(Context context) {
		try {
			return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
		} catch (Exception e) {
			return "";
		}
	}
}
