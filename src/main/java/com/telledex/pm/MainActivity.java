/*
 * Launch screen that decides where the user goes after start. onCreate reads the saved id,
 * password and login flag. With no network it shows an error dialog whose button closes the
 * activity. Otherwise it shows a loading spinner and either sends the saved credentials to the
 * server through login() or goes straight to LoginActivity. The handler receives the server reply,
 * stores the friend info on the application object and opens HomeActivity or LoginActivity,
 * finishing this screen in every branch.
 */
package com.telledex.pm;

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
import android.view.Window;
import android.widget.Toast;

import com.telledex.pm.activity.HomeActivity;
import com.telledex.pm.activity.LoginActivity;
import com.telledex.pm.nao.NaoJson;
import com.telledex.pm.util.DLog;
import com.telledex.pm.util.PreferenceUtil;
import com.telledex.pm.util.Util;
import com.telledex.pm.vo.PreferenceVo;
import com.tnkfactory.ad.TnkSession;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
		
	private static final String DEBUG_TAG = "##MainActivity";
	
	private ProgressDialog dialog = null;
	
	private Context mContext ;
    private TopApplication superApp;
    
    private String  userId           = "";
    private String 	userPw   		 = "";
    private String 	isLogin   		 = "";
    
    @Override 
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	superApp = (TopApplication)getApplicationContext();
		mContext = this;
		  
		setContentView(R.layout.activity_main);
		
		PreferenceVo prefVo = PreferenceUtil.getInstans(mContext).getPref();
		
		userId = prefVo.getUserId();
		userPw = prefVo.getUserPw();
		isLogin = prefVo.getIsLogin();
		
		Log.d(DEBUG_TAG, "#### userId : "+userId);
		Log.d(DEBUG_TAG, "#### isLogin : "+isLogin);
		
		// A -1 from Util.netCheck is the only result that stops here; any other value goes on to
		// loading.
		if(Util.netCheck(this) == -1){
			createDialog("네트워크연결오류", "WiFi, 3G 설정후 사용가능 합니다!!");
		}else{
			dialog = ProgressDialog.show(this, "", "로딩중...", true);
			TnkSession.applicationStarted(this);
			
			// Only a trimmed value of exactly "Y" counts as logged in; any other value goes to the
			// login screen.
			if("Y".equals(Util.trim(isLogin))){
				login();
				
			}else{
				Intent it = new Intent(mContext,LoginActivity.class);
	        	mContext.startActivity(it);
				overridePendingTransition(R.anim.fade, R.anim.hold);
	        	((Activity)mContext).finish();
			}
		}
		
			
    }
    
    public void login(){
		
		try {
			
			JSONObject jsonObject = new JSONObject();
			JSONObject clientPara = new JSONObject();
			
			String url = TopApplication.server() + "api/app/getUser.json";
			
			clientPara.put("user_id",userId);
			clientPara.put("user_pass",userPw);
			
			jsonObject.put("clientPara", clientPara);
			
			// The request body is {"clientPara": {"user_id": ..., "user_pass": ...}}. The code 100
			// passed here is the msg.what that the handler below treats as this reply.
			new NaoJson(handler, url, this, false, 100).execute(jsonObject);

			
		} catch (JSONException e) {
		}
		
	}
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			DLog.d(DEBUG_TAG, "handler : " + msg);
			if (msg.what == 100) {
				
				String isSuccess = Util.jsonParser(msg.obj.toString(), "Result", "isSuccess");
				
				if(dialog!=null) dialog.dismiss();
				 
				// A result of "00" sends the user to LoginActivity. Any other result reads
				// pass_check and friend_info, and only a pass_check of "Y" opens HomeActivity;
				// otherwise a toast is shown and LoginActivity opens.
				if("00".equals(isSuccess)){
					Intent it = new Intent(mContext,LoginActivity.class);
		        	mContext.startActivity(it);
					overridePendingTransition(R.anim.fade, R.anim.hold);
		        	((Activity)mContext).finish();
				}else{
					String pass_check = Util.jsonParser(msg.obj.toString(), "Result", "pass_check");
					String friend_info = Util.jsonParser(msg.obj.toString(), "Result", "friend_info");
					// friend_info is kept on the application object so HomeActivity can add it to
					// the share text.
					superApp.friendInfo = friend_info;
					if("Y".equals(pass_check)){
						Intent it = new Intent(mContext,HomeActivity.class);
						mContext.startActivity(it);
						overridePendingTransition(R.anim.fade, R.anim.hold);
						((Activity)mContext).finish();
					}else{
						Toast.makeText(mContext, "자동로그인정보오류", Toast.LENGTH_SHORT).show();
						Intent it = new Intent(mContext,LoginActivity.class);
		        		mContext.startActivity(it);
						overridePendingTransition(R.anim.fade, R.anim.hold);
		        		((Activity)mContext).finish();
					}
				}
			} else {
				// Any message code other than 100 is treated as a connection failure: a toast, a
				// dismissed spinner and a closed screen.
				Toast.makeText(mContext, "서버연결에러", Toast.LENGTH_SHORT).show();
				
				if(dialog!=null) dialog.dismiss();
				
				((Activity)mContext).finish();
			}
		}
			
	};
    
    private void createDialog(String title,String text){
    	AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle(title);
		ad.setMessage(text);
		ad.setPositiveButton("확인", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		ad.create();
		ad.show();	
    }
	
    @Override 
    public void finish() {
    	// finish and onDestroy both dismiss the dialog, so closing from any branch, including the
    	// error dialog's button, also removes the spinner.
    	if(dialog!=null) dialog.dismiss();
    	super.finish();
    }
    
    @Override 
    protected void onDestroy() {
    	Log.d(DEBUG_TAG, "#### onDestroy");
    	if(dialog!=null) dialog.dismiss();
    	super.onDestroy();
    }
    
}
