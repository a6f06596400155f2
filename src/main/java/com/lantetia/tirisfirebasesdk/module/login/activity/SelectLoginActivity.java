/*
 * Lets the user pick a login provider and starts that login. A Google click launches Google's
 * sign-in intent under RC_GOOGLE_SIGN_IN, and onActivityResult hands the returned data to
 * FireBaseUtil. A Facebook click registers a callback on FireBaseUtil's shared CallbackManager and
 * starts the Facebook login; that result comes back through the same onActivityResult and is
 * routed to the manager. On success the Facebook access token goes to FireBaseUtil. Cancel or
 * error reports failure to SelectLoginUtil's listener and closes the screen.
 */
package com.lantetia.tirisfirebasesdk.module.login.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.lantetia.tirisfirebasesdk.R;
import com.lantetia.tirisfirebasesdk.module.login.utils.FireBaseUtil;
import com.lantetia.tirisfirebasesdk.module.login.utils.SelectLoginUtil;
import com.lantetia.tirisfirebasesdk.module.login.utils.logs.GCLogger;

import java.util.Arrays;

/**
 * The SDK's login screen: Google, Facebook or Guest. FireBaseUtil finishes it when a Google or
 * Facebook login ends; a guest login finishes it at once.
 */
public class SelectLoginActivity extends Activity implements View.OnClickListener {

    /**
     * Request code that lets onActivityResult tell the Google result apart from every other
     * result, which goes to the Facebook manager instead.
     */
    private static final int RC_GOOGLE_SIGN_IN = 9001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_login);
        findViewById(R.id.btn_google).setOnClickListener(this);
        findViewById(R.id.btn_facebook).setOnClickListener(this);
        findViewById(R.id.btn_guest).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        FireBaseUtil fireBaseUtil = FireBaseUtil.getInstance();
        if (v.getId() == R.id.btn_google) {
            startActivityForResult(fireBaseUtil.getGoogleSignInClient(this).getSignInIntent(), RC_GOOGLE_SIGN_IN);
        } else if (v.getId() == R.id.btn_facebook) {
            // The callback is attached to FireBaseUtil's CallbackManager, which only fires it
            // after onActivityResult forwards the Facebook result to that manager.
            LoginManager.getInstance().registerCallback(fireBaseUtil.getCallbackManager(), new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    fireBaseUtil.handleFacebookAccessToken(SelectLoginActivity.this, loginResult.getAccessToken().getToken());
                }

                @Override
                public void onCancel() {
                    loginFailed();
                }

                @Override
                public void onError(FacebookException error) {
                    GCLogger.debug(error);
                    loginFailed();
                }
            });
            // Asks only for the public profile and email read permissions.
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
        } else {
            fireBaseUtil.signInAnonymously(this);
            // Closes right after starting the anonymous sign-in; its result is not awaited here.
            finish();
        }
    }

    /**
     * Shared by cancel and error: tells the listener when one is set, and closes the screen either
     * way.
     */
    private void loginFailed() {
        SelectLoginUtil.onLoginCallListener onLoginCall = SelectLoginUtil.getInstance().getOnLoginCall();
        if (onLoginCall != null) {
            onLoginCall.error();
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_GOOGLE_SIGN_IN) {
            FireBaseUtil.getInstance().googleSignInAccount(this, data);
        } else {
            FireBaseUtil.getInstance().getCallbackManager().onActivityResult(requestCode, resultCode, data);
        }
    }
}
