/*
 * Immutable snapshot of the three saved login values as PreferenceUtil.getPref reads them, each ""
 * when unset.
 */
package com.telledex.pm.vo;

public class PreferenceVo {
	
	private final String userId;
	private final String userPw;
	private final String isLogin;
	
	public PreferenceVo(String userId, String userPw, String isLogin) {
		this.userId = userId;
		this.userPw = userPw;
		this.isLogin = isLogin;
	}
	
	public String getUserId() {
		return userId;
	}
	
	public String getUserPw() {
		return userPw;
	}
	
	public String getIsLogin() {
		return isLogin;
	}
}
