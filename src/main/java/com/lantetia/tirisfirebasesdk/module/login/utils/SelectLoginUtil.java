/*
 * Process-wide holder for the login flow. It keeps the single login listener that
 * SelectLoginActivity reports failures to, plus a progress-dialog helper. It also holds the login
 * entry and logout paths, both of which choose their branch from the LoginType value stored in
 * preferences.
 */
package com.lantetia.tirisfirebasesdk.module.login.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lantetia.tirisfirebasesdk.module.config.CommonParameter;
import com.lantetia.tirisfirebasesdk.module.login.activity.SelectLoginActivity;

/**
 * Starts the login and holds its listener. A cached Firebase user logs in silently; anyone else
 * gets SelectLoginActivity.
 */
public class SelectLoginUtil {

    /**
     * Created lazily under a class lock on the first getInstance call.
     */
    private static SelectLoginUtil selectLoginUtil;
    private onLoginCallListener mOnLoginCall;
    private final LoadDialogUtil mLoadDialogUtil = new LoadDialogUtil();

    public static SelectLoginUtil getInstance() {
        if (selectLoginUtil == null) {
            synchronized (SelectLoginUtil.class) {
                if (selectLoginUtil == null) {
                    selectLoginUtil = new SelectLoginUtil();
                }
            }
        }
        return selectLoginUtil;
    }

    public interface onLoginCallListener {
        void success(String userId, String session);

        void error();
    }

    public enum BindType {
        GOOGLE, FACEBOOK
    }

    /**
     * Only one listener is kept; setting another replaces it.
     */
    public void setOnLoginCall(onLoginCallListener onLoginCall) {
        mOnLoginCall = onLoginCall;
    }

    public onLoginCallListener getOnLoginCall() {
        return mOnLoginCall;
    }

    public void showProgressDialog(Context context) {
        mLoadDialogUtil.showProgressDialog(context);
    }

    public void hideProgressDialog() {
        mLoadDialogUtil.hideProgressDialog();
    }

    public void showSelectLoginTheWay(Activity activity) {
        // Empty when no login type has been stored. The selection screen opens only when
        // FireBaseUtil.defaultLogin returns false, meaning it did not handle the login itself.
        String loginType = SharedPreferencesUtil.getString("LoginType", "", activity);
        if (!FireBaseUtil.getInstance().defaultLogin(activity, loginType)) {
            activity.startActivity(new Intent(activity, SelectLoginActivity.class));
        }
    }

    /**
     * The activity goes in as a Context, so FireBaseUtil does not finish the game's Activity.
     */
    public void logout(Activity activity) {
        Context context = activity;
        String loginType = SharedPreferencesUtil.getString("LoginType", "", context);
        // The stored type chooses which sign-out runs. An empty or unknown type signs out nothing,
        // but the common parameters are still cleared.
        if (FireBaseUtil.LoginType.GOOGLE.name().equals(loginType)) {
            FireBaseUtil.getInstance().signGoogleOut(context, false);
        } else if (FireBaseUtil.LoginType.FACEBOOK.name().equals(loginType)) {
            FireBaseUtil.getInstance().signFaceBookOut(context, false);
        } else if (FireBaseUtil.LoginType.GUEST.name().equals(loginType)) {
            FireBaseUtil.getInstance().signInAnonymouslyOut(context, false);
        }
        CommonParameter.getInstance().clear();
    }
}
