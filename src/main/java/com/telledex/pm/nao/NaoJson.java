/*
 * Posts a JSONObject as a UTF-8 JSON body through Spring's RestTemplate and gives the reply,
 * parsed as a JSONObject, to a Handler. It uses the same message protocol as Nao: success sends
 * the object with the constructor's what, and failure sends 9999 from the worker thread, followed
 * by a toast. Unlike Nao, it shows a progress dialog by default.
 */
package com.telledex.pm.nao;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.nio.charset.Charset;

import org.json.JSONObject;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

public class NaoJson extends AsyncTask<JSONObject, Void, JSONObject> {
	
	private static final String TAG = "##NaoJson";
	
	/**
	 * Used as the read timeout in milliseconds, so a reply can take up to 100 seconds; no connect
	 * timeout is set here.
	 */
	public static final int CONNECT_TIME = 100000;
	
	public static final int TYPE_TARGET_ERROR = 9999;
	public int TYPE_TARGET_WHAT = 0;
	
	private boolean SUCCESS = true;
	
	/** Progress dialog */
	private ProgressDialog dialog;
	
	private Handler mHandler;
	
	private String target = "";
	
	private Context context;
	
	/**
	 * Defaults to true, so the three-argument constructor shows a dialog; only the constructors
	 * taking a boolean can turn it off.
	 */
	private boolean isProgress = true; 
	
	public NaoJson(Handler handler, String target, Context context) {
		this.mHandler = handler;
		this.target = target;
		this.context = context;
	}

	public NaoJson(Handler handler, String target, Context context, boolean isProgress) {
		this.mHandler = handler;
		this.target = target;
		this.context = context;
		this.isProgress = isProgress;
	}
	
	public NaoJson(Handler handler, String target, Context context, boolean isProgress, int what) {
		this.mHandler = handler;
		this.target = target;
		this.context = context;
		this.isProgress = isProgress;
		TYPE_TARGET_WHAT = what;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if(isProgress) {
			dialog = new ProgressDialog(context);
			dialog.setMessage("Loading...");
			dialog.show();
		}
	}
	
	@Override
	protected JSONObject doInBackground(JSONObject... params) {
		
		JSONObject resJsonObject = null;
		
		try {
			
			JSONObject paramsJsonObject = new JSONObject();
			// The freshly built JSONObject is replaced at once; only params[0] is sent.
			paramsJsonObject =  params[0];
			String jsonStr = paramsJsonObject.toString();
			
			HttpHeaders requestHeaders = new HttpHeaders();
			requestHeaders.setContentType(new MediaType("application", "json", Charset.forName("UTF-8")));
			HttpEntity<String> requestEntity = new HttpEntity<String>(jsonStr, requestHeaders);
			
			String url = target;
			
			// The true argument makes RestTemplate register its default message converters, which
			// include the String converter used for the body.
			RestTemplate restTemplate = new RestTemplate(true);
			
			HttpComponentsClientHttpRequestFactory httpComponentsClientHttpRequestFactory = new HttpComponentsClientHttpRequestFactory();
			httpComponentsClientHttpRequestFactory.setReadTimeout(CONNECT_TIME); 
			restTemplate.setRequestFactory(httpComponentsClientHttpRequestFactory);
			
 			ResponseEntity<String> responseEntity = restTemplate.exchange(url, HttpMethod.POST, requestEntity, String.class);
			
			String result = responseEntity.getBody();
			// A body that is not a JSON object throws here and takes the error path instead of
			// sending a result.
			resJsonObject = new JSONObject(result);
			
		} catch(Exception e) {
			Log.e(TAG, e.toString());
			
			if(isProgress && dialog.isShowing()) dialog.dismiss();
			SUCCESS = false;
			
			//메시지 전달
			Message sendMsg = Message.obtain();
			sendMsg.what = TYPE_TARGET_ERROR;
			mHandler.sendMessage(sendMsg);
			
		}
		
		return resJsonObject;
	}
	
	@Override
	protected void onPostExecute(JSONObject result) {
		
		// As in Nao, isProgress is checked first, so a null dialog is never touched.
		if(isProgress && dialog.isShowing()) dialog.dismiss();
		
		if(SUCCESS) {
			Message sendMsg = Message.obtain();
			// On this path result is never null, because any failure before the assignment would
			// have set SUCCESS to false.
			sendMsg.obj = result;
			sendMsg.what = TYPE_TARGET_WHAT;
			mHandler.sendMessage(sendMsg);
		} else {
			
			Toast.makeText(context, "서버연결중 에러가 발생하였습니다. \n재시도해주세요.", Toast.LENGTH_SHORT).show();
		
		}
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

}
