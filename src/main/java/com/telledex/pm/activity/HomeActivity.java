/*
 * Main screen that hosts a markup-driven MOMLView and bridges its events to native code. onCreate
 * loads the saved user id, password and login flag and registers a "root" handler that answers
 * getter events and runs actions. It then loads the markup application and starts the Tnk, NASWall
 * and BrabelorSession libraries with the user id. Server calls for delete, user info and points
 * all post to one Handler keyed by msg.what, which pushes results back into the markup through
 * MOMLHelper.runFunction. Points are fetched on every onResume and again when the Tnk ad list
 * closes, and leaving needs two back presses within two seconds.
 */
package com.telledex.pm.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brabelor.lib.BrabelorSession;
import com.telledex.pm.R;
import com.telledex.pm.TopApplication;
import com.telledex.pm.nao.NaoJson;
import com.telledex.pm.util.DLog;
import com.telledex.pm.util.PreferenceUtil;
import com.telledex.pm.util.Util;
import com.telledex.pm.vo.PreferenceVo;
import com.nextapps.naswall.NASWall;
import com.tnkfactory.ad.AdListView;
import com.tnkfactory.ad.TnkAdListener;
import com.tnkfactory.ad.TnkSession;
import com.tnkfactory.ad.TnkStyle;

import org.json.JSONException;
import org.json.JSONObject;
import org.fenmevex.moml.component.DefaultUIObjectHandler;
import org.fenmevex.moml.component.MOMLHelper;
import org.fenmevex.moml.framework.pub.core.MOMLActivity;
import org.fenmevex.moml.framework.pub.core.MOMLUIObject;
import org.fenmevex.moml.framework.pub.core.MOMLView;
import org.fenmevex.moml.webkit.pub.core.MOMLWebKit;

public class HomeActivity  extends MOMLActivity   {
	
	private static final String DEBUG_TAG = "##HomeActivity";
	
	protected TopApplication superApp;
	protected Context mContext ;
	
    private MOMLView momlView;
	private ProgressDialog dialog = null;
	/**
	 * mFlag is true between a first back press and the delayed message that clears it two seconds
	 * later.
	 */
	private boolean mFlag = false;
	protected String mode = "";
	private Handler backHandler;
	
    private final Handler	runHandler = new Handler();
    
    /**
     * These are copies of the saved preferences taken once in onCreate. The set* events write to
     * preferences but not to these fields, so the getters return the values from when the activity
     * was created.
     */
    private String  userId           = "";
    private String 	userPw   		 = "";
    private String 	isLogin   		 = "";
    
    
    @Override public void onCreate(Bundle savedInstanceState) {
    	
    	DLog.d(DEBUG_TAG, "########## onCreate()");
    	super.onCreate(savedInstanceState);
    	
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.home);
		
		superApp = (TopApplication)getApplicationContext();
		mContext = this;
		
		momlView = new MOMLView(this);
        MOMLWebKit.init(momlView);
        
        PreferenceVo prefVo = PreferenceUtil.getInstans(mContext).getPref();
		
		userId = prefVo.getUserId();
		userPw = prefVo.getUserPw();
		isLogin = prefVo.getIsLogin();
		
		Log.d(DEBUG_TAG, "#### userId : "+userId);
		Log.d(DEBUG_TAG, "#### isLogin : "+isLogin);
		
