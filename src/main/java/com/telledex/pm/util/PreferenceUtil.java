/*
 * Reads and writes the saved id, password and login flag in the private pm_pref file. Each
 * getInstans call wraps the same file, so instances see one shared state. Each setter commits
 * synchronously, one key per write.
 */
package com.telledex.pm.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.telledex.pm.vo.PreferenceVo;

/** 저장된 로그인 정보 */
public class PreferenceUtil {
	
	private static final String PREF_NAME = "pm_pref";
	private static final String USER_ID = "user_id";
	private static final String USER_PW = "user_pw";
	private static final String IS_LOGIN = "is_login";
	
	private final SharedPreferences pref;
	
	private PreferenceUtil(Context context) {
		pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}
	
	public static PreferenceUtil getInstans(Context context) {
		return new PreferenceUtil(context);
	}
	
	public PreferenceVo getPref() {
		// Missing keys read as "", so a fresh install gives three empty strings, never null; the
		// login flag is text, such as "Y".
		return new PreferenceVo(pref.getString(USER_ID, ""), pref.getString(USER_PW, ""), pref.getString(IS_LOGIN, ""));
	}
	
	public void setUserId(String userId) {
		pref.edit().putString(USER_ID, userId).commit();
	}
	
	public void setUserPw(String userPw) {
		pref.edit().putString(USER_PW, userPw).commit();
	}
	
	public void setIsLogin(String isLogin) {
		pref.edit().putString(IS_LOGIN, isLogin).commit();
	}
	
	public void delPref() {
		// Removes every key in the file, not only the three above.
		pref.edit().clear().commit();
	}
}
