// Stand-in for Google Play Billing's Purchase: a snapshot of one purchase record kept by the
// stand-in BillingClient (see BillingClient.purchases for the record's fields).
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

public final class Purchase {
    /** A copy of the record at the time this Purchase was handed out. */
    final JSONObject json;

    Purchase(JSONObject record) {
        try {
            json = new JSONObject(record.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getOrderId() {
        return json.optString("orderId");
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    public List<String> getProducts() {
        return Collections.singletonList(json.optString("productId"));
    }

    public long getPurchaseTime() {
        return json.optLong("purchaseTime");
    }

    public int getPurchaseState() {
        return json.optInt("purchaseState");
    }

    public int getQuantity() {
        return json.optInt("quantity", 1);
    }

    public boolean isAcknowledged() {
        return json.optBoolean("acknowledged");
    }

    public boolean isAutoRenewing() {
        return json.optBoolean("autoRenewing");
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + json;
    }

    public @interface PurchaseState {
        int PURCHASED = 1;
    }
}
