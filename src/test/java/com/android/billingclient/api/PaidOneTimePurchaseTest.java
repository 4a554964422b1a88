/*
 * Buys forever_card as productType 2 with the game server up and a paying user, then checks the
 * reply against the Play record for its token and asks for the forever-card status.
 */
package com.android.billingclient.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cocos.game.GameApplication;
import com.cocos.game.Host;

import gameserver.GameServerStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A one-time purchase and the forever card with a paying user: the purchase is verified by the game server, reported,
 * consumed, and the forever-card status then reports it bought.
 */
@RunWith(RobolectricTestRunner.class)
public class PaidOneTimePurchaseTest {

    @After
    public void tearDown() {
        // The server binds a fixed port, so it is stopped after each test to let the next one bind
        // it.
        GameServerStandIn.stop();
    }

    @Test
    public void verifiedPurchaseIsReportedConsumedAndOwnedOnTheServer() throws Exception {
        GameServerStandIn.start(GameServerStandIn.DEFAULT_PORT);
        Host.launch();
        // Without this the purchase ends as USER_CANCELED, as BillingPurchaseCancelledTest shows.
        BillingClient.paid = true;

        Host.script("requestPurchase", "{\"productId\":\"forever_card\",\"productType\":2}");

        JSONObject reply = new JSONObject(Host.sentToScript("onPurchaseComplete").get(0));
        assertEquals(0, reply.getInt("code"));
        JSONObject res = reply.getJSONObject("res");
        assertEquals("forever_card", res.getString("productId"));
        assertEquals(2, res.getInt("productType"));
        // The script sends no account ID; the app fills in the device ID.
        assertEquals(GameApplication.deviceID, res.getString("obfuscatedExternalAccountId"));
        assertTrue(res.getBoolean("isTestPurchase"));
        // The token from the reply reads the purchase back from Play, so consumption is checked
        // there, not taken from the reply.
        JSONObject play = PlayDeveloperApi.getPurchase(res.getString("purchaseToken"));
        assertEquals(play.getString("orderId"), res.getString("orderId"));
        assertTrue(play.getBoolean("consumed"));
        // Once consumed, no snapshot of the purchase is left in preferences.
        assertFalse(GameApplication.sSharedPreferences.contains("unconsumed_purchaseMap"));

        Host.script("requestPurchaseForeverCardStatus", "{\"productId\":\"forever_card\",\"productType\":2,\"obfuscatedExternalAccountId\":\"\"}");

        JSONObject status = new JSONObject(Host.sentToScript("onForeverCardStatusReceived").get(0));
        assertEquals(0, status.getInt("code"));
        assertTrue(status.getJSONObject("res").getBoolean("purchased"));
        assertEquals(GameApplication.deviceID, status.getString("obfuscatedExternalAccountId"));
    }
}
