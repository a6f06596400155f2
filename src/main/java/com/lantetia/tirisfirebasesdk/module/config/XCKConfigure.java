/*
 * Holds the SDK's startup settings and runs its initialization sequence. A host app fills the
 * shared singleton through Builder and calls build(). The constructor then starts Umeng, Firebase,
 * the UDP logger and AppsFlyer, and looks up the advertising ID on a background thread. It
 * continues in init(), which reports the init event and starts the UGame, init-request and payment
 * modules. The object that build() returns is a copy: getIntance() keeps returning the
 * builder-filled singleton, which is where init() stores the advertising ID. sendMessage, sdkEvent
 * and gameEvent forward log and analytics events once these settings are in place.
 */
package com.lantetia.tirisfirebasesdk.module.config;

import android.app.Application;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.firebase.FirebaseApp;
import com.umeng.analytics.game.UMGameAgent;
import com.lantetia.tirisfirebasesdk.module.adjust.DataPresenter;
import com.lantetia.tirisfirebasesdk.module.appsflyer.XCKAppsFlyerConfigUtil;
import com.lantetia.tirisfirebasesdk.module.login.presenter.InitPresenter;
import com.lantetia.tirisfirebasesdk.module.login.utils.DeviceUtils;
import com.lantetia.tirisfirebasesdk.module.login.utils.SharedPreferencesUtil;
import com.lantetia.tirisfirebasesdk.module.login.utils.logs.BaseLog;
import com.lantetia.tirisfirebasesdk.module.login.utils.logs.GCLogger;
import com.lantetia.tirisfirebasesdk.module.pay.utils.PayUtil;
import com.lantetia.tirisfirebasesdk.module.ugame.UGameUtil;
import com.lantetia.tirisfirebasesdk.module.utils.socket.UDPSocket;

import java.util.HashMap;
import java.util.Map;

public class XCKConfigure {


    private static XCKConfigure xckConfigure;

    private boolean mIsSignInWith;
    private String mFireBaseRequestIdToken;
    private boolean mIsLog;
    private Application mContext;
    private String mAppId;
    private String mProjectId;
    private String mVersion;
    private String appToken;
    private String advertId;
    private HashMap eventTokenMap;
    private DataPresenter dataPresenter;
    public initCall mInitCall;
    /**
     * The constructor replaces this with the negation of the is_debug preference, so the value set
     * through Builder.isReleaseUrl is overwritten at build().
     */
    private boolean isReleaseUrl = true;
    private String appsFlyerKey= "";

    public String getFireBaseRequestIdToken() {
        return mFireBaseRequestIdToken;
    }

    public Application getContext() {
        return mContext;
    }

    public boolean isSignInWith() {
        return mIsSignInWith;
    }

    public String getAppId() {
        return mAppId;
    }

    public String getProjectId() {
        return mProjectId;
    }

    public String getVersion() {
        return mVersion;
    }

    public boolean isIsLog() {
        return mIsLog;
    }


    public void setmIsLog(boolean mIsLog) {
        this.mIsLog = mIsLog;
    }

    public boolean isReleaseUrl() {
        return isReleaseUrl;
    }

    public void setReleaseUrl(boolean releaseUrl) {
        this.isReleaseUrl = releaseUrl;
    }

    public String getAppToken() {
        return appToken;
    }

    public void setAppToken(String appToken) {
        this.appToken = appToken;
    }

    public HashMap geteventTokenMap() {
        return eventTokenMap;
    }

    public void seteventTokenMap(HashMap eventTokenMap) {
        this.eventTokenMap = eventTokenMap;
    }

    public String getAdvertId() {

        return advertId;
    }

    public void setInitCall(initCall call) {
        this.mInitCall = call;
    }

    public initCall getInitCall() {
        return mInitCall;
    }

    private XCKConfigure() {
    }

