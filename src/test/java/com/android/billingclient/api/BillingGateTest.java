package com.android.billingclient.api;

import static org.junit.Assert.assertEquals;

import com.cocos.game.GameApplication;
import com.cocos.game.GoogleBillingManager;
import com.cocos.game.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The checks before the product list, subscription status and purchase (the last that applies
 * wins: NOT_SUPPORT over INIT_FAIL over CONNECT_FAIL), which the forever-card status skips, and the
 * script's harmless mistakes: a product type given as a string, an unknown product, a subscription
 * on the one-time path.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingGateTest {

    @Test
    public void gateAndMistakesAnswerTheirErrors() {
        Host.launch();
        String deviceId = GameApplication.deviceID;

        GameApplication.deviceID = "";
        BillingClient.subscriptionsSupported = false;
        Host.script("requestPurchase", "{\"productId\":\"gems_100\",\"productType\":2}");
        BillingClient.subscriptionsSupported = true;
        Host.script("requestProductList", "[{\"productId\":\"gems_100\",\"productType\":2}]");
        GameApplication.deviceID = deviceId;

        assertEquals("{\"code\":2, \"msg\":\"NOT_SUPPORT\"}", Host.sentToScript("onPurchaseComplete").get(0));
        assertEquals("{\"code\":1, \"msg\":\"INIT_FAIL\"}", Host.sentToScript("onProductListReceived").get(0));

        Host.script("requestProductList", "[{\"productId\":\"gems_100\",\"productType\":\"inapp\"}]");
        Host.script("requestPurchase", "{\"productId\":\"gems_1000\",\"productType\":2}");

        assertEquals("{\"code\":4, \"msg\":\"JSON_PARSE_ERROR\"}", Host.sentToScript("onProductListReceived").get(1));
        assertEquals("{\"code\":7, \"msg\":\"RESPONSE_ERROR\"}", Host.sentToScript("onPurchaseComplete").get(1));

        GoogleBillingManager.getInstance().endConnection();
        Host.script("requestSubscriptionStatus", "");
        Host.script("requestPurchaseForeverCardStatus", "{\"productId\":\"premium_pass\",\"productType\":1,\"obfuscatedExternalAccountId\":\"\"}");

        assertEquals("{\"code\":1, \"msg\":\"CONNECT_FAIL\"}", Host.sentToScript("onSubscriptionStatusReceived").get(0));
        assertEquals("{\"code\":100, \"msg\":\"OTHER_ERROR\"}", Host.sentToScript("onForeverCardStatusReceived").get(0));
    }
}
