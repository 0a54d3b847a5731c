/*
 * Collects an id and password, sends them to the app server and, on an accepted answer, stores the
 * login in preferences and opens HomeActivity. The login button runs onClick, which checks both
 * fields, copies them into userId and userPw, and calls loginCheck; the reply comes back later on
 * handler, which reads those same fields again to save them. The other two buttons replace this
 * screen with UserActivity or PwActivity.
 */
package com.telledex.pm.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.telledex.pm.R;
import com.telledex.pm.TopApplication;
import com.telledex.pm.nao.NaoJson;
import com.telledex.pm.util.DLog;
import com.telledex.pm.util.PreferenceUtil;
import com.telledex.pm.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

/** 로그인 화면 */
public class LoginActivity extends Activity implements View.OnClickListener {
	private static final String DEBUG_TAG = "##LoginActivity";	
	private Context mContext;
	private ProgressDialog dialog = null;
	private TopApplication superApp;
	
	private EditText login_mail;
	private EditText login_pass;
	  
	private BootstrapButton user_login_btn;
	private BootstrapButton user_save_btn;
	private BootstrapButton pw_search_btn;
	
	/**
	 * The last trimmed values taken from the form on a login press; loginCheck sends userPw, and
	 * handler writes both to preferences after a successful check.
	 */
	private String userId = "";
	private String userPw = "";
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		// mContext is this activity, so each later ((Activity) mContext).finish() closes this
		// screen.
		mContext = this;
		superApp = (TopApplication)getApplicationContext();
		
		login_mail = (EditText)findViewById(R.id.login_mail);
		login_pass = (EditText)findViewById(R.id.login_pass);
		user_login_btn = (BootstrapButton)findViewById(R.id.user_login_btn);
		// All three buttons share this activity as listener, and onClick tells them apart by view
		// id.
		user_login_btn.setOnClickListener(LoginActivity.this);
		user_save_btn = (BootstrapButton)findViewById(R.id.user_save_btn);
		user_save_btn.setOnClickListener(LoginActivity.this);
		pw_search_btn = (BootstrapButton)findViewById(R.id.pw_search_btn);
		pw_search_btn.setOnClickListener(LoginActivity.this);		
	}

	@Override
	public void onClick(View v) {
	    switch (v.getId()) {
		    case R.id.user_save_btn: {
		    	// Both navigation cases start the target screen, set the fade transition right
		    	// after startActivity, then finish this one so Back from the new screen does not
		    	// come back here.
		    	Intent i = new Intent(mContext,UserActivity.class);
			    mContext.startActivity(i);
			    overridePendingTransition(R.anim.fade, R.anim.hold);
			    ((Activity) mContext).finish();
		    	break;
		    }
		    case R.id.pw_search_btn: {
		    	Intent i = new Intent(mContext,PwActivity.class);
			    mContext.startActivity(i);
			    overridePendingTransition(R.anim.fade, R.anim.hold);
			    ((Activity) mContext).finish();
		    	break;
		    }
		    case R.id.user_login_btn: {
		    	userId = Util.trim(login_mail.getText().toString());
				userPw = Util.trim(login_pass.getText().toString());		    	
		    	
		    	if("".equals(Util.trim(userId))) {
		    		Toast.makeText(LoginActivity.this,"아이디(이메일)을 입력 하세요",Toast.LENGTH_SHORT).show();
		    		break;
		    	}
		    	if("".equals(Util.trim(userPw))) {
		    		Toast.makeText(LoginActivity.this,"비밀번호를 입력 하세요",Toast.LENGTH_SHORT).show();

		    		break;
		    	}
		    	loginCheck(userId);
		    	break;
		    }
	    }
	}
	
	@Override
	public void finish() {
		Log.d(DEBUG_TAG, "#### finish");
		super.finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Does not call super, so Back only shows a confirmation; "예" finishes the activity and "아니오",
	 * with a null listener, just closes the dialog.
	 */
	public void onBackPressed() {
		new AlertDialog.Builder(this).setMessage("어플을 종료합니다")
	    .setPositiveButton("예", new DialogInterface.OnClickListener()
	    {
	        @Override
	        public void onClick(DialogInterface dialog, int which)
	        {
	        	LoginActivity.this.finish();             
	        }
	    })
	    .setNegativeButton("아니오", null)
	    .show();
	}
	
    /**
     * Builds {"clientPara":{"user_id":…,"user_pass":…}}; the password comes from the userPw field,
     * so onClick must set it first. The handler checks msg.what against the same 100 passed to
     * NaoJson.
     */
    public void loginCheck(String user_id) {
    	try {        		
    		JSONObject jsonObject = new JSONObject();
			JSONObject clientPara = new JSONObject();           
			String url = TopApplication.server() + "api/app/getUser.json";
			clientPara.put("user_id",user_id);
			clientPara.put("user_pass",userPw);
			jsonObject.put("clientPara", clientPara);					
			
			NaoJson nao = new NaoJson(handler, url, LoginActivity.this, false, 100);
			nao.execute(jsonObject);    			
    	} catch (JSONException e) {
    	}
	}
    
  	/**
  	 * Created while the activity is built on the main thread, so handleMessage runs there and may
  	 * show toasts and start activities.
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
                // Any isSuccess other than "00" reaches the second check; friend_info is stored on
                // the application object whether or not pass_check is "Y".
                if("00".equals(isSuccess)) {
                	Toast.makeText(mContext, "로그인 정보 오류",Toast.LENGTH_SHORT).show();
                } else {
					String pass_check = Util.jsonParser(msg.obj.toString(), "Result", "pass_check");
					String friend_info = Util.jsonParser(msg.obj.toString(), "Result", "friend_info");
					superApp.friendInfo = friend_info;
					if("Y".equals(pass_check)) {
						
						// delPref runs before the setters, so the login flag, id and password
						// written next are the last preference writes in this branch.
						PreferenceUtil.getInstans(mContext).delPref();
						PreferenceUtil.getInstans(mContext).setIsLogin("Y");
						PreferenceUtil.getInstans(mContext).setUserId(userId);
						PreferenceUtil.getInstans(mContext).setUserPw(userPw);
						
						Intent it = new Intent(mContext, HomeActivity.class);
						mContext.startActivity(it);
						overridePendingTransition(R.anim.fade, R.anim.hold);
						((Activity) mContext).finish();						
					} else {
						Toast.makeText(mContext, "자동로그인정보오류",Toast.LENGTH_SHORT).show();
						PreferenceUtil.getInstans(mContext).delPref();
					}
                }
            } else {
            	// Any message whose what is not 100 counts as a connection error and closes the
            	// login screen.
            	Toast.makeText(mContext, "서버연결에러",Toast.LENGTH_SHORT).show();
            	if (dialog != null) {
					dialog.dismiss();
				}
            	((Activity) mContext).finish();
            }
        }
    };  	
}