    /**
     * Copies the builder-filled singleton into a new object. The argument's Application context
     * must already be set, because Umeng and Firebase are started with it before anything else.
     */
    private XCKConfigure(XCKConfigure xckConfigure) {
        // xckConfigure is static, so this points the shared reference at the argument. Builder
        // took that argument from getIntance(), so the static reference stays on the builder's
        // object and not on this copy.
        this.xckConfigure = xckConfigure;
        UMGameAgent.init(this.xckConfigure.mContext);
        FirebaseApp.initializeApp(this.xckConfigure.mContext);
        this.mIsSignInWith = xckConfigure.mIsSignInWith;
        this.mFireBaseRequestIdToken = xckConfigure.mFireBaseRequestIdToken;
        this.mIsLog = xckConfigure.mIsLog;
        this.mContext = xckConfigure.mContext;
        this.mAppId = xckConfigure.mAppId;
        this.mProjectId = xckConfigure.mProjectId;
        this.mVersion = xckConfigure.mVersion;
        this.appToken = xckConfigure.appToken;
        this.eventTokenMap = xckConfigure.eventTokenMap;
        this.mInitCall = xckConfigure.mInitCall;
        BaseLog.isLog = xckConfigure.mIsLog;

        this.appsFlyerKey = xckConfigure.appsFlyerKey;
        // the shared instance (the builder's) must see the same flag as this one
        xckConfigure.isReleaseUrl = this.isReleaseUrl = !SharedPreferencesUtil.getBoolean("is_debug", false, this.xckConfigure.mContext);
        // The socket is started before the stage-1 InitLogic message below is sent through it.
        UDPSocket.getIntance(XCKConfigure.getIntance().getContext()).startUDPSocket();
        XCKAppsFlyerConfigUtil.getInstance().init(XCKConfigure.getIntance().getContext(), appsFlyerKey);

        // Stage 1 of the init log; stage 2 is sent at the end of init(). Whether either is sent
        // depends on CommonParameter.getIsLog().
        sendMessage(Api.XckKey.InitLogic, 1,"");

        // The advertising ID lookup blocks, so it runs in doInBackground, and onPostExecute then
        // continues on the main thread.
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                AdvertisingIdClient.Info idInfo = null;
                try {
                    idInfo = AdvertisingIdClient.getAdvertisingIdInfo(mContext);
                    GCLogger.debug("idInfo = " + idInfo.getId());
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // If the lookup above failed, idInfo is null and getId throws. The catch turns
                // that into a null result instead of a crash.
                String advertId = null;
                try {
                    advertId = idInfo.getId();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return advertId;
            }

            @Override
            protected void onPostExecute(String advertId) {
                // A null or empty ID falls back to DeviceUtils.getuniqueIdString() before init()
                // runs.
                if (TextUtils.isEmpty(advertId)) {
                    advertId = DeviceUtils.getuniqueIdString();
                }
                init(advertId);
            }
        }.execute();
    }

    private void init(String advertId) {


        GCLogger.init(this.xckConfigure.mIsLog);
        // Written to the singleton so that getAdvertId() and CommonParameter.getMap() see it.
        // Until this point, gameEvent returns early because the ID is empty.
        this.xckConfigure.advertId = advertId;
        
        this.xckConfigure.sdkEvent(Api.XckKey.INIT);
        // The UGame key is the project ID and app ID joined by an underscore. For example, project
        // "10" and app "3" give "10_3".
        UGameUtil.getInstance().init(this.xckConfigure.mContext, this.xckConfigure.mProjectId + "_" + this.xckConfigure.mAppId);
        new InitPresenter().init(this.xckConfigure.mProjectId, this.xckConfigure.mAppId, advertId, XCKConfigure.getIntance().getVersion());
        PayUtil.getInstance().init(mContext);

        sendMessage(Api.XckKey.InitLogic, 2,"");
        XCKAppsFlyerConfigUtil.getInstance().trackEvent(Api.appsFlyerEvent.initStartEvent);
    }

    public static XCKConfigure getIntance() {
        if (xckConfigure == null) {
            synchronized (XCKConfigure.class) {
                if (xckConfigure == null) {
                    xckConfigure = new XCKConfigure();
                }
            }
        }
        return xckConfigure;
    }


    public static class Builder {

        /**
         * Builder writes directly into the shared singleton, so each setter already affects
         * getIntance() before build() is called.
         */
        private XCKConfigure xckConfigure = XCKConfigure.getIntance();

        public Builder isSignInWith(boolean isSignInWith) {
            xckConfigure.mIsSignInWith = isSignInWith;
            return this;
        }

        public Builder setContext(Application mContext) {
            xckConfigure.mContext = mContext;
            return this;
        }

        public Builder setFireBaseRequestIdToken(String mFireBaseRequestIdToken) {
            xckConfigure.mFireBaseRequestIdToken = mFireBaseRequestIdToken;
            return this;
        }

        @Deprecated
        public Builder setProjectIdAndAppIdAndVersion(String mProjectId, String mAppId, String mVersion) {
            xckConfigure.mProjectId = mProjectId;
            xckConfigure.mAppId = mAppId;
            setVersion(mVersion);
            return this;
        }

