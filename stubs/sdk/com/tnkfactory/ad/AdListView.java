/*
 * Stand-in for the Tnk ad SDK's ad wall (an ad service, not rebuilt here): a plain dialog titled
 * with setTitle's text on TnkStyle's header colours. The listener hears onShow when it opens and
 * onClose when it is dismissed.
 */
package com.tnkfactory.ad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

public class AdListView {

    private final Activity activity;
    private TnkAdListener listener;
    private String title = "";

    AdListView(Activity activity) {
        this.activity = activity;
    }

    public void setListener(TnkAdListener listener) {
        this.listener = listener;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAnimationType(int showType, int closeType) {
    }

    public void show(Activity owner) {
        TextView header = new TextView(activity);
        header.setText(title);
        header.setPadding(20, 20, 20, 20);
        header.setTextColor(TnkStyle.AdWall.Header.textColor);
        header.setTextSize(TnkStyle.AdWall.Header.textSize);
        if (TnkStyle.AdWall.Header.background != 0) {
            header.setBackgroundResource(TnkStyle.AdWall.Header.background);
        }
        AlertDialog dialog = new AlertDialog.Builder(activity).setCustomTitle(header).create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (listener != null) listener.onClose(0);
            }
        });
        dialog.show();
        if (listener != null) listener.onShow();
    }
}
