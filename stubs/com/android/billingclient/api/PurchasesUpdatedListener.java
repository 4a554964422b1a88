// Stand-in for Google Play Billing's PurchasesUpdatedListener (callbacks arrive on the main thread).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
