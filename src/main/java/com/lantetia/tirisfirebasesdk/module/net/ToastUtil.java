/*
 * Shows msg as a short toast through the application context that XCKConfigure holds.
 */
package com.lantetia.tirisfirebasesdk.module.net;

import android.widget.Toast;

import com.lantetia.tirisfirebasesdk.module.config.XCKConfigure;

public class ToastUtil {
    public static void toast(String msg) {
        Toast.makeText(XCKConfigure.getIntance().getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
