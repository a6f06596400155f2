/*
 * Shows Facebook photo-share and game-request dialogs for an Activity and passes their outcomes to
 * listeners set by the caller. Callers reach one instance, created lazily through getInstance.
 * shareFaceBookPhoto turns a storage path into a readable Uri, decodes the image into a Bitmap and
 * shows a photo share dialog. xckInvite shows a game-request dialog with a fixed message. Both
 * dialogs register on the same CallbackManager, so their results arrive only when the host
 * Activity forwards its activity results to onActivityResult here.
 */
package com.lantetia.tirisfirebasesdk.module.share;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.google.gson.Gson;
import com.lantetia.tirisfirebasesdk.R;
import com.lantetia.tirisfirebasesdk.module.login.utils.logs.GCLogger;
import com.lantetia.tirisfirebasesdk.module.net.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class XCKShare {
    /**
     * Shared by the share and invite dialogs, so a single onActivityResult forward serves both;
     * each entry point re-creates it if it is null.
     */
    CallbackManager callbackManager;
    /**
     * facebook 分享对话框
     */
    ShareDialog shareDialog;
    /**
     * facebook 邀请对话框
     */
    GameRequestDialog requestDialog;

    /**
     * Private, so getInstance is the only way to create an instance.
     */
    private XCKShare() {
        this.callbackManager = CallbackManager.Factory.create();
    }

    /**
     * The single instance handed out by getInstance; it is null until the first call.
     */
    static XCKShare facebookShare;

    /**
     * The outer null check skips locking once the instance exists. The inner check stops two
     * threads that both saw null from each creating an instance.
     */
    public static XCKShare getInstance() {
        if (facebookShare == null) {
            synchronized (XCKShare.class) {
                if (facebookShare == null) {
                    facebookShare = new XCKShare();
                }
            }
        }


        return facebookShare;
    }


    /**
     * facebook 分享
     *
     * @param context
     * @param path    路径
     */
    public void shareFaceBookPhoto(Activity context, String path) {

        // The permission request is asynchronous, and the method carries on without waiting for
        // the user's answer.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
        if (callbackManager == null) {
            this.callbackManager = CallbackManager.Factory.create();
        }
        // When the dialog cannot be shown, no listener is called and the user only sees a toast.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            shareDialog = new ShareDialog(context);


            Bitmap content = null;
            InputStream is = null;
            try {


                // A path not already under the external storage root R is placed under it, whether
                // or not it has a leading separator. Both "img/a.png" and "/img/a.png" become R +
                // "/img/a.png". A path starting with R is used as given. The path must be
                // non-null, because startsWith is called on it.
                String root = Environment.getExternalStorageDirectory().getAbsolutePath();
                GCLogger.debug("getAbsolutePath 内部=" + root);
                // relative paths are resolved against external storage
                if (!path.startsWith(root)) {
                    if (path.startsWith(File.separator)) {
                        path = root + path;
                    } else {
                        path = root + File.separator + path;
                    }
                }
                File storeFile = new File(path);
                GCLogger.debug("path is  =" + storeFile.getPath());

                // A missing file ends the method silently, with no listener callback and no
                // dialog.
                if (!storeFile.exists()) {
                    GCLogger.debug("path is null =" + storeFile.getPath());
                    return;
                }
                Uri imageUri;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    imageUri = Uri.fromFile(storeFile);
                } else {
                    GCLogger.debug("context.getPackageName() =" + context.getPackageName());
                    imageUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", storeFile);
                }
                is = context.getContentResolver().openInputStream(imageUri);
                content = BitmapFactory.decodeStream(is);
                is.close();

            } catch (IOException e) {
                // Read failures, such as FileNotFoundException from openInputStream, go to the
                // share listener's onError, and no dialog is shown.
                e.printStackTrace();
                if (xckFacebookCallBack != null) {
                    xckFacebookCallBack.onError(e.getMessage());
                }
                return;
            }


            SharePhoto photo = new SharePhoto.Builder()
                    .setBitmap(content)
                    .build();

            SharePhotoContent photoContent = new SharePhotoContent.Builder()
                    .addPhoto(photo)
                    .build();
            // A fresh dialog gets its callback on each call. The callback reads
            // xckFacebookCallBack when it fires, so the listener in place at that moment receives
            // the result.
            shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {

                    GCLogger.debug("onSuccess " + new Gson().toJson(result));
                    if (xckFacebookCallBack == null) {
                        return;
                    }
                    xckFacebookCallBack.onSuccess();
                }

                @Override
                public void onCancel() {
                    GCLogger.debug("onCancel");
                    if (xckFacebookCallBack == null) {
                        return;
                    }
                    xckFacebookCallBack.onCancel();
                }

                @Override
                public void onError(FacebookException error) {
                    GCLogger.debug("FacebookException" + error.getMessage());
                    if (xckFacebookCallBack == null) {
                        return;
                    }
                    xckFacebookCallBack.onError(error.getMessage());
                }
            });
            // The outcome comes back later through onActivityResult, not from this call.
            shareDialog.show(photoContent);
        } else {
            ToastUtil.toast(context.getString(R.string.facebook_share_error));
        }


    }


    /**
     * facebook 邀请
     *
     * @param context
     */
    public void xckInvite(Activity context) {
        // Each invite builds a new dialog and keeps it in requestDialog, replacing any earlier
        // one.
        requestDialog = new GameRequestDialog(context);
        if (callbackManager == null) {
            this.callbackManager = CallbackManager.Factory.create();
        }
        FacebookCallback<GameRequestDialog.Result> callback = new FacebookCallback<GameRequestDialog.Result>() {
            public void onSuccess(GameRequestDialog.Result result) {
//when requests(s) were sent successfully
                List<String> requestRecipients = result.getRequestRecipients();
                // The recipient list goes to the listener before it is logged, and it may be null.
                if (xckFacebookInviteCallBack != null) {
                    xckFacebookInviteCallBack.onSuccess(requestRecipients);

                }
                if (requestRecipients != null) {
                    for (int i = 0; i < requestRecipients.size(); i++) {
                        GCLogger.debug("Invite fb id:" + requestRecipients.get(i));
                    }
                }
            }

            public void onCancel() {
//when the user cancels the request dialog
                if (xckFacebookInviteCallBack != null) {
                    xckFacebookInviteCallBack.onCancel();

                }
            }

            public void onError(FacebookException error) {

                if (xckFacebookInviteCallBack != null) {
                    xckFacebookInviteCallBack.onError(error.getMessage());

                }
            }

        };

        GameRequestContent content = new GameRequestContent.Builder()
                .setMessage("Welcome to download the game")
                .setTitle("Friend")
                .build();

        // When the dialog cannot show this content, only the invite listener's onError is told,
        // and it receives a fixed message.
        if (requestDialog.canShow(content)) {


            requestDialog.registerCallback(callbackManager, callback);

            requestDialog.show(content);
        } else {
            if (xckFacebookInviteCallBack != null) {
                xckFacebookInviteCallBack.onError("facebook game request can not show the content!");

            }
        }

    }


    /**
     * Call this from the host Activity's onActivityResult. Without it, none of the registered
     * share or invite callbacks fire.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callbackManager == null) {
            return;
        }
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * When this is null, share outcomes are only logged.
     */
    onXCKFacebookCallBack xckFacebookCallBack;

    public void setXckFacebookCallBack(onXCKFacebookCallBack xckFacebookCallBack) {
        this.xckFacebookCallBack = xckFacebookCallBack;
    }

    public interface onXCKFacebookCallBack {
        public void onSuccess();

        public void onCancel();

        public void onError(String errorCode);

    }

    /**
     * When this is null, invite outcomes are dropped, although recipient ids are still logged.
     */
    onXCKFacebookInviteCallBack xckFacebookInviteCallBack;

    public void setXckFacebookInviteCallBack(onXCKFacebookInviteCallBack xckFacebookInviteCallBack) {
        this.xckFacebookInviteCallBack = xckFacebookInviteCallBack;
    }

    public interface onXCKFacebookInviteCallBack {
        public void onSuccess(List<String> fbIds);

        public void onCancel();

        public void onError(String errorCode);

    }
}
