/*
 * Hosts a WebView sign-up page and carries its join request through two server calls. The page
 * script calls the bridge's join, which stores the ID, password and friend info in fields and
 * posts a JSON lookup through NaoJson. The reply reaches the Handler with what 100. Unless that
 * reply's isSuccess is "01", setUser posts a form through Nao, and that reply comes back with what
 * 200. An "01" in that second reply marks the user logged in, saves the credentials in preferences
 * and opens HomeActivity. The stored fields must stay unchanged between the two replies, because
 * both steps read them.
 */
package com.telledex.pm.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.telledex.pm.R;
import com.telledex.pm.TopApplication;
import com.telledex.pm.nao.Nao;
import com.telledex.pm.nao.NaoJson;
import com.telledex.pm.util.DLog;
import com.telledex.pm.util.PreferenceUtil;
import com.telledex.pm.util.Util;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserActivity extends Activity  {
	
	private static final String DEBUG_TAG = "##UserActivity";

	/**
	 * Read once when the class loads; every request URL here and the WebView link filter are built
	 * from this prefix.
	 */
	private static final String SERVER = TopApplication.server();

	private Context mContext;
	
	private WebView mWebView;
	
	private ProgressBar progressBar;
	
	private String url;
	
	private TopApplication superApp;
	
	private ProgressDialog dialog = null;
	
	/**
	 * Set by join and read again in both Handler branches, so the values from the most recent join
	 * are the ones checked, inserted and saved.
	 */
	private String userId = "";
	private String userPw = "";
	private String friendInfo = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user);
		
		mContext = this;
		
		superApp = (TopApplication)getApplicationContext();
		
		init();
	}

	/**
	 * JavaScript and the bridge named Android must be set up before loadUrl; otherwise the page's
	 * calls to Android.join and Android.close would find no object.
	 */
	@SuppressLint("JavascriptInterface")
	private void init(){
		
		url = SERVER+"web/app/yk.do";
		
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
		
		mWebView = (WebView)findViewById(R.id.web_view_join);
		mWebView.getSettings().setSupportMultipleWindows(false);
		
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.addJavascriptInterface(new AndroidBridge(), "Android");
		mWebView.setWebViewClient(new WebViewClientClass());
		mWebView.setWebChromeClient(new WebChromeClient(){
			// Shows page alerts as a native dialog that cannot be cancelled. Returning true tells
			// the WebView the alert is handled, and confirm on OK lets the paused script continue.
			@Override
			public boolean onJsAlert(WebView view, String url,String message, final JsResult result) {
				new AlertDialog.Builder(mContext)
				.setTitle("알림")
				.setMessage(message)
				.setPositiveButton(android.R.string.ok,
						new AlertDialog.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								result.confirm();
							}
						})
						.setCancelable(false)
						.create()
						.show();
				return true;
			};
			// The bar becomes visible on every progress step and is hidden only when progress
			// reaches 100, so a load that stops short leaves it showing.
			@Override
			public void onProgressChanged(WebView view, int newProgress){
				super.onProgressChanged(view, newProgress);
				progressBar.setVisibility(View.VISIBLE);
				if(newProgress == 100) {
					progressBar.setVisibility(View.GONE);
				}
			}  
        });
		
		mWebView.loadUrl(url);
	}

	@Override
	public void finish() {
		Log.d(DEBUG_TAG, "#### finish");
		super.finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mWebView = null;
	}
	
	/**
	 * Back never moves through the WebView history; it asks whether to close the screen, and the
	 * null listener on the negative button just dismisses the dialog.
	 */
	@Override
	public void onBackPressed() {
		
		new AlertDialog.Builder(this)
			.setMessage("어플을 종료합니다")
			.setPositiveButton("예", new AlertDialog.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			}).setNegativeButton("아니오", null).show();
	}

	/**
	*아이디 확인
	 */
	public void check(String user_id){

		try { 
			//API 설정
			JSONObject jsonObject = new JSONObject();
			JSONObject clientPara = new JSONObject();
			
			// The body is {"clientPara":{"user_id":...}} and takes its ID from the userId field,
			// which join sets just before this call, not from the user_id argument.
			String url = SERVER+"api/app/getPoint.json";
			clientPara.put("user_id", this.userId);
			
			jsonObject.put("clientPara", clientPara);

			// The reply arrives at the Handler as what 100, and false keeps the task from showing
			// its own progress dialog. If a JSONException is thrown above, no request is sent and
			// no message ever arrives.
			NaoJson naoJson = new NaoJson(handler, url, UserActivity.this,false,100);
			naoJson.execute(jsonObject);

		} catch(JSONException e){}
		
		
	}
	
	/**
	 * Posts the sign-up form. The ID goes out both as user_id and as user_mail, and the phone
	 * number, language and version code come from Util. The four-argument Nao constructor leaves
	 * the progress dialog off and tags the reply with what 200.
	 */
	public void setUser(String user_id, String user_pass, String friend_info){
		
		String url = SERVER+"api/app/insertUser.do";
		HashMap<String, String> userMap = new HashMap<String, String>();
		userMap.put("user_id", user_id);
		userMap.put("user_mail", user_id);
		userMap.put("user_pass", user_pass);
		userMap.put("user_phone", Util.getTelNum(this));
		userMap.put("friend_info", friend_info);
		userMap.put("locale", Util.getLanguage(mContext));
		userMap.put("version_code", Util.getVersionCode(mContext));
		
		Nao nao = new Nao(handler, url, UserActivity.this, 200);
		nao.execute(userMap);
        
	}
	
	/**
	 * Page script calls these methods as Android.close() and Android.join(...); WebView runs them
	 * on its own bridge thread, not the main thread.
	 */
	private class AndroidBridge{
		@JavascriptInterface
		public void close() {
			Log.d(DEBUG_TAG, "#### close()");
			// Returns to LoginActivity with a fade, then finishes this screen so that back does
			// not lead here again.
			Intent it = new Intent(mContext, LoginActivity.class );
			mContext.startActivity(it);
			overridePendingTransition(R.anim.fade,R.anim.hold);
			((Activity) mContext).finish();
		}
		
		@JavascriptInterface
		public void join(String user_id, String user_pass, String friend_info) {
			Log.d(DEBUG_TAG, "#### join() : "+user_id);
			
			// Stored before check so the later Handler replies can reuse them for the insert and
			// for saving preferences.
			userId = user_id;
			userPw = user_pass;
			friendInfo = friend_info;
			
			check(user_id);
		}
	}

	private class WebViewClientClass extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// 앱 서버의 페이지만 이 WebView(Android 브리지)에서 연다
			if (url.startsWith(SERVER)) view.loadUrl(url);
			else startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			return true;
		}

		/**
		 * Leaves the choice to the user: Yes calls proceed, and No or the back key calls cancel.
		 * The load stays pending until one of them is called.
		 */
		@Override
		public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			String message = "보안 인증서를 신뢰 할 수 없습니다. 진행 하시겠습니까?";
			builder.setMessage(message);
			builder.setPositiveButton("예", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) { 
					handler.proceed();
				}
			});
			builder.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) { 
					handler.cancel();
				}
			});
			builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Matching only ACTION_UP handles back once per press instead of on both the
					// down and the up event.
					if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
						handler.cancel();
						dialog.dismiss();
						return true;
					} else {
						return false;
					}
				}
			});

			final AlertDialog dialog = builder.create();
			dialog.show();
		}
	}
	
	/**
	 * Built on the main thread with no Looper argument, so messages from both tasks are handled on
	 * that thread. Nao and NaoJson both use 9999 for errors, so one branch covers either.
	 */
	private Handler handler = new Handler() {
        @SuppressWarnings("unused")
		public void handleMessage(Message msg) {
        	DLog.d(DEBUG_TAG, "handler : "+msg);
        	
        	if(msg.what == 100) {
        		if(dialog != null)dialog.dismiss();
        		
        		try { 
        			// For this reply an isSuccess of "01" means the ID is already taken; any other
        			// value goes on to setUser with the stored fields.
        			String isSuccess = Util.jsonParser(msg.obj.toString(), "Result", "isSuccess");
        			
        			if("01".equals(isSuccess)) Toast.makeText(mContext,"아이디가 이미 사용중 입니다.",Toast.LENGTH_SHORT).show();
        			else setUser(userId, userPw, friendInfo);
        			
        		} catch (Exception e) {
        			Toast.makeText(mContext,"에러!!",Toast.LENGTH_SHORT).show();
        		}
	    		
        	} else if(msg.what == 200) {
        		if(dialog != null)dialog.dismiss();
        		
        		try { 
        			String isSuccess = Util.jsonParser(msg.obj.toString(), "Result", "isSuccess");
        			
        			// Here "01" means the insert succeeded, the opposite sense from the what 100
        			// branch.
        			if("01".equals(isSuccess)){
        				
        				superApp.isLogin = true;
        				
        				//로그인 성공여부 저장
    					PreferenceUtil.getInstans(mContext).setIsLogin("Y");
    					
    					//아이디 저장
    					PreferenceUtil.getInstans(mContext).setUserId(userId);
    					
    					//패스워드 저장
    					PreferenceUtil.getInstans(mContext).setUserPw(userPw);
        				
        				// Finishing after starting HomeActivity means back from home does not
        				// return to sign-up.
        				Intent it = new Intent(mContext, HomeActivity.class );
        				mContext.startActivity(it);
        				overridePendingTransition(R.anim.fade,R.anim.hold);
        				finish();
        			} else Toast.makeText(mContext,"오류!!",Toast.LENGTH_SHORT).show();
        			
        		} catch (Exception e) {
        			Toast.makeText(mContext,"에러!!",Toast.LENGTH_SHORT).show();
        		}
        		
        	} else if(msg.what == NaoJson.TYPE_TARGET_ERROR) {
        		// The task already shows a toast for connection errors in onPostExecute, so this
        		// branch only closes any dialog.
        		if(dialog != null)dialog.dismiss();
        		
        	} else {
        		if(dialog != null)dialog.dismiss();
        		
        	}
        }
    };

	
}