        public Builder setProjectIdAndAppIdAndVersion(String mProjectId, String mAppId) {
            xckConfigure.mProjectId = mProjectId;
            xckConfigure.mAppId = mAppId;
            return this;
        }

        public Builder setVersion(String version) {
            // Appends the third dot-separated part of "1.5.28", so setVersion("2.3") stores
            // "2.3.28". Only this setter and the deprecated three-argument overload add the
            // suffix. The two-argument overload leaves the version unchanged.
            xckConfigure.mVersion = version+ "." + "1.5.28".split("\\.")[2];
            return this;
        }

        public Builder setAdjust(String token, HashMap tokenMap) {
            xckConfigure.eventTokenMap = tokenMap;
            xckConfigure.appToken = token;
            return this;
        }


        public Builder isLog(boolean mIsLog) {
            xckConfigure.mIsLog = mIsLog;
            return this;
        }

        public Builder setAppsFlyerKey(String appsFlyerKey) {
            xckConfigure.appsFlyerKey = appsFlyerKey;
            return this;
        }

        public Builder initCall(initCall call) {
            xckConfigure.mInitCall = call;
            return this;
        }

        /**
         * 正式环境
         *
         * @param isRelease
         * @return
         */
        @Deprecated
        public Builder isReleaseUrl(boolean isRelease) {
            xckConfigure.isReleaseUrl = isRelease;
            return this;
        }


        /**
         * Each call runs the whole startup sequence in the constructor again, including the
         * socket, AppsFlyer and advertising ID steps.
         */
        public XCKConfigure build() {
            return new XCKConfigure(this.xckConfigure);
        }

    }

    public void sendMessage(String type, int message, String responseId) {

        // Forwards to the UDP socket only when CommonParameter.getIsLog() returns 1, which is its
        // default; otherwise the message is dropped.
        if (CommonParameter.getInstance().getIsLog() == 1)
            UDPSocket.getIntance(XCKConfigure.getIntance().getContext()).sendMessage(type, message, responseId);
    }


    /**
     * sdk的上报事件
     *
     * @param type
     */


    public void sdkEvent(String type) {
        // Skips the event while this object's app ID is unset. The DataPresenter is created on
        // first use and then reused.
        if (TextUtils.isEmpty(mAppId)) return;
        if (dataPresenter == null) dataPresenter = new DataPresenter();
        dataPresenter.getData(type);
    }

    /**
     * sdk的上报事件 带参数
     *
     * @param type
     */
    public void sdkEvent(String type, Map<String, Object> map) {
        if (TextUtils.isEmpty(mAppId)) return;
        if (dataPresenter == null) dataPresenter = new DataPresenter();
        Map<String, Object> source = dataPresenter.getSource(type);
        // The caller's entries are copied over the presenter's base map, so a key in map replaces
        // the default value with the same name.
        source.putAll(map);
        dataPresenter.getData(type, source);
    }

    /**
     * 游戏的上报事件
     *
     * @param UserId
     * @param cUserName
     * @param GameUserArea
     * @param GameUserLevel
     * @param GameUserVipLevel
     */
    public void gameEvent(String UserId, String cUserName, String GameUserArea, int GameUserLevel, int GameUserVipLevel) {
        // Returns early until init() has stored the advertising ID. The game's user fields are
        // added to the SDKGAMELOGIN base map, and the same login is reported to AppsFlyer with the
        // level converted to text.
        if (TextUtils.isEmpty(XCKConfigure.getIntance().getAdvertId())) return;
        if (dataPresenter == null) dataPresenter = new DataPresenter();
        Map<String, Object> source = dataPresenter.getSource(Api.XckKey.SDKGAMELOGIN);
        source.put("GameUserName", cUserName);
        source.put("GameUserArea", GameUserArea);
        source.put("GameUserId", UserId);
        source.put("GameUserLevel", GameUserLevel);
        source.put("GameuVIPLevel", GameUserVipLevel);
        dataPresenter.getData(Api.XckKey.SDKGAMELOGIN, source);
        XCKAppsFlyerConfigUtil.getInstance().loginEvent(UserId, GameUserLevel + "");
    }


    /**
     * The callback the host app passes through Builder.initCall. The constructor copies it onto
     * the built object, so both the singleton and the copy hold it.
     */
    public interface initCall {
        void success(String msg);

        void error(String msg);
    }


}
