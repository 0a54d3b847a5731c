/*
 * Shows the server's password-recovery page in a WebView and lets that page call back into the app
 * through an object registered as "Android". When the page calls pw(id), the request is moved to
 * the UI thread, where pw_new shows a progress dialog and posts the id to the server; handler then
 * reports an unknown id, or confirms a mailed password and returns to LoginActivity. The page's
 * close() also returns to LoginActivity. Links outside the app server and certificate errors are
 * handed to the user instead of being followed silently.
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
import com.telledex.pm.nao.NaoJson;
import com.telledex.pm.util.DLog;
import com.telledex.pm.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

/** 비밀번호 찾기 화면 */
public class PwActivity extends Activity {
	
	private static final String DEBUG_TAG = "##PwActivity";
	private Context mContext;
	private TopApplication superApp;
	private WebView mWebView;
	private ProgressDialog dialog = null;
	private String userId = "";
	private String url;
	private ProgressBar progressBar;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pw);
		
    	mContext = this;
    	superApp = (TopApplication)getApplicationContext();
    	
    	init();
	}
	
	@SuppressLint("JavascriptInterface")
	private void init() {
		// The bridge needs JavaScript enabled, and the WebView client set here keeps server pages
		// inside this WebView so they keep access to the bridge.
		url = TopApplication.server() + "web/app/pw.do";
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
		mWebView = (WebView)findViewById(R.id.web_view_pw);
		mWebView.getSettings().setSupportMultipleWindows(false);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.addJavascriptInterface(new AndroidBridge(), "Android"); //jsObject => Android
		mWebView.setWebViewClient(new WebViewClientClass());
          
		mWebView.setWebChromeClient(new WebChromeClient() { 
			@Override 
			public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) { 
				new AlertDialog.Builder(mContext).setTitle("알림").setMessage(message).setPositiveButton(android.R.string.ok,  
					new AlertDialog.OnClickListener() { 
						public void onClick(DialogInterface dialog, int which) { 
							result.confirm(); 
						} 
					}).setCancelable(false).create().show(); 
				return true; 
			}
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				progressBar.setVisibility(View.VISIBLE);
				if (newProgress == 100) {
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
		// Drops the activity's reference to the WebView once it is destroyed; code after this
		// point sees mWebView as null.
		mWebView = null;
	}
	
	/**
	 * Back asks for confirmation instead of leaving at once; only "예" finishes this screen.
	 */
	public void onBackPressed() {
		new AlertDialog.Builder(this).setMessage("어플을 종료합니다")
	    .setPositiveButton("예", new DialogInterface.OnClickListener()
	    {
	        @Override
	        public void onClick(DialogInterface dialog, int which)
	        {
	        	PwActivity.this.finish();
	        }
	    })
	    .setNegativeButton("아니오", null)
	    .show();
	}
	
	/**
	 * Must run on the UI thread because it shows the progress dialog that handler later dismisses.
	 * Sends {"clientPara":{"user_id":…}} with the same what value 100 that handler tests.
	 */
	public void pw_new(String user_id) {
    	try {
    		dialog = ProgressDialog.show(mContext, "", "비밀번호전송중..", true);
    		JSONObject jsonObject = new JSONObject();
			JSONObject clientPara = new JSONObject();           
			String url = TopApplication.server() + "web/app/searchPw.do";
			clientPara.put("user_id",user_id);
			jsonObject.put("clientPara", clientPara);					
			
			NaoJson nao = new NaoJson(handler, url, PwActivity.this, false, 100);
			nao.execute(jsonObject);    			
    	} catch (JSONException e) {
    	}
	}
	
  	/**
  	 * Built on the main thread during activity construction, so it updates dialogs and starts
  	 * activities from the main thread.
  	 */
  	private Handler handler = new Handler() {

        @SuppressWarnings("deprecation")
		public void handleMessage(Message msg) {
            DLog.d(DEBUG_TAG,"handler : " + msg);
            if (msg.what == 100) {
            	String isSuccess = Util.jsonParser(msg.obj.toString(), "Result", "isSuccess");
            	if (dialog != null) {
					dialog.dismiss();
				}
                // A "00" result leaves the user on the page after a toast; any other value,
                // including one the parser does not find, is treated as sent.
                if("00".equals(isSuccess)) {
                    Toast.makeText(mContext,"회원아이디가아닙니다!!",Toast.LENGTH_SHORT).show();
                } else {
                	if (dialog != null) {
						dialog.dismiss();
					}
                	// Only the "확인" button returns to LoginActivity; dismissing the alert in
                	// another way, such as with Back, leaves this screen open.
                	AlertDialog.Builder ad = new AlertDialog.Builder(mContext);
                	ad.setTitle("알림");
                	ad.setMessage("메일로비밀번호가전송되었습니다");
                	ad.setPositiveButton("확인", new DialogInterface.OnClickListener() {
									
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							Intent it = new Intent(mContext, LoginActivity.class);
							mContext.startActivity(it);
							overridePendingTransition(R.anim.fade, R.anim.hold);
							((Activity) mContext).finish();
						}
					});
                	ad.create();
                	ad.show();                	
                }
            } else {
            	Toast.makeText(mContext, "서버연결에러",Toast.LENGTH_SHORT).show();
            	if (dialog != null) {
					dialog.dismiss();
				}
            	((Activity) mContext).finish();
            }
        }
    };	
	
	private class AndroidBridge {
    	
        @JavascriptInterface // 비밀번호 찾기
	    public void pw(final String user_id) { 
        	Log.d(DEBUG_TAG,"#### pw() : "+user_id);
        	userId = user_id;
        	// 브리지 스레드에서 불리므로 대화상자와 요청은 UI 스레드에서
        	runOnUiThread(new Runnable() {
        		public void run() {
        			pw_new(user_id);
        		}
        	});

        }
        @JavascriptInterface // 비밀번호 찾기 닫기
	    public void close() { 
        	Log.d(DEBUG_TAG,"#### close()");
        	Intent it = new Intent(mContext, LoginActivity.class);
			mContext.startActivity(it);
			overridePendingTransition(R.anim.fade, R.anim.hold);
			((Activity) mContext).finish();
        }
    }
	
	private class WebViewClientClass extends WebViewClient {
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// 앱 서버의 페이지만 이 WebView(Android 브리지)에서 연다
			if (url.startsWith(TopApplication.server())) view.loadUrl(url);
			else startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			return true;
		}
		
		/**
		 * The WebView waits on this handler until the user chooses, so each path, "예", "아니오" or
		 * Back, ends in exactly one proceed or cancel call.
		 */
		public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
           	builder.setMessage("보안 인증서를 신뢰 할 수 없습니다. 진행 하시겠습니까?");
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
			
        	// 백버튼을 누르면 요청을 취소하고 다이얼로그를 닫는다
			builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					boolean handled = false;
					// Acting only on ACTION_UP handles one Back press once; for every other key or
					// action it returns false, so the dialog handles them as usual.
					if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_BACK)) {
						handler.cancel();
						dialog.dismiss();
						handled = true;
					}
					return handled;
				}
			});
        	AlertDialog dialog = builder.create();
        	dialog.show();
		}
	}
}
