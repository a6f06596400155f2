/*
 * Each show call creates a new loading PopupWindow centred on the activity's decor view; no
 * reference to it is kept, so only the user's touch takes it away.
 */
package com.lantetia.tirisfirebasesdk.module.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.lantetia.tirisfirebasesdk.R;

/**
 * Shows the loading indicator over the activity while the pay view loads; a touch outside hides it.
 */
public class PopupWindowUtils {
    private static PopupWindowUtils mPopupWindowUtils;

    public static PopupWindowUtils getIntance() {
        if (mPopupWindowUtils == null) {
            synchronized (PopupWindowUtils.class) {
                if (mPopupWindowUtils == null) {
                    mPopupWindowUtils = new PopupWindowUtils();
                }
            }
        }
        return mPopupWindowUtils;
    }

    public void show(Activity activity) {
        // The last argument makes the window focusable, so it takes input while shown.
        PopupWindow popupWindow = new PopupWindow(LayoutInflater.from(activity).inflate(R.layout.dialog_loading, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        // CENTER with offsets 0, 0 places it in the middle of the window.
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }
}
