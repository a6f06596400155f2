/*
 * Runs Google, Facebook and anonymous sign-in through Firebase, then trades the Firebase ID token
 * for an SDK session. A Google or Facebook credential is linked to the current user if that user
 * is anonymous; otherwise it signs in fresh. Fresh sign-ins, silent re-logins and guest sign-ins
 * all end in sdkLogin, which sends the token to the server through LoginPresenter and stores the
 * session it returns. Results reach the listener held by SelectLoginUtil through callLogin,
 * callError and callOut, and callError also clears every provider's session. The singleton keeps
 * the lazily built Google client and Facebook callback manager, which getGoogleSignInClient and
 * getCallbackManager create on first use.
 */
package com.lantetia.tirisfirebasesdk.module.login.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.gson.Gson;
import com.lantetia.tirisfirebasesdk.module.appsflyer.XCKAppsFlyerConfigUtil;
import com.lantetia.tirisfirebasesdk.module.config.Api;
import com.lantetia.tirisfirebasesdk.module.config.CommonParameter;
import com.lantetia.tirisfirebasesdk.module.config.XCKConfigure;
import com.lantetia.tirisfirebasesdk.module.login.bean.BaseBean;
import com.lantetia.tirisfirebasesdk.module.login.bean.UserBean;
import com.lantetia.tirisfirebasesdk.module.login.presenter.LoginPresenter;
import com.lantetia.tirisfirebasesdk.module.login.utils.logs.GCLogger;
import com.lantetia.tirisfirebasesdk.module.net.interfaces.ResponseCall;
import com.lantetia.tirisfirebasesdk.module.pay.utils.PayUtil;
import com.lantetia.tirisfirebasesdk.module.ugame.UGameUtil;

public class FireBaseUtil {
    /**
     * Created by getCallbackManager on first use and kept for the life of the singleton, so every
     * caller shares one Facebook callback manager.
     */
    private CallbackManager mCallbackManager;
    /**
     * Stays null until initGoogle or getGoogleSignInClient runs, so reads should go through
     * getGoogleSignInClient.
     */
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Public and static, so it can be read directly, but it is null until the first getInstance
     * call.
     */
    public static FireBaseUtil fireBaseUtil;

    /**
     * Double-checked lazy creation. The outer null check skips the lock once the instance exists.
     * The inner check stops two threads that both saw null from each building an instance. The
     * lock object is the FirebaseUser class.
     */
    public static FireBaseUtil getInstance(){
        if(fireBaseUtil == null) {
            synchronized (com.google.firebase.auth.FirebaseUser.class) {
                if (fireBaseUtil == null) {
                    fireBaseUtil = new FireBaseUtil();

                }
            }
        }
        return fireBaseUtil ;
    }
    private FireBaseUtil(){

    }
    /**
     * Builds a new client on every call and replaces any earlier one. requestIdToken is what makes
     * account.getIdToken() available later in googleSignInAccount, and firebaseAuthWithGoogle
     * needs that token to build the Firebase credential.
     */
    public void initGoogle(Context context ){
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(XCKConfigure.getIntance().getFireBaseRequestIdToken())
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(context, gso);
    }
    /**
     * The context is only used when no client exists yet. Later calls return the stored client and
     * ignore the context passed in.
     */
    public GoogleSignInClient getGoogleSignInClient(Context context){
        if(mGoogleSignInClient==null){
            getInstance().initGoogle(context);
        }
        return mGoogleSignInClient;
    }

