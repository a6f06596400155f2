/*
 * Wraps one Dialog using the loading layout and the given theme; show and dismiss both act on that
 * same instance.
 */
package com.rentano.game.util;

import android.app.Activity;
import android.app.Dialog;

import com.rentano.game.easysdk.R;

/**
 * The loading dialog shown around each game-server call.
 */
public class DialogUtils {
    private final Dialog dialog;

    public DialogUtils(Activity activity, int themeResId) {
        dialog = new Dialog(activity, themeResId);
        dialog.setContentView(R.layout.dialog_loading);
        // Back and outside touches cannot close it; only dismiss does.
        dialog.setCancelable(false);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
