package com.rentano.game;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.auth.FirebaseAuth;
import com.lantetia.tirisfirebasesdk.module.config.Api;
import com.lantetia.tirisfirebasesdk.R;
import com.lantetia.tirisfirebasesdk.module.login.activity.SelectLoginActivity;
import com.rentano.game.example.GameActivity;
import com.umeng.analytics.game.UMGameAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import stubserver.GameServerStub;
import stubserver.SdkServerStub;
import stubserver.UdpLogReceiverStub;

/**
 * Starts the stand-in servers, gives each test fresh SDK singletons and drives the example game
 * as a player would. Robolectric's Conscrypt stays off: the SDK-server stand-in's TLS is the JVM's
 * own, which does not start while Conscrypt is the first security provider.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class SdkTestBase {
    private static final String[] SINGLETONS = {
            "com.rentano.game.easysdk.EasySDKHelper._instance",
            "com.rentano.game.easycommon.ChannelHelper._instance",
            "com.lantetia.tirisfirebasesdk.module.net.HttpUtils.httpUtils",
            "com.lantetia.tirisfirebasesdk.module.config.XCKConfigure.xckConfigure",
            "com.lantetia.tirisfirebasesdk.module.config.CommonParameter.mCommonParameter",
            "com.lantetia.tirisfirebasesdk.module.share.XCKShare.facebookShare",
            "com.lantetia.tirisfirebasesdk.module.pay.utils.PayUtil.mPayUtil",
            "com.lantetia.tirisfirebasesdk.module.pay.utils.GoogleBillingUtil.mGoogleBillingUtil",
            "com.lantetia.tirisfirebasesdk.module.appsflyer.XCKAppsFlyerConfigUtil.appsFlyerConfigUtil",
            "com.lantetia.tirisfirebasesdk.module.ugame.UGameUtil.uGameUtil",
            "com.lantetia.tirisfirebasesdk.module.login.utils.SelectLoginUtil.selectLoginUtil",
            "com.lantetia.tirisfirebasesdk.module.login.utils.FireBaseUtil.fireBaseUtil",
            "com.lantetia.tirisfirebasesdk.module.view.PopupWindowUtils.mPopupWindowUtils",
            "com.lantetia.tirisfirebasesdk.module.utils.socket.UDPSocket.udpSocket",
    };
    protected GameActivity game;

    @BeforeClass
    public static void startServers() throws Exception {
        GameServerStub.start();
        SdkServerStub.start();
        UdpLogReceiverStub.start();
        Api.udp_url = "127.0.0.1";
    }

    @Before
    public void freshSdk() throws Exception {
        for (String name : SINGLETONS) {
            int dot = name.lastIndexOf('.');
            Field field = Class.forName(name.substring(0, dot)).getDeclaredField(name.substring(dot + 1));
            field.setAccessible(true);
            field.set(null, null);
        }
        SdkServerStub.reset();
        Field owned = Class.forName("com.android.billingclient.api.BillingClient").getDeclaredField("owned");
        owned.setAccessible(true);
        ((java.util.Map<?, ?>) owned.get(null)).clear();
        FirebaseAuth.getInstance().signOut();
        UMGameAgent.events.clear();
        AppsFlyerLib.events.clear();
        AppEventsLogger.events.clear();
        UdpLogReceiverStub.messages.clear();
    }

    /** Lets replies still under way reach this test's SDK rather than the next test's. */
    @After
    public void drain() {
        idleFor(300);
    }

    /** Waits, running the main thread's posted work, until the condition holds. */
    protected static void await(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    /** Runs the main thread's posted work for a while, for checks that nothing more arrives. */
    protected static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits for the game's result line that starts with "type code". */
    protected String awaitResult(String typeAndCode) {
        await(() -> game.results.stream().anyMatch(r -> r.startsWith(typeAndCode + " ")));
        return game.results.stream().filter(r -> r.startsWith(typeAndCode + " ")).findFirst().get();
    }

    /** Starts the example game: it initialises the SDK and, on Init 0, opens the login screen. */
    protected GameActivity startGame() {
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        return game;
    }

    /** The SDK's login screen the game has just started. */
    protected SelectLoginActivity loginScreen() {
        awaitResult("0 0");
        Intent intent = shadowOf(game).getNextStartedActivity();
        return Robolectric.buildActivity(SelectLoginActivity.class, intent).setup().get();
    }

    /** Starts the game and logs in as a guest. */
    protected String loginAsGuest() {
        startGame();
        loginScreen().findViewById(R.id.btn_guest).performClick();
        return awaitResult("1 0");
    }
}
