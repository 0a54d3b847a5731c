/*
 * Keeps AdSync settings in static fields and opens the AdSyncList offerwall with them.
 * showAdsyncList reads partner_no and pub_idx from the host app's manifest metadata. It adds the
 * id given to setUserId and the debug flag held by LogUtil. It raises sIsStartedAdList, so further
 * calls are ignored until setIsStartedAdList(false) is called.
 */
package com.brabelor.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

/** AdSync 설정과 오퍼월(AdSyncList) 열기 */
public class BrabelorSession {
    private static String sUserId;
    private static boolean sIsStartedAdList = false;

    /** 이 SDK는 따로 준비할 것이 없다 */
    public static void init(Context context) {
    }

    public static void setDebug(boolean debug) {
        LogUtil.setDebug(debug);
    }

    /** 마켓은 목록 요청에 쓰이지 않는다 */
    public static void setMarket(String market) {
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
            // The flag is still false on this path, so a later call can try again.
            return;
        }
        if (meta == null) meta = Bundle.EMPTY;
        sIsStartedAdList = true;
        Intent intent = new Intent(activity, AdSyncList.class);
        intent.putExtra("com.brabelor.title", title);
        // Both user extras carry the same id, and both are null if setUserId was never called.
        intent.putExtra("com.brabelor.uid_num", sUserId);
        intent.putExtra("com.brabelor.cust_id", sUserId);
        // A missing key makes meta.get return null, and String.valueOf turns that into the text
        // "null" rather than an empty string.
        intent.putExtra("com.brabelor.partner_no", String.valueOf(meta.get("partner_no")));
        intent.putExtra("com.brabelor.pub_idx", String.valueOf(meta.get("pub_idx")));
        intent.putExtra("com.brabelor.device_id", Utils.getDeviceId(activity));
        intent.putExtra("com.brabelor.test", LogUtil.isDebug());
        activity.startActivity(intent);
    }
}