    public FirebaseAuth getFirebaseAuth(){
        return FirebaseAuth.getInstance();
    }
    public FirebaseUser getCurrentUser(){
        return getFirebaseAuth().getCurrentUser();
    }
    /**
     * Takes the result Intent from the Google sign-in screen. On success it passes the account's
     * ID token and email to firebaseAuthWithGoogle. On an ApiException it reports status 3 on
     * LOGINGP, notifies the listener through callError and closes the activity.
     */
    public void googleSignInAccount(Activity activity, Intent intent){
        // The Task returned from this call is always completed, no need to attach
        // a listener.
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
        try {
            GoogleSignInAccount account = task.getResult(ApiException.class);
            GCLogger.debug("account = "+account.getEmail());
            firebaseAuthWithGoogle(activity, account.getIdToken(), account.getEmail());
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            XCKConfigure.getIntance().sendMessage(Api.XckKey.LOGINGP, 3, task.getException().getMessage());
            GCLogger.debug(task.getException());
              callError(activity, e);

              activity.finish();
       }
    }
    /**
     * The second argument of getCredential is the access token; passing null means only the Google
     * ID token is used. An anonymous current user is linked rather than signed in again, so its
     * uid is kept.
     */
    public void firebaseAuthWithGoogle(Activity activity, String token, String email) {
        GCLogger.debug("google token received");
        AuthCredential credential = GoogleAuthProvider.getCredential(token,null);
     if(getCurrentUser()!=null && getCurrentUser().isAnonymous()){
         // An anonymous user is bound to the Google account instead of signing in again
         GCLogger.debug("isBind = " );
   linkWithCredential(activity,SelectLoginUtil.BindType.GOOGLE,credential);
        }else{
            // LOGINFRIBASE codes follow one pattern across this class: 1 when a sign-in starts, 2
            // on success, and 3 with the error message on failure.
            XCKAppsFlyerConfigUtil.getInstance().trackEvent(Api.appsFlyerEvent.sdkFribaseLoginStart);
            XCKConfigure.getIntance().sendMessage(Api.XckKey.LOGINFRIBASE, 1, "");
            getFirebaseAuth().signInWithCredential(credential)
                    .addOnCompleteListener( new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(Task<AuthResult> task) {
                            if (task.isSuccessful()) {
                                XCKConfigure.getIntance().sendMessage(Api.XckKey.LOGINFRIBASE, 2, "");
                                // Sign in success, log in to the SDK server with the signed-in user's information

                                FirebaseUser user = task.getResult().getUser();
                                GCLogger.debug("user == "+new Gson().toJson(user));
                                // getIdToken(false) returns the cached token while it is still
                                // valid and does not force a refresh.
                                String idToken = user.getIdToken(false).getResult().getToken();
                                String image = "";
                                try {
                                    if(user.getPhotoUrl()!=null) {
                                        image = "http://" + user.getPhotoUrl().getHost() + user.getPhotoUrl().getPath();
                                    }
                                }catch (Exception e){

                                }
                                // The returned task is not awaited, so the server login below
                                // starts without waiting for the email update.
                                getCurrentUser().updateEmail(email);
   // The email sent to the server is the one from the Google account, not user.getEmail().
   sdkLogin(activity,idToken,user.getUid(),user.getDisplayName(),email,image, LoginType.GOOGLE.name());
                          UGameUtil.getInstance().onProfileSignIn("google",user.getUid());


                            } else {
                                XCKConfigure.getIntance().sendMessage(Api.XckKey.LOGINFRIBASE, 3, ""+task.getException().getMessage());
                                GCLogger.debug("debug"+task.getException().getMessage());
                               callError(activity, task.getException());

                            // Closes the sign-in screen after callError has notified the listener
                            // and started clearing sessions.
                            activity.finish();
                            }
                        }
                    });
        }
    }
    /**
     * Replaces any existing manager; getCallbackManager calls this only when none exists.
     */
    public void initFaceBook(){
        // Create the callback manager for Facebook login results
        mCallbackManager = CallbackManager.Factory.create();
    }
    public CallbackManager getCallbackManager(){
        if(mCallbackManager==null){
            initFaceBook();
        }
        return mCallbackManager;
    }
    /**
     * Facebook counterpart of firebaseAuthWithGoogle, taking a Facebook access token. It uses the
     * same split: link to an anonymous user, or sign in fresh.
     */
    public void  handleFacebookAccessToken(Activity activity , String token) {
        GCLogger.debug("token received");
        AuthCredential credential = FacebookAuthProvider.getCredential(token);


        if(getCurrentUser()!=null && getCurrentUser().isAnonymous()){
        linkWithCredential(activity,SelectLoginUtil.BindType.FACEBOOK,  credential);
        }else{


        XCKConfigure.getIntance().sendMessage(Api.XckKey.LOGINFRIBASE, 1, "");
        XCKAppsFlyerConfigUtil.getInstance().trackEvent(Api.appsFlyerEvent.sdkFribaseLoginStart);
        getFirebaseAuth().signInWithCredential(credential)
                .addOnCompleteListener( new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {

                            // Sign in success, log in to the SDK server with the signed-in user's information
                            XCKConfigure.getIntance().sendMessage(Api.XckKey.LOGINFRIBASE, 2, "");
                            FirebaseUser user = task.getResult().getUser();
                            String idToken = user.getIdToken(false).getResult().getToken();
                            String image = "";
                            try {
                               if(user.getPhotoUrl()!=null) {
                                   image = "http://" + user.getPhotoUrl().getHost() + user.getPhotoUrl().getPath();
                               }
                            }catch (Exception e){

                            }
                            GCLogger.debug("user getPhotoUrl = "+image);

                            // Unlike the Google path, the email comes from the Firebase user, and
                            // Firebase can return null for it.
                            sdkLogin(activity,idToken,user.getUid(),user.getDisplayName(),user.getEmail(),image,LoginType.FACEBOOK.name());
                            UGameUtil.getInstance().onProfileSignIn("faceBook",user.getUid());
                            // Ends only the Facebook SDK session. The Firebase user stays signed
                            // in, and defaultLogin later reuses that user.
                            LoginManager.getInstance().logOut();
                        } else {
                            XCKConfigure.getIntance().sendMessage(Api.XckKey.LOGINFRIBASE, 3, ""+task.getException().getMessage());
                            GCLogger.debug("debug"+task.getException().getMessage());
                            callError(activity, task.getException());

                            activity.finish();
                        }

                    }
                });

       }
    }


    /**
     * Silent re-login for a Firebase user that is already signed in. With no current user it
     * returns false and starts nothing. Otherwise it shows the progress dialog, forces a token
     * refresh and returns true before the refresh finishes, so the outcome arrives through the
     * listener. loginType is passed to sdkLogin unchanged and stored there.
     */
    public boolean defaultLogin( Context context ,String loginType){
       if(getCurrentUser()==null){
           return false;
       }

        SelectLoginUtil.getInstance().showProgressDialog(context);
        // Captured before the async refresh; the callback reads the profile fields from this same
        // object.
        FirebaseUser user = getCurrentUser();
        user.getIdToken(true)
                .addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                    public void onComplete(Task<GetTokenResult> task) {
                        if (task.isSuccessful()) {
                            String image = "";
                            try {
                                // There is no null check on getPhotoUrl here. A user without a
                                // photo throws inside the try, and image stays empty.
                                image = "http://"+user.getPhotoUrl().getHost() + user.getPhotoUrl().getPath();
                            }catch (Exception e){

                            }
                            GCLogger.debug("user getPhotoUrl = "+image);
                            String idToken = task.getResult().getToken();
                            // A null activity means callLogin shows no toast and sdkLogin has no
                            // activity to finish.
                            sdkLogin(null,idToken,user.getUid(),user.getDisplayName(),user.getEmail(),image,loginType);
                        } else {
                            GCLogger.debug(task.getException());
                          // With a null context, callError shows no toast and clears sessions
                          // using the configured context.
                          callError(null, task.getException());
                        }
                    }
                });
        return true;
    }
    /**
     * Creates a new anonymous Firebase user and logs it in to the SDK as GUEST.
     * firebaseAuthWithGoogle or handleFacebookAccessToken can later upgrade that user through
     * linkWithCredential.
     */
    public void signInAnonymously(Context context){

        getFirebaseAuth().signInAnonymously()
                .addOnCompleteListener( new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            FirebaseUser user = task.getResult().getUser();
                            String idToken = user.getIdToken(false).getResult().getToken();
                            String   image = "";
                            try {
                                image = "http://"+user.getPhotoUrl().getHost() + user.getPhotoUrl().getPath();
                            }catch (Exception e){

                            }
                            GCLogger.debug("user getPhotoUrl = "+image);
                            sdkLogin(null,idToken,user.getUid(),user.getDisplayName(),user.getEmail(),image, LoginType.GUEST.name());
                            // Calls the one-argument onProfileSignIn, with no provider name,
                            // unlike the Google and Facebook paths.
                            UGameUtil.getInstance().onProfileSignIn(user.getUid());
                        } else {
                            GCLogger.debug(task.getException());

                             callError(context, task.getException());
                        }


                    }
                });

    }


    /**
     * Attaches the credential to the current user so its uid is kept. getCurrentUser() is used
     * without a null check, so a signed-in user must exist; both callers check for one first. On
     * success the provider is signed out with isClear false, which also signs Firebase out and
     * shows the exit toast. On failure only the activity is finished.
     */
    public void linkWithCredential(Activity activity,SelectLoginUtil.BindType bindType  ,AuthCredential credential){
        getCurrentUser().linkWithCredential(credential).addOnCompleteListener( new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(Task<AuthResult> task) {

                // Logged for both outcomes; the exception is null when the link succeeds.
                GCLogger.debug("绑定："+task.getException());
                if (task.isSuccessful()) {
                    switch (bindType){
                        case GOOGLE:
                            // The Activity overload runs, so the activity is finished after sign-out.
                            signGoogleOut( activity ,false);
                            break;
                        case FACEBOOK:
                            signFaceBookOut(activity,false);
                            break;
                    }

                }else {
                    GCLogger.debug(task.getException().getMessage());
                    activity.finish();

                }

            }
        });
    }


    /**
     * Signs Firebase out at once, then the Google client. When the Google sign-out completes,
     * successful or not, it reports OUTNGP status 2 with any error message, runs callOut and
     * finishes the activity. This version is picked only when the argument's static type is
     * Activity.
     */
    public void signGoogleOut(Activity  activity ,boolean isClear ){
        getFirebaseAuth().signOut();
        getGoogleSignInClient(activity).signOut().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                XCKConfigure.getIntance().sendMessage(Api.XckKey.OUTNGP, 2,
                        task.getException() != null ? task.getException().getMessage() : "");
                callOut( activity,  isClear );

                activity.finish();
            }
        });
    }
 /**
  * Runs synchronously, so both sessions have ended before callOut notifies the listener.
  */
 public void signFaceBookOut( Context context ,boolean isClear ){
     getFirebaseAuth().signOut();
     LoginManager.getInstance().logOut();
     callOut( context , isClear );

    }

  /**
   * Does the same sign-out as the Activity version, but sends no OUTNGP message and finishes
   * nothing. callOut runs only after the Google client's sign-out task completes.
   */
  public void signGoogleOut(Context  context ,boolean isClear ){
        getFirebaseAuth().signOut();
        getGoogleSignInClient(context).signOut().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {

                callOut( context , isClear );

            }
        });
    }

   /**
    * A guest has no provider session, so signing Firebase out is enough.
    */
   public void signInAnonymouslyOut(Context context ,boolean isClear ) {
        getFirebaseAuth().signOut();
        callOut( context, isClear );
    }


    /**
     * Tells the listener about sign-out as success(null, null) and blanks the stored LoginType,
     * session and userID. With no listener registered, all of this is skipped, including clearing
     * the stored values. clearAllLogin calls this three times, once per provider, each with
     * isClear true so no exit toast appears.
     */
    private void callOut( Context context ,boolean isClear){
        SelectLoginUtil.onLoginCallListener  onLoginCall =  SelectLoginUtil.getInstance().getOnLoginCall();
        if(onLoginCall!=null){
            onLoginCall.success(null,null);
            SharedPreferencesUtil.putString("LoginType", "", context);
            SharedPreferencesUtil.putString("session", "", context);
            SharedPreferencesUtil.putString("userID", "", context);
UGameUtil.getInstance().onProfileSignOff();

            if(!isClear ){
                Toast.makeText(context,"Exit Successfully",Toast.LENGTH_SHORT).show();
            }

            GCLogger.debug("exit successfully");
            SelectLoginUtil.getInstance().hideProgressDialog();

            XCKConfigure.getIntance().sendMessage(Api.XckKey.LogoutLogic, 1, "");

        }

    }
    /**
     * Failure path shared by every sign-in route. It calls listener.error(), shows a toast only
     * when a context is given, signs out of every provider and reports LoginSDKLogic status 3.
     * Adding an empty string turns a null message into the text "null" instead of throwing.
     */
    private void callError(Context context ,Exception e){
        SelectLoginUtil.onLoginCallListener  onLoginCall =  SelectLoginUtil.getInstance().getOnLoginCall();
        if(onLoginCall!=null){
            onLoginCall.error();
            if(context!=null) {
                Toast.makeText(context, "Login Failed", Toast.LENGTH_SHORT).show();
            }
            // A Context argument selects the Context overload of signGoogleOut, so this cleanup
            // never finishes an activity. Silent and guest logins pass no context, so the
            // configured context is used then.
            clearAllLogin(context != null ? context : XCKConfigure.getIntance().getContext());
            XCKConfigure.getIntance().sendMessage(Api.XckKey.LoginSDKLogic, 3, e.getMessage()+"");
            SelectLoginUtil.getInstance().hideProgressDialog();
        }

    }
    /**
     * Clears all three providers whichever one was used. Each call signs Firebase out, so Firebase
     * is signed out three times.
     */
    private void clearAllLogin(Context context){
        signGoogleOut(  context,true );
        signFaceBookOut(  context,true );
        signInAnonymouslyOut( context ,true);
    }

    /**
     * sdkLogin receives name(), for example "GOOGLE", and stores it under the LoginType key.
     */
    public enum LoginType{
        GOOGLE,FACEBOOK,GUEST,
    }

    /**
     * Passes the server uid and session to the listener and closes the progress dialog. Nothing
     * happens when no listener is registered.
     */
    private void callLogin(Context context ,String uid ,String session){
        SelectLoginUtil.onLoginCallListener  onLoginCall =  SelectLoginUtil.getInstance().getOnLoginCall();
        if(onLoginCall!=null){
            onLoginCall.success(uid,session);

            XCKConfigure.getIntance().sendMessage(Api.XckKey.LoginSDKLogic, 2, "");
            if(context!=null) {
                Toast.makeText(context, "Login Successful", Toast.LENGTH_SHORT).show();
            }
            SelectLoginUtil.getInstance().hideProgressDialog();
            GCLogger.debug("signInWithCredential:success");
        }

    }

 /**
  * Trades the Firebase ID token for an SDK session. The request carries the project id, app id,
  * token, uid, advertising id, name, mail, photo URL and version. On a response it fills
  * CommonParameter and the stored session, uid and userID, notifies through callLogin, finishes
  * any activity and queries in-app purchases. On an error it goes through callError. activity is
  * null for silent and guest logins.
  */
 private  void sdkLogin(Activity activity ,String idToken, String uid, String userName, String mail, String head, String loginType) {
   XCKConfigure.getIntance().sdkEvent(Api.XckKey.clientSDKLogin);

     XCKConfigure.getIntance().sendMessage(Api.XckKey.LOGINSDK, 1, "");
     XCKAppsFlyerConfigUtil.getInstance().trackEvent(Api.appsFlyerEvent.sdkLoginStart);

        // Stored before the request is sent, so it is already set if the server call fails.
        SharedPreferencesUtil.putString("LoginType",loginType,  activity);


       LoginPresenter   loginPresenter = new LoginPresenter();
       String appid = XCKConfigure.getIntance().getAppId();
       String productId = XCKConfigure.getIntance().getProjectId();
       String version = XCKConfigure.getIntance().getVersion();
       loginPresenter.setResponseCall(new ResponseCall<BaseBean<UserBean>>() {
           @Override
           public void call(BaseBean<UserBean> userBeanBaseBean) {
               // Session and user id come from the response data; uid is the Firebase uid captured
               // from the enclosing call.
               CommonParameter.getInstance().setSession(userBeanBaseBean.getData().session);
               CommonParameter.getInstance().setUserID(userBeanBaseBean.getData().user_data_id);
               CommonParameter.getInstance().setUid(uid);
               SharedPreferencesUtil.putString("session", userBeanBaseBean.getData().session, activity);
               SharedPreferencesUtil.putString("uid", uid, activity);
               SharedPreferencesUtil.putString("userID", userBeanBaseBean.getData().user_data_id, activity);

               XCKConfigure.getIntance().sendMessage(Api.XckKey.LOGINSDK, 2, "");
               XCKAppsFlyerConfigUtil.getInstance().trackEvent(Api.appsFlyerEvent.sdkLoginEnd);

               // The listener is notified before the activity is finished.
               callLogin(activity,uid,userBeanBaseBean.getData().session);
               if(activity!=null) {
                   activity.finish();
               }

               // Uses the configured context rather than activity, which is null for silent and
               // guest logins and has just been finished otherwise.
               PayUtil.getInstance().queryPurchasesInApp(XCKConfigure.getIntance().getContext());
           }

           @Override
           public void error(int code, String msg) {

               XCKConfigure.getIntance().sendMessage(Api.XckKey.LOGINSDK, 3, msg);
               Exception e = new Exception(msg);
               // callError has already started signing out of every provider by the time the
               // activity is closed.
               callError( activity,e);
               if(activity!=null) {
                   activity.finish();
               }
           }
       });
       // The project id goes first and the app id second, matching the order login expects.
       loginPresenter.login(productId, appid,idToken,uid, XCKConfigure.getIntance().getAdvertId(),userName,mail,head,version);

   }
}
