/*
 * Runs one form-encoded POST on a background thread and hands the body to a Handler. The caller
 * passes a String-to-String map to execute, and each entry becomes a UTF-8 form field sent to
 * target. Connect and read timeouts are 15 seconds each. A status-200 reply is read into a String
 * and sent as msg.obj with the what chosen in the constructor. On an exception the handler gets
 * what 9999 straight from the worker thread, and onPostExecute then shows a toast instead of
 * sending a result.
 */
package com.telledex.pm.nao;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.telledex.pm.util.DLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

@SuppressWarnings("rawtypes")
public class Nao extends AsyncTask<HashMap, Void, String> {

	private static final String DEBUG_TAG = "##Nao";

	/**
	 * Written by doInBackground on failure and read in onPostExecute, which AsyncTask runs
	 * afterwards, to choose between sending the result and showing the toast.
	 */
	private boolean SUCCESS = true;

	public static final int TYPE_TARGET_ERROR = 9999;
	/**
	 * Stays 0 unless the constructor that takes what is used.
	 */
	public int TYPE_TARGET_WHAT = 0;

	/** Progress dialog */
	ProgressDialog dialog;

	Handler mHandler;

	String target = "";
	
	Context context;

	private boolean isProgress = false; 

	/**
	 * Neither this constructor nor the one taking what sets isProgress. Tasks built with them
	 * never show a dialog, and the dialog field stays null.
	 */
	public Nao(Handler handler, String target, Context context) {
		this.mHandler= handler;
		this.target = target;
		this.context = context;
	}
	
	public Nao(Handler handler, String target, Context context, int what) {
		this.mHandler= handler;
		this.target = target;
		this.context = context;
		TYPE_TARGET_WHAT = what;
	}
	
	public Nao(Handler handler, String target, Context context, boolean isProgress) {
		this.mHandler= handler;
		this.target = target;
		this.context = context;
		this.isProgress = isProgress;
	}
	
	
	/**
	 * convert InputStream to String.
	 * 
	 * @param is
	 * @return String
	 */
	public String convertToString(InputStream is) throws IOException {
		// Adds a newline after every line, so the result always ends with one. The reader decodes
		// the stream in the platform default charset.
		StringBuffer sb = new StringBuffer();
		BufferedReader rd = new BufferedReader(new InputStreamReader(is));

		String line;
		while ((line = rd.readLine()) != null) {
			sb.append(line + "\n");
		}
		return sb.toString();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if(isProgress){
			dialog = new ProgressDialog(context);
			dialog.setMessage("Loading...");
			dialog.show();
		}
	}

	@Override
	protected String doInBackground(HashMap... params) {
		
		String resultString = "";
		HttpClient client = null;

		try {
			
			// Only the first map is used, and its entries are read as String keys and values.
			HashMap<String, String> hm = params[0];
			String url = target;
			
			client = new DefaultHttpClient();
			client.getParams().setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, "utf-8");
			HttpParams httpParams = client.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 15000);
			HttpConnectionParams.setSoTimeout(httpParams, 15000);
			
			// make POST request to the given URL  
			HttpPost post = new HttpPost(url);  
			
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();			
			for(Map.Entry<String,String> e : hm.entrySet()) nvps.add(new BasicNameValuePair(e.getKey(), e.getValue()));
			
			UrlEncodedFormEntity ent = new UrlEncodedFormEntity(nvps, HTTP.UTF_8);
			
			post.setEntity(ent);  
			post.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
			
			// Execute HTTP Post Request
			HttpResponse response = client.execute(post);
			DLog.i(DEBUG_TAG, "GET STATUS LINE: "+response.getStatusLine());
			// Any other status leaves resultString empty while SUCCESS stays true, so the handler
			// still gets a normal message carrying an empty string.
			if(response.getStatusLine().getStatusCode() == 200){
				HttpEntity entity = response.getEntity();
				if(entity != null) {
					InputStream is = entity.getContent();
					resultString = convertToString(is);
					is.close();
					entity.consumeContent();
				}
			}
		} catch (Exception e) {
			DLog.e(DEBUG_TAG, e.toString());
			
			if(isProgress && dialog.isShowing()) dialog.dismiss();
			SUCCESS = false;

			// Send message
			Message sendMsg = Message.obtain();
			sendMsg.what = TYPE_TARGET_ERROR;
			mHandler.sendMessage(sendMsg);
		} finally {
			// Shutting down the connection manager in finally releases the client's connections on
			// both the success path and the error path.
			if (client != null) client.getConnectionManager().shutdown();
		}
		return resultString;
	}

	@Override
	protected void onPostExecute(String result) {

		// isProgress is tested first, so tasks built without a dialog never touch the null field.
		if(isProgress && dialog.isShowing()) dialog.dismiss();
		
		if (SUCCESS) {
			// Send message
			Message sendMsg = Message.obtain();
			sendMsg.what = TYPE_TARGET_WHAT;
			sendMsg.obj = result;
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
