/*
 * Asks for one in-app product and one subscription and checks the reply. Products come back in
 * request order, with id and type taken from the request. The in-app product carries a formatted
 * price and a micros amount; the subscription carries planList, each plan with base plan, offer,
 * tags and pricing phases.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The product list: requestProductList -> onProductListReceived with the in-app prices and the subscription plans. */
@RunWith(RobolectricTestRunner.class)
public class BillingProductListTest {

    @Test
    public void productListAnswersInAppPricesAndSubscriptionPlans() throws Exception {
        Host.launch();

        // productType 1 is a subscription, any other number a one-time product.
        Host.script("requestProductList", "[{\"productId\":\"gems_100\",\"productType\":2},{\"productId\":\"premium_pass\",\"productType\":1}]");

        JSONObject reply = new JSONObject(Host.sentToScript("onProductListReceived").get(0));
        assertEquals(0, reply.getInt("code"));
        JSONArray products = reply.getJSONArray("res");
        // One entry for each requested product, in the order they were asked for.
        assertEquals(2, products.length());
        JSONObject gems = products.getJSONObject(0);
        assertEquals("gems_100", gems.getString("id"));
        assertEquals(2, gems.getInt("type"));
        assertEquals("$0.99", gems.getString("formattedPrice"));
        // Micros are millionths of the currency unit: 990000 is 0.99, matching "$0.99".
        assertEquals(990000, gems.getLong("priceAmountMicros"));
        JSONObject pass = products.getJSONObject(1);
        assertEquals("premium_pass", pass.getString("id"));
        assertEquals(1, pass.getInt("type"));
        JSONArray plans = pass.getJSONArray("planList");
        // Three plans; the second, checked below, is the monthly base plan with its free-trial
        // offer.
        assertEquals(3, plans.length());
        JSONObject trial = plans.getJSONObject(1);
        assertEquals("monthly", trial.getString("basePlanId"));
        assertEquals("free-trial", trial.getString("offerId"));
        assertEquals("trial", trial.getJSONArray("offerTags").getString(0));
        JSONArray phases = trial.getJSONArray("pricingPhaseList");
        // The first phase lasts three days (ISO 8601 P3D); the second costs 7990000 micros, that
        // is 7.99 USD.
        assertEquals("P3D", phases.getJSONObject(0).getString("billingPeriod"));
        assertEquals(7990000, phases.getJSONObject(1).getLong("priceAmountMicros"));
        assertEquals("USD", phases.getJSONObject(1).getString("priceCurrencyCode"));
    }
}