        // Each markup event name maps to one branch. Getters return a string to the markup,
        // actions return null, and unknown names fall through to the default handler. The setters
        // read param[0], so they need at least one parameter.
        momlView.addUIObjectHandler("root", new DefaultUIObjectHandler() {
			@Override
			public String onEvent(MOMLUIObject uiObject, String e, String... param) {
				
				String returnValue = null;
				if(e.equals("getMyId")){
					DLog.d(DEBUG_TAG, "getMyId : " + userId);
					returnValue = userId;
				}else if(e.equals("getUserInfo")){
					getUserInfo();
				}else if(e.equals("adTnk")){
					DLog.d(DEBUG_TAG, "########## adTnk");	
					openTnk();
				}else if(e.equals("adNas")){
					DLog.d(DEBUG_TAG, "########## adNas");	
					openNas();
				}else if(e.equals("adSync")){
					DLog.d(DEBUG_TAG, "########## adSync");	
					openSync();
				}else if(e.equals("openCtAd")){
					DLog.d(DEBUG_TAG, "########## openCtAd");					
				}else if(e.equals("getUserId")){
					DLog.d(DEBUG_TAG, "getUserId : " + userId);
					returnValue = userId;
				}else if(e.equals("getUserPw")){
					DLog.d(DEBUG_TAG, "getUserPw");
					returnValue = userPw;
				}else if(e.equals("getIsLogin")){
					DLog.d(DEBUG_TAG, "getIsLogin : " + isLogin);
					returnValue = isLogin;
				}else if(e.equals("setUserId")){
					DLog.d(DEBUG_TAG, "##setUserId : " + param[0]);
					PreferenceUtil.getInstans(mContext).setUserId(param[0]);
				}else if(e.equals("setUserPw")){
					DLog.d(DEBUG_TAG, "##setUserPw");
					PreferenceUtil.getInstans(mContext).setUserPw(param[0]);
				}else if(e.equals("setIsLogin")){
					DLog.d(DEBUG_TAG, "##setIsLogin : " + param[0]);
					PreferenceUtil.getInstans(mContext).setIsLogin(param[0]);
				}else if(e.equals("userDelete")){
					DLog.d(DEBUG_TAG, "########## userDelete");
					deleteUser();
				}else if(e.equals("myPage2")){
					DLog.d(DEBUG_TAG, "########## myPage2");
					myPage2();
				}else if(e.equals("myPage3")){
					DLog.d(DEBUG_TAG, "########## myPage3");
					myPage3();
				}else if(e.equals("userShare")){
					DLog.d(DEBUG_TAG, "########## userShare");
					userShare();
				} else if(e.equals("userLogout")){
					DLog.d(DEBUG_TAG, "########## userLogout");
					// userLogout clears the saved preferences, then opens LoginActivity and
					// finishes this screen.
					PreferenceUtil.getInstans(mContext).delPref();
					Intent it = new Intent(mContext,LoginActivity.class);
		        	mContext.startActivity(it);
					overridePendingTransition(R.anim.fade, R.anim.hold);
		        	((Activity)mContext).finish();
				}else{
					returnValue = super.onEvent(uiObject, e, param);
				}
				return returnValue;
			}
		});
		
        // The root handler is registered before the markup is loaded. The view is added to the
        // R.id.momlViewCard container only after loading.
        momlView.loadApplication("moml/applicationInfo.xml");
        
