/*
 * Stand-in for the NAS ad wall SDK (an ad service, not rebuilt here): only the members that the
 * app calls. open shows a plain dialog naming the user id it was given.
 */
package com.nextapps.naswall;

import android.app.Activity;
import android.app.AlertDialog;

public class NASWall {

    public static void init(Activity activity, boolean testMode) {
    }

    public static void open(Activity activity, String userId) {
        new AlertDialog.Builder(activity).setTitle("NAS").setMessage(userId)
                .setPositiveButton(android.R.string.ok, null).show();
    }
}
