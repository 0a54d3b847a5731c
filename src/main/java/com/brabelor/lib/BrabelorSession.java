package com.brabelor.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

/** AdSync 설정과 오퍼월(AdSyncList) 열기 */
public class BrabelorSession {
    private static Context sContext;
    private static String sMarket;
    private static String sUserId;
    private static boolean sIsStartedAdList = false;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static void setDebug(boolean debug) {
        LogUtil.setDebug(debug);
    }

    public static void setMarket(String market) {
        sMarket = market;
    }

    public static void setUserId(String userId) {
        sUserId = userId;
    }

    public static void setIsStartedAdList(boolean started) {
        sIsStartedAdList = started;
    }

    /** AdSyncList를 연다. 이미 여는 중이면(AdSyncList.onCreate 전) 아무것도 하지 않는다 */
    public static void showAdsyncList(Activity activity, String title) {
        if (sIsStartedAdList) return;
        Bundle meta;
        try {
            meta = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e("showAdsyncList : " + e.getMessage());
            return;
        }
        sIsStartedAdList = true;
        Intent intent = new Intent(activity, AdSyncList.class);
        intent.putExtra("com.brabelor.title", title);
        intent.putExtra("com.brabelor.uid_num", sUserId);
        intent.putExtra("com.brabelor.cust_id", sUserId);
        intent.putExtra("com.brabelor.partner_no", String.valueOf(meta.get("partner_no")));
        intent.putExtra("com.brabelor.pub_idx", String.valueOf(meta.get("pub_idx")));
        intent.putExtra("com.brabelor.device_id", Utils.getDeviceId(activity));
        intent.putExtra("com.brabelor.test", LogUtil.isDebug());
        activity.startActivity(intent);
    }
}