        RelativeLayout cardRelative = (RelativeLayout)findViewById(R.id.momlViewCard);
        cardRelative.addView(momlView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The ad sessions are tied to the saved userId, which is also the value openNas passes to
        // NASWall.open.
        TnkSession.actionCompleted(this);
        TnkSession.setUserName(mContext, userId);
        
		boolean testMode = false;
		NASWall.init(this, testMode);
		
		// Message 0, posted by onBackPressed with a 2000 ms delay, resets the exit flag.
		backHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 0) {	
					mFlag = false;
					DLog.d(DEBUG_TAG, "handleMessage mFlag : " + mFlag);
				}
			}
		};

        // BrabelorSession gets debug mode, the market value and the user id here; openSync later
        // shows its list.
        BrabelorSession.init(this);
		BrabelorSession.setDebug(true);
		BrabelorSession.setMarket("google");
		BrabelorSession.setUserId(userId);
}
		
    public void deleteUser(){
    	
    	try {
    		DLog.d(DEBUG_TAG, "########## hohohoho");
			JSONObject jsonObject = new JSONObject();
			JSONObject clientPara = new JSONObject();
			
			String url = TopApplication.server() + "web/app/deleteUser.json";
			
			clientPara.put("user_id",userId);
			
			jsonObject.put("clientPara", clientPara);
			
			// The request body is {"clientPara": {"user_id": userId}} with code 200. On success,
			// the handler's 200 branch clears preferences and closes the screen.
			new NaoJson(handler, url, this, false, 200).execute(jsonObject);

			
		} catch (JSONException e) {
		}
    	
    }

	public void getUserInfo(){
    	
    	try {
			JSONObject jsonObject = new JSONObject();
			JSONObject clientPara = new JSONObject();
			
			String url = TopApplication.server() + "api/app/getUser.json";
			
			clientPara.put("user_id",userId);
			
			jsonObject.put("clientPara", clientPara);
			
			// With code 300, the handler passes the raw reply string to the markup function
			// setUserInfo without checking isSuccess.
			new NaoJson(handler, url, this, false, 300).execute(jsonObject);

			
		} catch (JSONException e) {
		}
    	
    }
	
	public void getPoint(){
    	
    	try {
			JSONObject jsonObject = new JSONObject();
			JSONObject clientPara = new JSONObject();
			
			String url = TopApplication.server() + "api/app/getPoint.json";
			
			clientPara.put("user_id",userId);
			
			jsonObject.put("clientPara", clientPara);
			
			// With code 400, the handler reads Result.point and calls setPoint only when isSuccess
			// is "01".
			new NaoJson(handler, url, this, false, 400).execute(jsonObject);

			
		} catch (JSONException e) {
		}
    	
    }
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			DLog.d(DEBUG_TAG, "handler : " + msg);
			// The codes here match the last NaoJson argument of each request: 200 is delete, 300
			// is user info and 400 is points. "01" is the success value in every isSuccess check.
			// Branch 100 relaunches this activity with mode FRIEND_ALL on success.
			if (msg.what == 100) {
				String isSuccess = Util.jsonParser(msg.obj.toString(), "Result", "isSuccess");
				
				if("01".equals(isSuccess)){
					Intent i = new Intent(HomeActivity.this, HomeActivity.class);
					i.putExtra("mode", "FRIEND_ALL");
					startActivity(i);
				}else{
					Toast.makeText(HomeActivity.this, "삭제오류!!", Toast.LENGTH_SHORT).show();
				}
				if(dialog!=null) dialog.dismiss();
			}else if(msg.what == 200){
				String isSuccess = Util.jsonParser(msg.obj.toString(), "Result", "isSuccess");
				
				if("01".equals(isSuccess)){
					PreferenceUtil.getInstans(mContext).delPref();
					Toast.makeText(HomeActivity.this, "회원탈퇴완료!!", Toast.LENGTH_SHORT).show();
					finish();
				}
				if(dialog!=null) dialog.dismiss();
			}else if(msg.what == 300){
				
				MOMLHelper.runFunction(momlView.getRoot(),
	            		"function.root.setUserInfo", msg.obj.toString());
				
				if(dialog!=null) dialog.dismiss();
			}else if(msg.what == 400){
				String isSuccess = Util.jsonParser(msg.obj.toString(), "Result", "isSuccess");
				if("01".equals(isSuccess)){
					String point = Util.jsonParser(msg.obj.toString(), "Result", "point");
					
					MOMLHelper.runFunction(momlView.getRoot(), "function.root.setPoint",point);

				}else{
					// On failure only a toast is shown, and the markup keeps its previous point
					// value.
					Toast.makeText(HomeActivity.this, "오류!!", Toast.LENGTH_SHORT).show();
				}
			} else {
				
				if(dialog!=null) dialog.dismiss();
			}
		}
			
	};
	
	public void myPage2(){
		DLog.d(DEBUG_TAG, "myPage2");
        Intent it = new Intent(mContext,myPage2Activity.class);
    	mContext.startActivity(it);
    	overridePendingTransition(R.anim.fade, R.anim.hold);
	}
	
	public void myPage3(){
		DLog.d(DEBUG_TAG, "myPage3");
        Intent it = new Intent(mContext,myPage3Activity.class);
    	mContext.startActivity(it);
		overridePendingTransition(R.anim.fade, R.anim.hold);
	}
	
	public void userShare(){
		Intent msg = new Intent(Intent.ACTION_SEND);

		msg.addCategory(Intent.CATEGORY_DEFAULT);
		msg.putExtra(Intent.EXTRA_SUBJECT, "추천하기");
		// The text joins the friendInfo saved by MainActivity with a store link built from this
		// app's package name. A null friendInfo would appear as the word null.
		msg.putExtra(Intent.EXTRA_TEXT, "무료로 현금 문상을 받아가세요 추천인 : "+superApp.friendInfo+" https://play.google.com/store/apps/details?id="+mContext.getPackageName());
		msg.putExtra(Intent.EXTRA_TITLE, "추천하기");
		msg.setType("text/plain");

		// createChooser lets the user pick any app that accepts text/plain sends.
		startActivity(Intent.createChooser(msg, "추천하기")); 
	}
    
      
    @Override
    public void onResume() {
    	DLog.d(DEBUG_TAG, "########## onResume()");
    	// Points are refreshed on every return to this screen, including coming back from the
    	// myPage2 and myPage3 screens.
    	getPoint();
        super.onResume();
    }
    
    @Override 
    protected void onDestroy() {
    	DLog.d(DEBUG_TAG, "#### onDestroy");
    	super.onDestroy();
    }
    
    @Override 
    public void finish() {
    	DLog.d(DEBUG_TAG, "#### finish");
    	super.finish();
    }
    
    @Override 
    public void onPause() {
    	DLog.d(DEBUG_TAG, "#### onPause");
    	super.onPause();
    }
    
    @Override
	public void onBackPressed() {
		// Example: a press at 0 s shows the toast and sets the flag. A press at 1.5 s exits, while
		// one at 2.5 s finds the flag cleared and shows the toast again.
		if (!mFlag) {
			Toast.makeText(this, "종료하려면 한번 더 눌러주세요", Toast.LENGTH_SHORT)
					.show();
			mFlag = true;
			backHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			// Exiting marks the application as logged out before the default back handling
			// finishes the activity.
			superApp.isLogin = false;
			super.onBackPressed();
		}
	}
    
    public void openTnk(){
		DLog.d(DEBUG_TAG, "openTnk");
		
		// TnkStyle is set through static fields, so the popup style is reset and applied each time
		// just before the ad list is created.
		setTnkStylePopup();

		AdListView adlistView = TnkSession.createAdListView (this, true);
		adlistView.setListener(new TnkAdListener() {
			
			@Override
			public void onFailure(int type) {}
			
			@Override
			public void onClose(int type) {
				DLog.d("tnkad", "#### onClose " + type);
				
				// Closing the ad list fetches points again, so the markup shows the current total
				// once the list is gone.
				getPoint();
			}
			
			@Override
			public void onShow() {
				DLog.d("tnkad", "#### onShow ");
			}
			
			@Override
			public void onLoad() {
			}
		});
		adlistView.setTitle("무료포인트적립");
		adlistView.setAnimationType(3, 3);
		adlistView.show(this);
	}
    
    public void openNas(){
    	DLog.d(DEBUG_TAG, "openNas");
    	NASWall.open(this, userId);
	}
    public void openSync(){
    	DLog.d(DEBUG_TAG, "openSync");
    	BrabelorSession.showAdsyncList(this, "무료포인트적립");
	}
    
    
    /**
     * Clears earlier TnkStyle settings, then sets the backgrounds, text colours and sizes for the
     * ad wall header, footer, item titles and subtitles, and the Free, Paid, Web and Confirm tags.
     */
    private void setTnkStylePopup(){
	
		/************************************************
		 *  팝업창 스타일 설정 
		 ************************************************/
		TnkStyle.clear();
		
		TnkStyle.AdWall.background = R.drawable.black_middle_bg;
		TnkStyle.AdWall.Header.background = R.drawable.black_upper_bg;
		TnkStyle.AdWall.Header.textColor = Color.WHITE;
		TnkStyle.AdWall.Header.textSize = 22;
		
		TnkStyle.AdWall.Footer.background = R.drawable.black_bottom_bg;
		TnkStyle.AdWall.Footer.textColor = Color.WHITE;
		TnkStyle.AdWall.Footer.textSize = 13;
			
		TnkStyle.AdWall.Item.Title.textSize = 16;
		
		TnkStyle.AdWall.Item.Subtitle.textColor = 0xFFFF871C;
		TnkStyle.AdWall.Item.Subtitle.textSize = 12;
		
		TnkStyle.AdWall.Item.Tag.Free.background = R.drawable.az_list_bt_free;
		TnkStyle.AdWall.Item.Tag.Free.textColor = Color.WHITE;
	
		TnkStyle.AdWall.Item.Tag.Paid.background = R.drawable.az_list_bt_pay;
		TnkStyle.AdWall.Item.Tag.Paid.textColor = Color.WHITE;
		
		TnkStyle.AdWall.Item.Tag.Web.background = R.drawable.az_list_bt_web;
		TnkStyle.AdWall.Item.Tag.Web.textColor = Color.WHITE;
		
		TnkStyle.AdWall.Item.Tag.Confirm.background = R.drawable.az_list_bt_install;
		TnkStyle.AdWall.Item.Tag.Confirm.textColor = Color.WHITE;
		
	}
    
}
