/*
 * Keeps at most one loading dialog on screen: showing builds a fresh centered dialog that ignores
 * outside touches, and hiding dismisses it only while it is visible.
 */
package com.lantetia.tirisfirebasesdk.module.login.utils;

import android.content.Context;
import android.view.Gravity;

import com.lantetia.tirisfirebasesdk.R;
import com.lantetia.tirisfirebasesdk.module.login.dialog.CommonBaseDialog;

public class LoadDialogUtil {

    /**
     * Holds the last dialog built. hideProgressDialog dismisses it but keeps the reference.
     */
    public CommonBaseDialog mProgressDialog;

    /**
     * A new dialog replaces the reference, so an earlier one still showing is dismissed first.
     */
    public void showProgressDialog(Context context) {
        hideProgressDialog();
        mProgressDialog = CommonBaseDialog.showDialog(context, R.layout.dialog_loading)
                .setOnTouchOutside(false).setDialogLocation(Gravity.CENTER, 50, 0, 50, 0);
        mProgressDialog.show();
    }


    public void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
