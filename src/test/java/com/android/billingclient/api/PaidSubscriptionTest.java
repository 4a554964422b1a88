package com.android.billingclient.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cocos.game.Host;

import gameserver.GameServerStandIn;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A subscription's purchase and status with a paying user: it is verified, reported with its expiry and
 * acknowledged; its status then comes from the server, and, once the server has no record, from
 * the Play purchase verified again.
 */
@RunWith(RobolectricTestRunner.class)
public class PaidSubscriptionTest {

    @After
    public void tearDown() {
        GameServerStandIn.stop();
    }

    @Test
    public void subscriptionIsVerifiedAcknowledgedAndItsStatusFollows() throws Exception {
        GameServerStandIn.start(GameServerStandIn.DEFAULT_PORT);
        Host.launch();
        BillingClient.paid = true;

        // A prepaid plan: the app acknowledges only subscriptions that do not renew.
        Host.script("requestPurchase", "{\"productId\":\"season_pass\",\"productType\":1}");

        JSONObject res = new JSONObject(Host.sentToScript("onPurchaseComplete").get(0)).getJSONObject("res");
        assertEquals("season_pass", res.getString("productId"));
        assertEquals(1, res.getInt("productType"));
        assertFalse(res.has("purchaseToken"));
        long expireTime = res.getLong("expireTime");
        assertTrue(expireTime - res.getLong("currentServerTime") > 27L * 24 * 3600 * 1000);
        JSONObject play = BillingClient.purchases.values().iterator().next();
        assertTrue(play.getBoolean("acknowledged"));
        assertFalse(play.getBoolean("consumed"));

        Host.script("requestSubscriptionStatus", "");

        List<String> status = Host.sentToScript("onSubscriptionStatusReceived");
        JSONObject fromServer = new JSONObject(status.get(0)).getJSONObject("res");
        assertEquals("season_pass", fromServer.getString("productId"));
        assertEquals(expireTime, fromServer.getLong("expireTime"));
        assertFalse(fromServer.has("isTestPurchase"));

        // The server forgets it: the app verifies the Play purchase again.
        GameServerStandIn.stop();
        GameServerStandIn.start(GameServerStandIn.DEFAULT_PORT);
        Host.script("requestSubscriptionStatus", "");

        status = Host.sentToScript("onSubscriptionStatusReceived");
        assertEquals(2, status.size());
        JSONObject reply = new JSONObject(status.get(1));
        assertEquals(0, reply.getInt("code"));
        JSONObject fromPlay = reply.getJSONObject("res");
        assertEquals("season_pass", fromPlay.getString("productId"));
        assertEquals(expireTime, fromPlay.getLong("expireTime"));
        assertTrue(fromPlay.getBoolean("isTestPurchase"));
    }
}
