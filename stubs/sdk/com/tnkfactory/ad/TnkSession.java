/*
 * Stand-in for the Tnk ad SDK's session (an ad service, not rebuilt here): only the members that
 * the app calls. Starting, completing and naming do nothing; the ad wall is a plain dialog.
 */
package com.tnkfactory.ad;

import android.app.Activity;
import android.content.Context;

public class TnkSession {

    public static void applicationStarted(Activity activity) {
    }

    public static void actionCompleted(Activity activity) {
    }

    public static void setUserName(Context context, String userName) {
    }

    public static AdListView createAdListView(Activity activity, boolean popup) {
        return new AdListView(activity);
    }
}
