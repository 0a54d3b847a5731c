/*
 * Application object holding a server address lookup and two per-process fields.
 */
package com.telledex.pm;

import android.app.Application;

public class TopApplication extends Application {
	
	/** 앱 서버 주소: 시스템 속성 pm.server */
	public static String server() {
		// The property is read on each call, so a change applies to the next lookup.
		return System.getProperty("pm.server", "http://203.0.113.1:8080/");
	}
	
	public String friendInfo = "";
	
	public boolean isLogin = false;
	
}
