/*
 * Buys gems_100 with no game server running, so verification fails through the first attempt and
 * both retries, which Host.advance triggers by moving the clock. The purchase is left unconsumed
 * and its snapshot is kept in preferences. The server then starts, and processOneTimePendingOrder
 * recovers the purchase: it is verified, reported on onPendingOrderReceived, consumed on Play, and
 * the snapshot is removed.
 */
package com.android.billingclient.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.cocos.game.GameApplication;
import com.cocos.game.Host;

import gameserver.GameServerStandIn;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Pending orders: a paid one-time purchase whose verification failed (the server unreachable through all
 * retries) is kept as a snapshot and stays unconsumed on Play; processOneTimePendingOrder later
 * verifies it, reports it and consumes it.
 */
@RunWith(RobolectricTestRunner.class)
public class PendingOrderTest {

    @After
    public void tearDown() {
        // The server starts only halfway through, so this also stops it when the test fails before
        // that.
        GameServerStandIn.stop();
    }

    @Test
    public void purchaseLeftUnverifiedIsRecoveredAsPendingOrder() throws Exception {
        Host.launch();
        BillingClient.paid = true;

        Host.script("requestPurchase", "{\"productId\":\"gems_100\",\"productType\":2}");
        // While retries are still scheduled, nothing is reported.
        assertTrue(Host.sentToScript("onPurchaseComplete").isEmpty());
        // Two retries, one second apart.
        Host.advance(Duration.ofSeconds(1));
        // This second step runs the last retry; only after it does the failure reach the script.
        Host.advance(Duration.ofSeconds(1));

        assertEquals("{\"code\":5, \"msg\":\"VERIFY_FAIL\"}", Host.sentToScript("onPurchaseComplete").get(0));
        ThinkingAnalyticsSDK.Record failure = last(ThinkingAnalyticsSDK.getRecords(), "iap_verify_fail");
        // A verification that got no server answer is logged with code -1; a rejection carries the
        // server's own code, as in BillingServerErrorsTest.
        assertEquals(-1, new JSONObject(failure.props).getInt("code"));
        // The snapshot is a JSON object under unconsumed_purchaseMap, and its purchaseToken
        // identifies the Play purchase.
        String token = new JSONObject(GameApplication.sSharedPreferences.getString("unconsumed_purchaseMap", "")).getString("purchaseToken");
        assertFalse(PlayDeveloperApi.getPurchase(token).getBoolean("consumed"));

        GameServerStandIn.start(GameServerStandIn.DEFAULT_PORT);
        Host.script("processOneTimePendingOrder", "");

        JSONObject reply = new JSONObject(Host.sentToScript("onPendingOrderReceived").get(0));
        assertEquals(0, reply.getInt("code"));
        JSONObject res = reply.getJSONObject("res");
        // The same token as the snapshot, so the recovered order is the purchase that failed
        // earlier.
        assertEquals(token, res.getString("purchaseToken"));
        assertEquals("gems_100", res.getString("productId"));
        assertEquals(2, res.getInt("productType"));
        assertTrue(res.getBoolean("isTestPurchase"));
        assertFalse(GameApplication.sSharedPreferences.contains("unconsumed_purchaseMap"));
        assertTrue(PlayDeveloperApi.getPurchase(token).getBoolean("consumed"));
    }

    /**
     * Returns the last record with that name, or null if none; a null makes the caller's read of
     * props throw.
     */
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
