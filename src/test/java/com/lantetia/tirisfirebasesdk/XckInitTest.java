/*
 * Checks the SDK's start-up against a stub game server and a stub UDP receiver. Each test edits
 * the settings the stub answers game/init with, starts the game and waits for the Init result. It
 * then checks what the SDK stored or sent. Results arrive in game.results as strings such as "0 0"
 * for success or "0 -1 ..." for failure.
 */
package com.lantetia.tirisfirebasesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.lantetia.tirisfirebasesdk.module.config.Api;
import com.lantetia.tirisfirebasesdk.module.config.CommonParameter;
import com.lantetia.tirisfirebasesdk.module.config.XCKConfigure;
import com.lantetia.tirisfirebasesdk.module.login.bean.BaseBean;
import com.lantetia.tirisfirebasesdk.module.net.HttpUtils;
import com.lantetia.tirisfirebasesdk.module.net.interfaces.ResponseCall;
import com.lantetia.tirisfirebasesdk.module.utils.socket.UDPSocket;
import com.rentano.game.SdkTestBase;
import com.rentano.game.easysdk.EasySDKHelper;
import com.umeng.analytics.game.UMGameAgent;

import org.junit.Test;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import stubserver.SdkServerStub;
import stubserver.UdpLogReceiverStub;

public class XckInitTest extends SdkTestBase {
    /**
     * Returns the stub's settings map for this project and app, so puts made through it shape the
     * next game/init reply.
     */
    private static Map<String, Object> settings() {
        return SdkServerStub.settings("YOUR_PROJECT_ID", "YOUR_APP_ID");
    }

    /** Init 0 once game/init accepts, and CommonParameter then reads the settings the server answered. */
    @Test
    public void acceptedInitStoresServerSettings() {
        settings().put("payview", "http://127.0.0.1:18080/pay/v2");
        settings().put("return_url", "http://127.0.0.1:18080/pay/back");
        settings().put("request_country", "BR");
        settings().put("pay_type", 2);
        settings().put("lv_limit", -1);
        startGame();
        awaitResult("0 0");
        CommonParameter p = CommonParameter.getInstance();
        assertEquals("http://127.0.0.1:18080/pay/v2", p.getPayView());
        assertEquals("http://127.0.0.1:18080/pay/back", p.getReturnUrl());
        assertEquals("BR", p.getCountry());
        assertEquals(2, p.getPayType());
    }

    /** A game/init the SDK server refuses ends Init once, with -1. */
    @Test
    public void refusedInitReportsOneFailure() {
        // With its settings emptied, the stub refuses game/init.
        SdkServerStub.SETTINGS.clear();
        startGame();
        assertEquals("0 -1 sdk init fail", awaitResult("0 -1"));
        // Waiting a second after the first failure gives any second Init result time to arrive
        // before the results starting with "0 " are counted.
        idleFor(1000);
        assertEquals(1, game.results.stream().filter(r -> r.startsWith("0 ")).count());
    }

    /** The init event reaches client_upload_data as clientInit for the app. */
    @Test
    public void initEventIsUploaded() {
        startGame();
        await(() -> SdkServerStub.events.stream().anyMatch(e -> e.get("doc_type").getAsString().equals("clientInit")
                && e.get("index").getAsString().equals("YOUR_APP_ID")));
    }

    /** sendMessage after init reaches the UDP receiver while the server's is_log is 1, and not when it is 0. */
    @Test
    public void flowLogFollowsServerIsLog() throws Exception {
        for (int isLog : new int[]{1, 0}) {
            // Each round starts from a fresh SDK, so the is_log value from the previous round is
            // not kept.
            freshSdk();
            settings().put("is_log", isLog);
            startGame();
            awaitResult("0 0");
            XCKConfigure.getIntance().sendMessage("probe" + isLog, 1, "");
            // The fence goes to UDPSocket directly and queues on the same single-thread executor
            // after the probe, so once the fence is received, a probe that XCKConfigure passed on
            // would already have been sent.
            UDPSocket.getIntance(game).sendMessage("fence" + isLog, 0, "");
            await(() -> UdpLogReceiverStub.messages.stream().anyMatch(m -> m.contains("fence" + isLog)));
            assertEquals(isLog == 1, UdpLogReceiverStub.messages.stream().anyMatch(m -> m.contains("probe" + isLog)));
        }
    }

    /** onResume and onPause send page start and end only once init has succeeded. */
    @Test
    public void pageEventsOnlyAfterInit() {
        startGame();
        awaitResult("0 0");
        // Init alone must not have logged a page event.
        assertFalse(UMGameAgent.events.stream().anyMatch(e -> e.startsWith("onPage")));
        EasySDKHelper.getInstance().onPause(game);
        EasySDKHelper.getInstance().onResume(game);
        // onPause then onResume give page end then page start, in that order, for the game's
        // activity.
        assertEquals(List.of("onPageEnd com.rentano.sdk.MainActivity", "onPageStart com.rentano.sdk.MainActivity"),
                UMGameAgent.events.stream().filter(e -> e.startsWith("onPage")).collect(Collectors.toList()));
    }

    /** HttpUtils hands a reply with a non-success code to error with that code and message. */
    @Test
    public void httpUtilsRoutesRefusalToError() {
        String[] got = new String[1];
        // The stub has no "unknown" path and answers 404 with "no such path", which must reach
        // error, not call.
        HttpUtils.getInstances().sendPost(Api.url + "unknown", "{}", new ResponseCall<BaseBean<Object>>() {
            @Override
            public void call(BaseBean<Object> bean) {
                got[0] = "call";
            }

            @Override
            public void error(int code, String message) {
                got[0] = code + " " + message;
            }
        });
        await(() -> got[0] != null);
        assertEquals("404 no such path", got[0]);
    }
}
