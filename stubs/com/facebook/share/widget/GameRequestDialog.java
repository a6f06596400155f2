// Stand-in for the Facebook Share SDK's GameRequestDialog. show() starts the Facebook game request
// activity (intent action ACTION, extras "message" and "title") for a result under REQUEST_CODE.
// When the game forwards that result to the CallbackManager, the extras read are "error" (a
// message: onError), else on RESULT_OK "to" (a String[] of recipient ids: onSuccess with
// Result.getRequestRecipients(), null without it), else onCancel.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;

import java.util.Arrays;
import java.util.List;

public class GameRequestDialog {
    public static final String ACTION = "com.facebook.share.GAME_REQUEST";
    public static final int REQUEST_CODE = 0xFB02;

    private final Activity activity;
    private CallbackManager callbackManager;
    private FacebookCallback<Result> callback;

    public GameRequestDialog(Activity activity) {
        this.activity = activity;
    }

    /** A game request needs a message. */
    public boolean canShow(GameRequestContent content) {
        return content.getMessage() != null;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        this.callbackManager = callbackManager;
        this.callback = callback;
    }

    public void show(GameRequestContent content) {
        callbackManager.register(REQUEST_CODE, (resultCode, data) -> {
            String error = data == null ? null : data.getStringExtra("error");
            if (error != null) {
                callback.onError(new FacebookException(error));
            } else if (resultCode == Activity.RESULT_OK) {
                String[] to = data == null ? null : data.getStringArrayExtra("to");
                callback.onSuccess(new Result(to == null ? null : Arrays.asList(to)));
            } else {
                callback.onCancel();
            }
        });
        activity.startActivityForResult(new Intent(ACTION).putExtra("message", content.getMessage())
                .putExtra("title", content.getTitle()), REQUEST_CODE);
    }

    public static class Result {
        private final List<String> requestRecipients;

        Result(List<String> requestRecipients) {
            this.requestRecipients = requestRecipients;
        }

        public List<String> getRequestRecipients() {
            return requestRecipients;
        }
    }
}
