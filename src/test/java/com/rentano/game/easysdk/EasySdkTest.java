/*
 * Tests EasySDKHelper's public calls through the example GameActivity against GameServerStub and
 * SdkServerStub on 127.0.0.1. Each test starts the game, which initialises the SDK and logs in on
 * Init 0, then calls the SDK directly. It reads outcomes from game.results lines "type code data",
 * from the servers' recorded orders and uploads, or from the static event lists of AppsFlyerLib
 * and AppEventsLogger. The first number of a line is the request type: 0 Init, 1 Login, 2 Pay, 4
 * Exit, 5 Execute.
 */
package com.rentano.game.easysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.rentano.game.SdkTestBase;
import com.rentano.game.easycommon.ChannelHelper;
import com.rentano.game.easycommon.RePayData;
import com.rentano.game.easycommon.UserInfo;
import com.rentano.game.example.GameActivity;
import com.rentano.game.util.HttpUtil;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import stubserver.GameServerStub;
import stubserver.SdkServerStub;

/** EasySDKHelper as the example game calls it, against the stand-in servers. */
public class EasySdkTest extends SdkTestBase {
    /**
     * PlayerID p1 comes back as gameID and af_customer_user_id in tracked events, and PlayerName
     * Ann as GameUserName in the uploaded login.
     */
    static final String PLAYER = "{\"UID\":\"u1\",\"PlayerID\":\"p1\",\"PlayerName\":\"Ann\",\"PlayerLevel\":\"12\",\"PlayerVIP\":\"1\",\"ServerName\":\"s1\"}";

    private EasySDKHelper sdk() {
        return EasySDKHelper.getInstance();
    }

    /** onCreate reads channelConfig.txt and creates the xck channel. */
    @Test
    public void onCreateLoadsTheConfiguredChannel() {
        startGame();
        // The URL keeps its {appid} and {msgId} placeholders; httpHelperCallsBackOnTheMainThread
        // passes this same template to sendMsg.
        assertEquals("http://127.0.0.1:18081/{appid}/{msgId}", ChannelHelper.getInstance().GetServerUrl());
        assertEquals("xck", ChannelHelper.getInstance().GetChannelName());
        awaitResult("0 0");
    }

    /** A reply refusing the sign is reported once as Init 1, and the channel is not initialised. */
    @Test
    public void badSignIsReportedOnceAsInitFailure() {
        startGame();
        awaitResult("0 0");
        // Clearing the lines and counting uploads first lets the checks below see only what the
        // second Init produces.
        game.results.clear();
        int uploads = SdkServerStub.events.size();
        sdk().Init(GameActivity.APP_ID, "wrong-key");
        assertTrue(awaitResult("0 1").contains("消息解析异常"));
        // Waiting 1.5 seconds gives a repeated report or a late upload time to arrive before the
        // counts are checked.
        idleFor(1500);
        assertEquals(1, game.results.size());
        assertEquals(uploads, SdkServerStub.events.size());
    }

