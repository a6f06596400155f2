// Stand-in for the Facebook Share SDK's ShareDialog. show() starts the Facebook share activity
// (intent action ACTION, extra "photos": an ArrayList of the photos' bitmaps) for a result under
// REQUEST_CODE. When the game forwards that result to the CallbackManager, the extras read are
// "error" (a message: onError), else on RESULT_OK "postId" (onSuccess with Sharer.Result(postId)),
// else onCancel.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.util.ArrayList;

public class ShareDialog {
    public static final String ACTION = "com.facebook.share.SHARE";
    public static final int REQUEST_CODE = 0xFB01;

    private final Activity activity;
    private CallbackManager callbackManager;
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /** The content types this dialog shares: links and photos. */
    public static boolean canShow(Class<?> contentType) {
        return contentType == ShareLinkContent.class || contentType == SharePhotoContent.class;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callbackManager = callbackManager;
        this.callback = callback;
    }

    public void show(SharePhotoContent content) {
        ArrayList<Bitmap> photos = new ArrayList<>();
        for (SharePhoto photo : content.getPhotos()) {
            photos.add(photo.getBitmap());
        }
        callbackManager.register(REQUEST_CODE, (resultCode, data) -> {
            String error = data == null ? null : data.getStringExtra("error");
            if (error != null) {
                callback.onError(new FacebookException(error));
            } else if (resultCode == Activity.RESULT_OK) {
                callback.onSuccess(new Sharer.Result(data == null ? null : data.getStringExtra("postId")));
            } else {
                callback.onCancel();
            }
        });
        activity.startActivityForResult(new Intent(ACTION).putParcelableArrayListExtra("photos", photos), REQUEST_CODE);
    }
}
