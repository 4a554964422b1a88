// Stand-in for Google Play Billing's BillingClient. It connects at once (answering on the main
// thread), lists products from the catalogue file catalogue.json beside this file (read from the
// working directory, the project root), and answers every purchase flow unpaid (USER_CANCELED).
// Only code in this package (a test) can switch it to paid; then a flow makes a purchase, which is
// kept until consumed, like Play keeps the purchases of an account.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.Period;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    static final String CATALOGUE = "stubs/com/android/billingclient/api/catalogue.json";

    /** The test switch: false answers every purchase flow USER_CANCELED; true makes the purchase. */
    static boolean paid = false;

    /** The test switch for a Play Store that cannot sell subscriptions (FEATURE_NOT_SUPPORTED). */
    static boolean subscriptionsSupported = true;

    /**
     * Play's records of the purchases, by token, kept across clients. Fields: orderId, purchaseToken,
     * productId, productType, purchaseTime, purchaseState, quantity, acknowledged, consumed,
     * autoRenewing, purchaseType (0: a test purchase), obfuscatedAccountId (when the flow set one),
     * expiryTimeMillis (subscriptions). PlayDeveloperApi reads them for the game server stand-in.
     */
    static final Map<String, JSONObject> purchases = new LinkedHashMap<>();

    private static final SecureRandom random = new SecureRandom();

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean ready;
    private volatile boolean closed;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /**
     * The context is ignored in this stub, whereas the Play Billing library keeps it to bind the
     * Play service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener listener) {
        // The stub always connects on the next main-thread turn and never drops the connection, so
        // it never calls onBillingServiceDisconnected, unlike Play, whose service can disconnect.
        mainHandler.post(() -> {
            if (closed) {
                listener.onBillingSetupFinished(result(BillingResponseCode.SERVICE_DISCONNECTED, "Client was already closed and can't be reused."));
                return;
            }
            ready = true;
            listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
        });
    }

    public boolean isReady() {
        return ready;
    }

    public BillingResult isFeatureSupported(String feature) {
        if (!ready) {
            return disconnected();
        }
        // Only SUBSCRIPTIONS can answer OK here, and only while the test switch allows it; every
        // other feature gets FEATURE_NOT_SUPPORTED, whereas Play answers by what the installed
        // Play Store supports.
        return FeatureType.SUBSCRIPTIONS.equals(feature) && subscriptionsSupported ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.FEATURE_NOT_SUPPORTED, "Feature not supported: " + feature);
    }

    public void endConnection() {
        closed = true;
        ready = false;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        if (!ready) {
            mainHandler.post(() -> listener.onProductDetailsResponse(disconnected(), new ArrayList<>()));
            return;
        }
        BillingResult billingResult;
        List<ProductDetails> found = new ArrayList<>();
        try {
            JSONArray catalogue = new JSONArray(new String(Files.readAllBytes(Paths.get(CATALOGUE)), StandardCharsets.UTF_8));
            for (QueryProductDetailsParams.Product product : params.productList) {
                for (int i = 0; i < catalogue.length(); i++) {
                    JSONObject entry = catalogue.getJSONObject(i);
                    if (product.productId.equals(entry.getString("productId")) && product.productType.equals(entry.getString("type"))) {
                        found.add(new ProductDetails(entry));
                    }
                }
            }
            billingResult = result(BillingResponseCode.OK, "");
        } catch (IOException | JSONException e) {
            System.err.println("[billing] cannot read the catalogue " + CATALOGUE + ": " + e);
            found.clear();
            billingResult = result(BillingResponseCode.ERROR, "Catalogue unreadable: " + e.getMessage());
        }
        BillingResult answer = billingResult;
        mainHandler.post(() -> listener.onProductDetailsResponse(answer, found));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        if (!ready) {
            mainHandler.post(() -> listener.onQueryPurchasesResponse(disconnected(), new ArrayList<>()));
            return;
        }
        List<Purchase> owned = new ArrayList<>();
        synchronized (purchases) {
            for (JSONObject record : purchases.values()) {
                if (params.productType.equals(record.optString("productType")) && isOwned(record)) {
                    owned.add(new Purchase(record));
                }
            }
        }
        mainHandler.post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), owned));
    }

    /**
     * Buys the first product of the params. The answer comes through the PurchasesUpdatedListener;
     * the returned result says whether the flow could start.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return answerFlow(disconnected(), null);
        }
        BillingFlowParams.ProductDetailsParams item = params.productDetailsParamsList.get(0);
        ProductDetails details = item.productDetails;
        boolean subs = ProductType.SUBS.equals(details.getProductType());
        ProductDetails.SubscriptionOfferDetails offer = null;
        if (subs) {
            List<ProductDetails.SubscriptionOfferDetails> offers = details.getSubscriptionOfferDetails();
            for (ProductDetails.SubscriptionOfferDetails o : offers == null ? Collections.<ProductDetails.SubscriptionOfferDetails>emptyList() : offers) {
                if (o.getOfferToken().equals(item.offerToken)) {
                    offer = o;
                }
            }
            if (offer == null) {
                return answerFlow(result(BillingResponseCode.DEVELOPER_ERROR, "Invalid offer token: " + item.offerToken), null);
            }
        }
        if (!paid) {
            answerFlow(result(BillingResponseCode.USER_CANCELED, "User canceled."), null);
            return result(BillingResponseCode.OK, "");
        }
        long now = System.currentTimeMillis();
        JSONObject record = new JSONObject();
        synchronized (purchases) {
            for (JSONObject r : purchases.values()) {
                if (details.getProductId().equals(r.optString("productId")) && isOwned(r)) {
                    return answerFlow(result(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned."), null);
                }
            }
            try {
                record.put("orderId", String.format("GPA.%04d-%04d-%04d-%05d", random.nextInt(10000), random.nextInt(10000), random.nextInt(10000), random.nextInt(100000)));
                byte[] tokenBytes = new byte[48];
                random.nextBytes(tokenBytes);
                record.put("purchaseToken", Base64.getUrlEncoder().withoutPadding().encodeToString(tokenBytes));
                record.put("productId", details.getProductId());
                record.put("productType", details.getProductType());
                record.put("purchaseTime", now);
                // This stub never makes a pending purchase, whereas Play can report PENDING for a
                // purchase that is paid later.
                record.put("purchaseState", Purchase.PurchaseState.PURCHASED);
                record.put("quantity", 1);
                // Nothing in this stub revokes an unacknowledged purchase, whereas Play refunds a
                // purchase that is not acknowledged within three days.
                record.put("acknowledged", false);
                record.put("consumed", false);
                // A prepaid plan (its last phase NON_RECURRING, 3) does not renew.
                List<ProductDetails.PricingPhase> phases = subs ? offer.getPricingPhases().getPricingPhaseList() : null;
                record.put("autoRenewing", subs && phases.get(phases.size() - 1).getRecurrenceMode() != 3);
                // Made through the test switch, so Play would count it as a test purchase.
                record.put("purchaseType", 0);
                if (params.obfuscatedAccountId != null && !params.obfuscatedAccountId.isEmpty()) {
                    record.put("obfuscatedAccountId", params.obfuscatedAccountId);
                }
                if (subs) {
                    // The subscription runs for the first pricing phase of the chosen offer.
                    String period = offer.getPricingPhases().getPricingPhaseList().get(0).getBillingPeriod();
                    record.put("expiryTimeMillis", Instant.ofEpochMilli(now).atZone(ZoneOffset.UTC).plus(Period.parse(period)).toInstant().toEpochMilli());
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            purchases.put(record.optString("purchaseToken"), record);
        }
        answerFlow(result(BillingResponseCode.OK, ""), Collections.singletonList(new Purchase(record)));
        return result(BillingResponseCode.OK, "");
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        BillingResult billingResult = updateRecord(params.purchaseToken, "consumed");
        mainHandler.post(() -> listener.onConsumeResponse(billingResult, params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        BillingResult billingResult = updateRecord(params.purchaseToken, "acknowledged");
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(billingResult));
    }

    /** Sets the flag on the owned purchase with this token. */
    private BillingResult updateRecord(String purchaseToken, String flag) {
        if (!ready) {
            return disconnected();
        }
        synchronized (purchases) {
            JSONObject record = purchases.get(purchaseToken);
            if (record == null || !isOwned(record)) {
                return result(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned by the user.");
            }
            try {
                record.put(flag, true);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return result(BillingResponseCode.OK, "");
    }

    /** Not consumed, and for a subscription not yet expired. */
    private static boolean isOwned(JSONObject record) {
        return !record.optBoolean("consumed")
                && (!record.has("expiryTimeMillis") || record.optLong("expiryTimeMillis") > System.currentTimeMillis());
    }

    private BillingResult answerFlow(BillingResult billingResult, List<Purchase> purchaseList) {
        mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(billingResult, purchaseList));
        return billingResult;
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Service connection is disconnected.");
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * This does nothing in the stub, and build never asks for it, whereas the Play Billing
         * library's build throws unless pending purchases were enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(listener);
        }
    }

    /**
     * Only some of Play's response codes are defined here; Play can also answer with codes such as
     * BILLING_UNAVAILABLE or ITEM_UNAVAILABLE, which this stub never gives.
     */
    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int FEATURE_NOT_SUPPORTED = -2;
        int OK = 0;
        int USER_CANCELED = 1;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }
}