    /** The server names another channel: it is written, a relaunch alarm set and the process ended. */
    @Test
    public void channelSwitchWritesChannelAndRestarts() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName launcher = new ComponentName(app, GameActivity.class);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, main);
        // GameServerStub.apps is static and shared by every test, so the finally block puts the
        // mapping back even when the wait times out.
        GameServerStub.apps.get(GameActivity.APP_ID).channels.put("xck", "other");
        try {
            startGame();
            await(() -> ShadowProcess.wasKilled(Process.myPid()));
        } finally {
            GameServerStub.apps.get(GameActivity.APP_ID).channels.put("xck", "xck");
        }
        assertEquals("other", ChannelHelper.getInstance().GetChannelName());
        // The alarm's PendingIntent keeps the intent it will fire; it carries the REBOOT extra and
        // targets the launcher activity registered above.
        Intent relaunch = shadowOf(shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals("reboot", relaunch.getStringExtra("REBOOT"));
        assertEquals(launcher, relaunch.getComponent());
        // The process is ended before any result is reported, so the game sees nothing.
        assertTrue(game.results.isEmpty());
    }

    /** SetUserData and SetUserProperty fill the UserInfo that ChannelHelper holds. */
    @Test
    public void userDataAndPropertyReachChannelHelper() {
        startGame();
        sdk().SetUserData(PLAYER);
        // Overwrites one field of the data set above: the level goes from 12 to 21 while name and
        // server stay.
        sdk().SetUserProperty("PlayerLevel", "21");
        UserInfo user = ChannelHelper.getInstance().GetUserInfo();
        assertEquals("Ann", user.getPlayerName());
        assertEquals("21", user.getPlayerLevel());
        assertEquals("s1", user.getServerName());
        awaitResult("0 0");
    }

    /** Login answers the game server's uid and token; the account a first login creates is stored. */
    @Test
    public void loginStoresTheCreatedAccount() {
        // substring(4) drops the four characters "1 0 " and leaves the login JSON.
        JSONObject login = JSON.parseObject(loginAsGuest().substring(4));
        assertTrue(login.getString("uid").startsWith("xck_"));
        assertFalse(login.getString("token").isEmpty());
        assertEquals(login.getString("uid"), RuntimeEnvironment.getApplication()
                .getSharedPreferences("easysdk_channel", Context.MODE_PRIVATE).getString("account", null));
    }

    /** Pay before Login sends nothing to the game server and reports nothing. */
    @Test
    public void payIsRefusedBeforeLogin() {
        startGame();
        awaitResult("0 0");
        // Counting orders first shows whether Pay reached the game server at all.
        int orders = GameServerStub.orders.size();
        sdk().Pay("{\"productID\":\"gem_small\",\"serverID\":\"s1\",\"roleID\":\"r1\",\"roleName\":\"Ann\"}");
        idleFor(500);
        assertEquals(orders, GameServerStub.orders.size());
        assertFalse(game.results.stream().anyMatch(r -> r.startsWith("2 ")));
    }

    /** A delayed payment is confirmed once like a pay; an unknown order is refused. */
    @Test
    public void repayIsConfirmedOnceLikeAPay() {
        loginAsGuest();
        sdk().SetUserData(PLAYER);
        // The keys from before let the new order be found below by difference.
        List<String> before = new ArrayList<>(GameServerStub.orders.keySet());
        sdk().Pay("{\"productID\":\"gem_small\",\"serverID\":\"s1\",\"roleID\":\"r1\",\"roleName\":\"Ann\"}");
        await(() -> GameServerStub.orders.size() > before.size());
        String order = GameServerStub.orders.keySet().stream().filter(o -> !before.contains(o)).findFirst().get();
        // The first RePay for a new order answers "2 0 success"; the same order again answers 2 4,
        // and an unknown one 2 3. awaitResult searches the whole list, so the two waits pass in
        // either order.
        sdk().new RePay().onResult(new RePayData(order, new HashMap()));
        assertEquals("2 0 success", awaitResult("2 0"));
        sdk().new RePay().onResult(new RePayData(order, new HashMap()));
        sdk().new RePay().onResult(new RePayData("no-such-order", new HashMap()));
        awaitResult("2 4");
        awaitResult("2 3");
    }

    /** GetFreeDiskSpace answers available blocks times block size; TrackEvent reaches AppsFlyer and Facebook. */
    @Test
    public void executeRunsChannelCommands() {
        // Registers 100 blocks, 20 free and 10 available for the data directory; with
        // ShadowStatFs's 4096-byte block size the answer is 10 * 4096 = 40960.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 20, 10);
        startGame();
        awaitResult("0 0");
        sdk().Execute("GetFreeDiskSpace");
        assertEquals("5 0 " + 10 * 4096L, awaitResult("5 0"));
        sdk().Execute("{\"MethodName\":\"TrackEvent\",\"EventName\":\"level_up\"}");
        assertTrue(AppsFlyerLib.events.stream().anyMatch(e -> "level_up".equals(e.get("eventName"))));
        assertTrue(AppEventsLogger.events.stream().anyMatch(e -> "level_up".equals(e.getString("eventName"))));
    }

    /** TrackingData uploads the player's data as clientGameLogin and sends the AppsFlyer login event;
     * later events carry the player's id as gameID. */
    @Test
    public void trackingDataUploadsThePlayer() {
        startGame();
        awaitResult("0 0");
        sdk().SetUserData(PLAYER);
        sdk().TrackingData("login");
        // Waits on the server's uploads, since the upload happens off the main thread; the
        // AppsFlyer check after it is made without waiting.
        await(() -> SdkServerStub.events.stream().anyMatch(e -> e.get("doc_type").getAsString().equals("clientGameLogin")
                && e.getAsJsonObject("source").get("GameUserName").getAsString().equals("Ann")));
        assertTrue(AppsFlyerLib.events.stream().anyMatch(e -> "gameLogin".equals(e.get("eventName")) && "p1".equals(e.get("af_customer_user_id"))));
        sdk().Execute("{\"MethodName\":\"TrackEvent\",\"EventName\":\"tutorial_done\"}");
        assertTrue(AppsFlyerLib.events.stream().anyMatch(e -> "tutorial_done".equals(e.get("eventName")) && "p1".equals(e.get("gameID"))));
        assertTrue(AppEventsLogger.events.stream().anyMatch(e -> "tutorial_done".equals(e.getString("eventName")) && "p1".equals(e.getString("gameID"))));
    }

    /** Exit is handed to xck, which has no exit screen and answers Exit 0 once per call. */
    @Test
    public void exitIsHandedToTheChannel() {
        startGame();
        awaitResult("0 0");
        game.results.clear();
        sdk().Exit();
        sdk().Exit();
        idleFor(200);
        // Exit has no data, so each line ends in a space after the code.
        assertEquals(Arrays.asList("4 0 ", "4 0 "), game.results);
    }

    /** Storage is asked for while not granted; once granted the check passes. */
    @Test
    public void permissionsAreRequestedUntilGranted() {
        startGame();
        // The failed check is what asks for the permissions; the test expects request code
        // 220190430.
        assertFalse(sdk().checkUerPermissions());
        assertEquals(220190430, shadowOf(game).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        assertTrue(sdk().checkUerPermissions());
        awaitResult("0 0");
    }

    /** HttpUtil.post and a signed sendMsg answer OnCall on the main thread; a form post to a closed port reaches OnError;
     * form values arrive URL-encoded and a long reply keeps its multi-byte characters. */
    @Test
    public void httpHelperCallsBackOnTheMainThread() throws Exception {
        List<String> answers = new ArrayList<>();
        // Each answer records whether it ran on the main looper, as "true" or "false" before the
        // text.
        HttpUtil.WKHttpCallback callback = new HttpUtil.WKHttpCallback() {
            public void OnCall(String result) {
                answers.add((Looper.myLooper() == Looper.getMainLooper()) + " " + result);
            }

            public void OnError(String err) {
                answers.add((Looper.myLooper() == Looper.getMainLooper()) + " error " + err);
            }
        };
        String url = "http://127.0.0.1:18081/{appid}/{msgId}";
        // sendMsg signs the request with the app key and is accepted; the plain post to the same
        // endpoint below has no sign and gets "bad sign".
        HttpUtil.sendMsg(url, GameActivity.APP_ID, GameActivity.APP_KEY, 1001, new HashMap<>(), callback);
        await(() -> answers.size() == 1);
        HttpUtil.post("http://127.0.0.1:18081/" + GameActivity.APP_ID + "/1001", new HashMap<>(), callback);
        await(() -> answers.size() == 2);
        HashMap<String, Object> form = new HashMap<>();
        form.put("a", 1);
        // Nothing listens on port 1, so the connection fails and OnError gets an empty message,
        // giving "true error ".
        HttpUtil.post_form("http://127.0.0.1:1/closed", form, callback);
        await(() -> answers.size() == 3);
        assertTrue(answers.get(0), answers.get(0).startsWith("true {\"msg\":\"ok\",\"code\":0"));
        assertTrue(answers.get(1), answers.get(1).contains("bad sign"));
        assertEquals("true error ", answers.get(2));
        // Port 0 lets the system pick a free port, read back below.
        HttpServer echo = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Sends the request body back unchanged, so each answer shows exactly what HttpUtil sent.
        echo.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        echo.start();
        try {
            String echoUrl = "http://127.0.0.1:" + echo.getAddress().getPort() + "/";
            form.put("a", "x y&b=2+中");
            HttpUtil.post_form(echoUrl, form, callback);
            await(() -> answers.size() == 4);
            // substring(5) drops "true ". The form holds one pair, so exactly one "=" remains only
            // if the "=", "&" and "+" in the value were encoded; raw, "a=x y&b=2+中" would split
            // into three parts.
            String[] pair = answers.get(3).substring(5).split("=");
            assertEquals(2, pair.length);
            assertEquals("x y&b=2+中", URLDecoder.decode(pair[1], "UTF-8"));
            HashMap<String, Object> text = new HashMap<>();
            // 1000 copies of a character that takes 3 bytes in UTF-8 make a 3000-byte reply, so
            // decoding must not break characters at buffer edges.
            text.put("a", String.join("", Collections.nCopies(1000, "中")));
            HttpUtil.post(echoUrl, text, callback);
            await(() -> answers.size() == 5);
            // post sends the map as fastjson's JSON text, which the echo returns unchanged.
            assertEquals("true " + JSON.toJSONString(text), answers.get(4));
        } finally {
            echo.stop(0);
        }
    }
}
