/*
 * An example game screen that forwards each lifecycle callback, activity result and new intent to
 * EasySDKHelper. It records each SDK result as a line in results for tests to read, and logs in
 * after a successful Init.
 */
package com.rentano.game.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lantetia.tirisfirebasesdk.module.config.Api;
import com.rentano.game.easysdk.EasySDKHelper;
import com.rentano.game.easysdk.RequestCode;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's part of the example: it forwards its lifecycle to EasySDKHelper, prints each result
 * as one line "type code data", initialises the SDK and logs in once Init reports 0.
 */
public class GameActivity extends Activity implements EasySDKHelper.IResoultListener {
    public static final String APP_ID = "10001";
    public static final String APP_KEY = "game-key-10001";
    public final List<String> results = new ArrayList<>();
    /**
     * Taken once when the activity is built, so the SDK singleton has to be reset before a game is
     * created.
     */
    private final EasySDKHelper sdk = EasySDKHelper.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is set before Init so the Init result reaches this activity.
        sdk.setHandleResult(this);
        sdk.onCreate(this, savedInstanceState);
        // Set after onCreate and before Init, so the SDK's UDP logs go to the local receiver.
        Api.udp_url = "127.0.0.1";
        sdk.Init(APP_ID, APP_KEY);
    }

    @Override
    public void onEasyResult(int type, int code, String data) {
        // Empty data still leaves the space after the code, as in "4 0 ".
        String line = type + " " + code + " " + data;
        System.out.println(line);
        results.add(line);
        if (type == RequestCode.Init && code == 0) {
            sdk.Login();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        sdk.onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        sdk.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sdk.onResume(this);
    }

    @Override
    protected void onPause() {
        // On the way down the SDK is told before the platform's callback, the reverse of the order
        // in onStart and onResume.
        sdk.onPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        sdk.onStop(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        sdk.onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        sdk.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        sdk.onNewIntent(this, intent);
    }
}
