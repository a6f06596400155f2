/*
 * Builds a dialog on the CustomDialog style with one content layout. Each setter returns the same
 * dialog, so a caller can chain placement, size and outside-touch behavior, then show it and look
 * up child views with getView.
 */
package com.lantetia.tirisfirebasesdk.module.login.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.lantetia.tirisfirebasesdk.R;

/**
 * A dialog showing one layout, placed and sized by its chained setters.
 */
public class CommonBaseDialog extends Dialog {

    private CommonBaseDialog(Context context, int layoutId) {
        super(context, R.style.CustomDialog);
        setContentView(layoutId);
    }

    /**
     * Only creates the dialog; nothing here shows it.
     */
    public static CommonBaseDialog showDialog(Context context, int layoutId) {
        return new CommonBaseDialog(context, layoutId);
    }

    public CommonBaseDialog setOnTouchOutside(boolean cancel) {
        setCanceledOnTouchOutside(cancel);
        return this;
    }

    public CommonBaseDialog setDialogLocation(int gravity, int left, int top, int right, int bottom) {
        Window window = getWindow();
        window.setGravity(gravity);
        // The offsets are applied as padding on the window's decor view, in pixels.
        window.getDecorView().setPadding(left, top, right, bottom);
        return this;
    }

    public CommonBaseDialog setSize(int width, int height) {
        getWindow().setLayout(width, height);
        return this;
    }

    /**
     * Returns null when the id is not in the layout.
     */
    public View getView(int id) {
        return findViewById(id);
    }
}
