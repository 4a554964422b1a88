// Stand-in for Google Play Billing's ProductDetailsResponseListener (callbacks arrive on the main thread).
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
