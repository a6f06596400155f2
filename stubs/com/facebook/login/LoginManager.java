// Stand-in for the Facebook Login SDK. logInWithReadPermissions starts the Facebook login activity
// (action "com.facebook.LOGIN", String list extra "permissions") for a result under REQUEST_CODE;
// the game forwards the result to the CallbackManager given to registerCallback. The result:
//   an "error" extra (String message)          -> onError
//   RESULT_OK with "access_token" (String)     -> onSuccess with that token
//   anything else (e.g. RESULT_CANCELED)       -> onCancel
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    public static final int REQUEST_CODE = 0xFB01;
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.register(REQUEST_CODE, (resultCode, data) -> {
            String error = data == null ? null : data.getStringExtra("error");
            if (error != null) {
                callback.onError(new FacebookException(error));
            } else if (resultCode == Activity.RESULT_OK && data != null) {
                callback.onSuccess(new LoginResult(new AccessToken(data.getStringExtra("access_token"))));
            } else {
                callback.onCancel();
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent("com.facebook.LOGIN")
                .putStringArrayListExtra("permissions", new ArrayList<>(permissions)), REQUEST_CODE);
    }

    // The stand-in keeps no Facebook session of its own, so there is nothing to end.
    public void logOut() {
    }
}
