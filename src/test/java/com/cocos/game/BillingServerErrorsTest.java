package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.sun.net.httpserver.HttpServer;

import gameserver.GameServerStandIn;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The game server's answers that are not a success: a rejected verification (its code and desc go
 * to analytics, the snapshot stays), a request retried until the server answers, and one that fails
 * through all its retries, unreached or answered with an error status.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingServerErrorsTest {

    private static final String FOREVER_CARD = "{\"productId\":\"forever_card\",\"productType\":2,\"obfuscatedExternalAccountId\":\"\"}";

    @After
    public void tearDown() {
        GameServerStandIn.stop();
    }

    @Test
    public void rejectedVerificationRetryAndFailedRequest() throws Exception {
        GameServerStandIn.start(GameServerStandIn.DEFAULT_PORT);
        Host.launch();
        // A snapshot of a purchase Play no longer knows.
        String snapshot = "{\"orderId\":\"GPA.0001-0002-0003-00004\",\"purchaseTime\":1700000000000,\"isAutoRenewing\":false,"
                + "\"productId\":\"gems_100\",\"quantity\":1,\"purchaseState\":1,\"productType\":2,\"purchaseToken\":\"stale-token\"}";
        GameApplication.sSharedPreferences.edit().putString("unconsumed_purchaseMap", snapshot).commit();

        Host.script("processOneTimePendingOrder", "");

        assertEquals("{\"code\":5, \"msg\":\"VERIFY_FAIL\"}", Host.sentToScript("onPendingOrderReceived").get(0));
        JSONObject failure = new JSONObject(last(ThinkingAnalyticsSDK.getRecords(), "iap_verify_fail").props);
        assertEquals(2, failure.getInt("code"));
        assertEquals("unknown purchase token", failure.getString("desc"));
        assertEquals(snapshot, GameApplication.sSharedPreferences.getString("unconsumed_purchaseMap", ""));

        // The server is down at the first attempt and back for the retry.
        GameServerStandIn.stop();
        Host.script("requestPurchaseForeverCardStatus", FOREVER_CARD);
        assertTrue(Host.sentToScript("onForeverCardStatusReceived").isEmpty());
        GameServerStandIn.start(GameServerStandIn.DEFAULT_PORT);
        Host.advance(Duration.ofSeconds(1));

        List<String> status = Host.sentToScript("onForeverCardStatusReceived");
        assertEquals(1, status.size());
        assertEquals(0, new JSONObject(status.get(0)).getInt("code"));

        // Down through the first attempt and both retries.
        GameServerStandIn.stop();
        Host.script("requestPurchaseForeverCardStatus", FOREVER_CARD);
        Host.advance(Duration.ofSeconds(1));
        assertEquals(1, Host.sentToScript("onForeverCardStatusReceived").size());
        Host.advance(Duration.ofSeconds(1));

        assertEquals("{\"code\":7, \"msg\":\"RESPONSE_ERROR\"}", Host.sentToScript("onForeverCardStatusReceived").get(1));

        // Answered with 500 at the first attempt and both retries: the same failure, and the
        // request's retry thread ends.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), GameServerStandIn.DEFAULT_PORT), 0);
        failing.createContext("/", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        try {
            Host.script("requestPurchaseForeverCardStatus", FOREVER_CARD);
            Host.advance(Duration.ofSeconds(1));
            Host.advance(Duration.ofSeconds(1));
        } finally {
            failing.stop(0);
        }
        assertEquals("{\"code\":7, \"msg\":\"RESPONSE_ERROR\"}", Host.sentToScript("onForeverCardStatusReceived").get(2));
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("RetryHandlerThread") && !before.contains(thread)) {
                thread.join(1000);
                assertFalse(thread.isAlive());
            }
        }
    }

    private static ThinkingAnalyticsSDK.Record last(List<ThinkingAnalyticsSDK.Record> records, String name) {
        ThinkingAnalyticsSDK.Record found = null;
        for (ThinkingAnalyticsSDK.Record record : records) {
            if (record.name.equals(name)) {
                found = record;
            }
        }
        return found;
    }
}
