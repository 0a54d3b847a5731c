/*
 * Shows an OK/Cancel AlertDialog for a given context. getInsance makes a new wrapper on every
 * call, so no state is shared between dialogs.
 */
package com.brabelor.http.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogUtil {
    private final Context mContext;

    private DialogUtil(Context context) {
        mContext = context;
    }

    public static DialogUtil getInsance(Context context) {
        return new DialogUtil(context);
    }

    /** 확인/취소 대화상자 */
    public void showMessageConfirm(String message, DialogInterface.OnClickListener onOk,
                                   DialogInterface.OnClickListener onCancel) {
        // The context must be able to show a window, such as an Activity. Each button dismisses
        // the dialog after its listener runs, and a null listener only dismisses it.
        new AlertDialog.Builder(mContext)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onOk)
                .setNegativeButton(android.R.string.cancel, onCancel)
                .show();
    }
}
