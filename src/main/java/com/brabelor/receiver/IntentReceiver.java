/*
 * Handles a broadcast that carries a data Uri. It takes the package name from the Uri's
 * scheme-specific part and loads a saved package list from the private "PackageList" preferences.
 * When the name is in that list, it keeps the context and its PackageManager in fields.
 */
package com.brabelor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.brabelor.lib.LogUtil;

import java.util.ArrayList;

public class IntentReceiver extends BroadcastReceiver{

	
	String packageName;
	Context mContext;
	ArrayList<String> packageList = new ArrayList<String>();
	SharedPreferences prefs;
	PackageManager mPm;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		String action = intent.getAction();
		LogUtil.d("IntentReceiver>> PACKAGE_OBSERVER_Intent action = " + action);

		String filename = "PackageList";
		String key = "PL";		
		
		Uri path = intent.getData();
		LogUtil.d("IntentReceiver>> PACKAGE_OBSERVER_Intent data = " + path);
		
		Uri data = intent.getData();
		
		if(data!=null){
			LogUtil.d("IntentReceiver>> Uri: " + data.toString());
			
			// For a Uri such as package:com.example.app, the scheme-specific part is
			// com.example.app.
			packageName = data.getSchemeSpecificPart();
			
			LogUtil.d("IntentReceiver>> packageName: " + packageName);
			
			prefs = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
			// stored package names are read back from "PN_0" .. "PN_<size-1>"
			int size=prefs.getInt(key+"_size",0);
			for (int i=0;i<size;i++) {
					packageList.add(prefs.getString("PN_"+i,null));
			}
			LogUtil.d("IntentReceiver>> PackageList: " + packageList.toString());
			if(packageList.contains(packageName)){
				mContext = context;
				mPm = mContext.getPackageManager();
			}
		}
	}
	
}
