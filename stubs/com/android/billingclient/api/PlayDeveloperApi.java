// Stand-in for the Google Play Developer API's purchase look-up (purchases.products.get,
// purchases.subscriptions.get), which a game server asks to verify a purchase token. It is not
// part of the Play Billing client library: it reads the records the stand-in BillingClient keeps.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public final class PlayDeveloperApi {
    private PlayDeveloperApi() {
    }

    /**
     * A copy of Play's record of the purchase with this token (fields: see BillingClient.purchases;
     * consumed purchases stay known), or null when Play knows no such purchase.
     */
    public static JSONObject getPurchase(String purchaseToken) {
        synchronized (BillingClient.purchases) {
            JSONObject record = BillingClient.purchases.get(purchaseToken);
            try {
                return record == null ? null : new JSONObject(record.toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
