/*
 * Collects the device fields from Build, the default Locale, package info, and the context's
 * display metrics and screen layout. The screen layout bits are copied once in the constructor, so
 * the size and format answers keep the configuration of that moment. Locale values are read on
 * each call.
 */
package com.lantetia.tirisfirebasesdk.module.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * The device fields sent with each event.
 */
public class DeviceInfo {
    private final Context context;
    private final String version;
    private final DisplayMetrics metrics;
    private final int screenLayout;

    public DeviceInfo(Context context, String version) {
        this.context = context;
        this.version = version;
        this.metrics = context.getResources().getDisplayMetrics();
        this.screenLayout = context.getResources().getConfiguration().screenLayout;
    }

    /**
     * Any lookup failure yields null, which the install and update getters turn into 0.
     */
    private PackageInfo packageInfo() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * Both "large" and "xlarge" end with "large", so those sizes count as tablet, while small and
     * normal count as phone.
     */
    public String getDeviceType() {
        return getScreenSize().endsWith("large") ? "tablet" : "phone";
    }

    public String getDeviceName() {
        return Build.MODEL;
    }

    public String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    public String getOsName() {
        return "android";
    }

    public String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public int getApiLevel() {
        return Build.VERSION.SDK_INT;
    }

    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public String getScreenSize() {
        // The mask keeps only the size bits; an undefined size falls to "normal".
        switch (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                return "small";
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                return "large";
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                return "xlarge";
            default:
                return "normal";
        }
    }

    public String getScreenFormat() {
        // "long" only when the long-screen bit reads yes; otherwise "normal".
        return (screenLayout & Configuration.SCREENLAYOUT_LONG_MASK) == Configuration.SCREENLAYOUT_LONG_YES ? "long" : "normal";
    }

    public int getScreenDensity() {
        return metrics.densityDpi;
    }

    public int getDisplayWidth() {
        return metrics.widthPixels;
    }

    public int getDisplayHeight() {
        return metrics.heightPixels;
    }

    public String getClientSdk() {
        // The version is appended directly, e.g. "1.2" gives "android1.2".
        return "android" + version;
    }

    public String getHardwareName() {
        return Build.HARDWARE;
    }

    public String getABI() {
        // The ABIs are joined in preference order, e.g. "arm64-v8a,armeabi-v7a".
        return TextUtils.join(",", Build.SUPPORTED_ABIS);
    }

    public String getBuildName() {
        return Build.ID;
    }

    public long getAppInstallTime() {
        PackageInfo info = packageInfo();
        // Milliseconds since the epoch, or 0 when package info is unavailable.
        return info == null ? 0 : info.firstInstallTime;
    }

    public long getAppUpdateTime() {
        PackageInfo info = packageInfo();
        return info == null ? 0 : info.lastUpdateTime;
    }
}
