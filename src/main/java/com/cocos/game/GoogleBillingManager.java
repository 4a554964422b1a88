/*
 * Connects the game's script layer to Google Play Billing and the game server. Script events
 * arrive through JsbBridgeWrapper, are moved onto the UI thread and dispatched by name to the
 * BillingClient, or to HTTP GET requests against the game server sent through RetryHandler. Every
 * outcome goes back to the script as a JSON string through sendEventToCocosAtForeground. A success
 * reply has the form {"code":0,"res":...} and an error reply is an ErrorCode's JSON. Calls share
 * three pieces of state: the product and type set by initiatePurchase, one unconsumed in-app
 * purchase saved in SharedPreferences until the server accepts it, and the product list cached
 * from the last details query.
 */
package com.cocos.game;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.adjust.sdk.AdjustEvent;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.cocos.game.util.AppUtils;
import com.cocos.game.util.RetryHandler;
import com.cocos.lib.JsbBridgeWrapper;
import com.cocos.service.SDKWrapper;
import com.brarinex.base.MagCoreConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.okhttp3.HttpUrl;
import org.cocos2dx.okhttp3.OkHttpClient;
import org.cocos2dx.okhttp3.Request;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleBillingManager {

    private static final String TAG = "GoogleBillingManager";
    /**
     * Created lazily by getInstance. Building it connects the billing client and registers the
     * script listeners, so construction is done only once.
     */
    private static GoogleBillingManager instance = null;
    private final BillingClient billingClient;
    /**
     * Product of the purchase most recently started by initiatePurchase. handlePurchase validates
     * a purchase only when the purchase's first product equals this value.
     */
    private String purchasingProductId;
    /**
     * Holds "inapp" or "subs", as mapped in handleRequestPurchase. It chooses the validate
     * endpoint and whether a validated purchase is consumed or acknowledged. The
     * ITEM_ALREADY_OWNED branch of the purchase listener also reads it.
     */
    private String purchasingProductType;
    private final List<Map<String, Object>> productList = new ArrayList<>();
    /**
     * Replaced as a whole by each successful queryProductDetails. handlePurchase reads the "id"
     * key of each entry.
     */
    private List<Map<String, Object>> AllProductList = new ArrayList<>();


    /**
     * Failure codes sent to the script. Success replies use code 0, which no constant uses, so the
     * script can tell the two apart by the code alone.
     */
    public enum ErrorCode {
        CONNECT_FAIL(1),
        INIT_FAIL(1),
        NOT_SUPPORT(2),
        NOT_LOGIN(3),
        JSON_PARSE_ERROR(4),
        VERIFY_FAIL(5),
        NOT_PURCHASE(6),
        RESPONSE_ERROR(7),
        USER_CANCELED(8),
        /**
         * Catch-all for billing response codes that have no branch of their own in the purchase
         * listener.
         */
        OTHER_ERROR(100);

        private final int code;

        ErrorCode(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * Returns the constant's own name, the same text that toString puts under "msg".
         */
        public String getMsg() {
            return this.name();
        }

        @Override
        public String toString() {
            // Builds the JSON by hand, with no escaping. This is sound because every constant name
            // has only letters and underscores. For example, USER_CANCELED becomes {"code":8,
            // "msg":"USER_CANCELED"}.
            return "{" +
                    "\"code\":" + this.code +
                    ", \"msg\":\"" + this.name() + "\"" +
                    '}';
        }
    }

    /**
     * Play Billing calls this when a flow started by launchBillingFlow ends. With OK, each
     * purchase in state PURCHASED goes to handlePurchase. If the list has none in that state, for
     * example only PENDING ones, the script gets NOT_PURCHASE.
     */
    private PurchasesUpdatedListener purchaseUpdateListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                // Counts only the purchases passed to handlePurchase, so a batch of pending
                // purchases leaves the count at 0.
                int purchase_count = 0;
                for (Purchase purchase : purchases) {
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        handlePurchase(purchase);
                        purchase_count++;
                    }
                }
                if (purchase_count == 0) {
                    purchaseCompleteError(ErrorCode.NOT_PURCHASE);
                }
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                // An in-app product that was paid for earlier but never consumed blocks a new
                // purchase. queryExistingPurchases(false) finds that purchase and passes it to
                // handlePurchase, which validates it and consumes it. For subscriptions this
                // branch sends no event.
                if (purchasingProductType.equals(BillingClient.ProductType.INAPP)) {
                    queryExistingPurchases(false);
                }
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                purchaseCompleteError(ErrorCode.USER_CANCELED);
            } else {
                purchaseCompleteError(ErrorCode.OTHER_ERROR);
            }
        }
    };

    private final BillingClientStateListener billingClientStateListener = new BillingClientStateListener() {
        // The constructor's first attempt counts as 1. Attempt 1 fails and the count becomes 2,
        // then attempt 2 fails and it becomes 3. After attempt 3 fails, 3 < 3 is false and
        // retrying stops.
        private int retryCount = 1;

        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            // Reconnect on failure, at most three attempts in total
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                if (retryCount < 3) {
                    retryCount++;
                    // Passes the same listener object, so retryCount carries over from one attempt
                    // to the next.
                    billingClient.startConnection(billingClientStateListener);
                }
            }
        }

        // While the service is disconnected, isReady is false and processScriptEvent flags the
        // checked events with CONNECT_FAIL, unless a later check overwrites that code.
        @Override
        public void onBillingServiceDisconnected() {

        }
    };

    /**
     * A single HTTP client is shared by every server call, and the same client is passed into each
     * RetryHandler.
     */
    private OkHttpClient okHttpClient = new OkHttpClient();

    /**
     * Builds the billing client with the purchase listener and pending purchases enabled. Pending
     * purchases arrive in state PENDING and are therefore not counted as bought. The script
     * listeners are registered right away, so an event that arrives before setup finishes sees
     * isReady as false.
     */
    private GoogleBillingManager() {
        billingClient = BillingClient.newBuilder(SDKWrapper.shared().getActivity())
                .setListener(purchaseUpdateListener)
                .enablePendingPurchases()
                .build();
        // Returns at once. The result arrives later in
        // billingClientStateListener.onBillingSetupFinished.
        billingClient.startConnection(billingClientStateListener);
        // Script event names. Each must have a matching case in processScriptEvent, or the
        // event is dropped silently.
        String[] eventNames = new String[]{"requestProductList", "requestSubscriptionStatus", "requestPurchase", "requestPurchaseForeverCardStatus", "processOneTimePendingOrder"};
        for (String s : eventNames) {
            setupListener(s);
        }
    }

    /**
     * The bridge callback hands the event to the UI thread. Because of this, dispatch and every
     * billing call begin on the main thread. Each lambda captures its own eventName.
     */
    private void setupListener(String eventName) {
        JsbBridgeWrapper.getInstance().addScriptEventListener(eventName, (paramString) -> {
            SDKWrapper.shared().getActivity().runOnUiThread(() -> {
                processScriptEvent(eventName, paramString);
            });
        });
    }

    /**
     * Synchronized so that two first calls on different threads still create a single instance and
     * a single billing connection.
     */
    public static synchronized GoogleBillingManager getInstance() {
        if (instance == null) {
            instance = new GoogleBillingManager();
        }
        return instance;
    }

    /**
     * The three checks run in order and each later match overwrites the code. A missing
     * SUBSCRIPTIONS feature wins over a missing device ID, which wins over a client that is not
     * ready. For example, a client that is not ready plus an empty deviceID gives INIT_FAIL.
     */
    private void processScriptEvent(String event, String paramString) {
        ErrorCode error = null;
        if (billingClient == null || !billingClient.isReady()) {
            error = ErrorCode.CONNECT_FAIL;
        }
        if (GameApplication.deviceID == null || GameApplication.deviceID.isEmpty()) {
            error = ErrorCode.INIT_FAIL;
        }

        if (billingClient != null && billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).getResponseCode() == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED) {
            error = ErrorCode.NOT_SUPPORT;
        }

        // Only the first three events honour the error. The forever-card and pending-order events
        // always run, and any other event name matches no case and is ignored.
        switch (event) {
            case "requestProductList":
                if (error != null) {
                    productListReceivedError(error);
                } else {
                    handleRequestProductList(paramString);
                }
                break;
            case "requestSubscriptionStatus":
                if (error != null) {
                    subscriptionStatusReceivedError(error);
                } else {
                    querySubStatusFromServer();
                }
                break;
            case "requestPurchase":
                if (error != null) {
                    purchaseCompleteError(error);
                } else {
                    handleRequestPurchase(paramString);
                }
                break;
            // Needs only the game server, not the billing client, so it skips the error check.
            case "requestPurchaseForeverCardStatus":
                handlePurchaseForeverCardStatus(paramString);
                break;
            case "processOneTimePendingOrder":
                handleProcessOneTimePendingOrder();
                break;
        }
    }

    private void handlePurchaseForeverCardStatus(String paramString) {
        try {
            JSONObject json = new JSONObject(paramString);
            String productId = json.getString("productId");
            Integer productType = json.getInt("productType");
            String obfuscatedExternalAccountId = json.getString("obfuscatedExternalAccountId");
            queryPurchaseForeverCardStatus(productId, productType, obfuscatedExternalAccountId);
        } catch (Exception e) {
            foreverCardStatusReceivedError(ErrorCode.JSON_PARSE_ERROR);
        }
    }

    /**
     * Each error helper sends an ErrorCode's JSON under the same script event name that the
     * matching success path uses with code 0.
     */
    private void purchaseCompleteError(ErrorCode error) {
        sendEventToCocosAtForeground("onPurchaseComplete", error.toString());
    }

    private void foreverCardStatusReceivedError(ErrorCode error) {
        sendEventToCocosAtForeground("onForeverCardStatusReceived", error.toString());
    }

    private void subscriptionStatusReceivedError(ErrorCode error) {
        sendEventToCocosAtForeground("onSubscriptionStatusReceived", error.toString());
    }

    /**
     * Shared by both failure paths of checkOneTimePendingOrder, bad saved JSON and failed
     * validation.
     */
    private void processPendingOrderCompleteError(ErrorCode error) {
        sendEventToCocosAtForeground("onPendingOrderReceived", error.toString());
    }

    private void productListReceivedError(ErrorCode error) {
        sendEventToCocosAtForeground("onProductListReceived", error.toString());
    }

    /**
     * Records an "iap_verify_fail" analytics event with the server's desc and code. When the HTTP
     * request failed outright, it records -1 with a fixed description.
     */
    private void sendVerifyFailToShushu(String desc, int code) {
        JSONObject json = null;
        try {
            json = new JSONObject().put("desc", desc).put("code", code);
            AppActivity.sThinkingAnalyticsSDK.track("iap_verify_fail", json);
        } catch (JSONException ex) {
            // If the JSON cannot be built, the analytics event is dropped and no error reaches the
            // script.
            return;
        }
    }

    /**
     * Only one-time products are handled: productType 1, a subscription, is answered at once with
     * OTHER_ERROR. Otherwise it sends a GET to /google/product/oneTime. The response's code field
     * is not read: the "data" object is forwarded as res when it is present, and JSON_PARSE_ERROR
     * is sent when it is absent.
     */
    private void queryPurchaseForeverCardStatus(String productId, Integer productType, String obfuscatedExternalAccountId) {
        if (productType == 1) {
            foreverCardStatusReceivedError(ErrorCode.OTHER_ERROR);
            return;
        }
        String baseUrl = GameApplication.getGameServerUrl() + "/google/product/oneTime";
        HttpUrl.Builder req = HttpUrl.parse(baseUrl).newBuilder().addQueryParameter("appid", "rhythmRush").addQueryParameter("productId", productId).addQueryParameter("deviceId", obfuscatedExternalAccountId.isEmpty() ? GameApplication.deviceID : obfuscatedExternalAccountId);
        // A null or empty gaid is sent as an empty parameter, so the query string always carries
        // the key.
        req.addQueryParameter("gaid", (MagCoreConfig.gaid == null || MagCoreConfig.gaid.isEmpty()) ? "" : MagCoreConfig.gaid).addQueryParameter("androidId", AppActivity.sThinkingAnalyticsSDK.getDeviceId());
        HttpUrl request = req.build();
        Request call = new Request.Builder().url(request).build();
        RetryHandler.ResponseHandler responseHandler = response -> {
            try {
                JSONObject verifyResponse = new JSONObject(response);
                Map<String, Object> params = new HashMap<>();
                JSONObject verifyData = null;
                verifyData = verifyResponse.getJSONObject("data");
                Map<String, Object> params1 = new HashMap<String, Object>();
                params1.put("code", 0);
                params1.put("res", verifyData);
                // The reply always carries the local deviceID, even when the request used the ID
                // supplied by the caller.
                params1.put("obfuscatedExternalAccountId", GameApplication.deviceID);
                sendEventToCocosAtForeground("onForeverCardStatusReceived", (new JSONObject(params1)).toString());
            } catch (JSONException e) {
                foreverCardStatusReceivedError(ErrorCode.JSON_PARSE_ERROR);
            }
        };
        RetryHandler.FailureHandler failureHandler = e -> foreverCardStatusReceivedError(ErrorCode.RESPONSE_ERROR);
        // Every server call here builds its RetryHandler with these same arguments and enqueues it
        // as the OkHttp callback. The response body text goes to responseHandler and a final
        // failure goes to failureHandler.
        RetryHandler retryHandler = new RetryHandler(okHttpClient, call, 2, responseHandler, failureHandler, 1000L);
        okHttpClient.newCall(call).enqueue(retryHandler);
    }

    /**
     * Input is a JSON array of {productId, productType}. productType 1 maps to "subs" and any
     * other integer maps to "inapp", so both 2 and 0 give "inapp". A missing key or a non-integer
     * type fails the whole list with JSON_PARSE_ERROR.
     */
    private void handleRequestProductList(String paramsString) {
        try {
            List<Map<String, String>> paramsList = new ArrayList<>();
            JSONArray json = new JSONArray(paramsString);
            for (int i = 0; i < json.length(); i++) {
                JSONObject jsonObject = json.getJSONObject(i);
                Map<String, String> stringMap = new HashMap<>();
                String productId = jsonObject.getString("productId");
                Integer productType = jsonObject.getInt("productType");
                stringMap.put("productId", productId);
                stringMap.put("productType", (productType == 1) ? "subs" : "inapp");
                paramsList.add(stringMap);
            }
            queryProductDetails(paramsList);
        } catch (JSONException e) {
            productListReceivedError(ErrorCode.JSON_PARSE_ERROR);
        }
    }

    /**
     * Uses the same productType mapping as the product list. Any failure, including one raised
     * while the details query is being started, is reported as JSON_PARSE_ERROR on
     * onPurchaseComplete.
     */
    private void handleRequestPurchase(String paramsString) {
        try {
            JSONObject json = new JSONObject(paramsString);
            String productId = json.getString("productId");
            Integer productType = json.getInt("productType");
            String type = (productType == 1) ? "subs" : "inapp";
            initiatePurchase(productId, type);
        } catch (Exception e) {
            purchaseCompleteError(ErrorCode.JSON_PARSE_ERROR);
        }

    }

    /**
     * Always rechecks owned in-app purchases before resending the saved order, so a purchase the
     * app never recorded still gets saved and validated.
     */
    private void handleProcessOneTimePendingOrder() {
        queryExistingPurchases(true);
    }

    /**
     * Consumed products no longer appear in this query, so a purchase that is PURCHASED and
     * unacknowledged has been paid for but not consumed. Only the first such purchase is handled
     * per call. With needCheckInApp true, it is saved, overwriting any earlier saved order, and
     * then validated by checkOneTimePendingOrder. With false, it goes straight to handlePurchase.
     */
    private void queryExistingPurchases(boolean needCheckInApp) {
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null && list.size() > 0) {
                            for (Purchase purchase : list) {
                                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                                    if (needCheckInApp) {
                                        Map<String, Object> purchaseMap = new HashMap<String, Object>();
                                        purchaseMap.put("orderId", purchase.getOrderId());
                                        purchaseMap.put("purchaseTime", purchase.getPurchaseTime());
                                        purchaseMap.put("isAutoRenewing", purchase.isAutoRenewing());
                                        purchaseMap.put("productId", purchase.getProducts().get(0));
                                        purchaseMap.put("quantity", purchase.getQuantity());
                                        purchaseMap.put("purchaseState", purchase.getPurchaseState());
                                        purchaseMap.put("obfuscatedExternalAccountId", GameApplication.deviceID);
                                        // 2 is the in-app type code, the same value
                                        // queryProductDetails sends as "type" for in-app products.
                                        purchaseMap.put("productType", 2);
                                        purchaseMap.put("purchaseToken", purchase.getPurchaseToken());
                                        SharedPreferences.Editor editor = GameApplication.sSharedPreferences.edit();
                                        editor.putString("unconsumed_purchaseMap", (new JSONObject(purchaseMap)).toString());
                                        editor.apply();
                                        // apply() updates the in-memory preferences at once, so
                                        // the read in checkOneTimePendingOrder already sees the
                                        // new entry.
                                        checkOneTimePendingOrder();
                                    } else {
                                        handlePurchase(purchase);
                                    }
                                    // Stops after the first match. Any further unconsumed
                                    // purchases wait for a later call.
                                    return;
                                }
                            }
                            // No unconsumed purchase was found, but an order saved by an earlier
                            // run may still be waiting for validation.
                            if (needCheckInApp) {
                                checkOneTimePendingOrder();
                            }
                        } else {
                            if (needCheckInApp) {
                                checkOneTimePendingOrder();
                            } else {
                                // Reached only when the query failed or returned nothing. If
                                // purchases exist but all are acknowledged or pending, the false
                                // case sends no event at all.
                                purchaseCompleteError(ErrorCode.NOT_PURCHASE);
                            }
                        }
                    }
                }
        );
    }

    /**
     * Revalidates the saved in-app order. Removing the entry and consuming the purchase happen
     * only after the server returns code 0, so a failed attempt keeps the order for the next call.
     * The map is rebuilt with the current deviceID rather than the saved one. If nothing is saved,
     * the method sends no event.
     */
    private void checkOneTimePendingOrder() {
        String orderJson = GameApplication.sSharedPreferences.getString("unconsumed_purchaseMap", "");
        if (!orderJson.isEmpty()) {
            try {
                JSONObject json = new JSONObject(orderJson);
                String productId = json.getString("productId");
                String obfuscatedExternalAccountId = GameApplication.deviceID;
                Map<String, Object> purchaseMap = new HashMap<String, Object>();
                purchaseMap.put("orderId", json.getString("orderId"));
                purchaseMap.put("purchaseTime", json.getLong("purchaseTime"));
                purchaseMap.put("isAutoRenewing", json.getBoolean("isAutoRenewing"));
                purchaseMap.put("productId", productId);
                purchaseMap.put("quantity", json.getInt("quantity"));
                purchaseMap.put("purchaseState", json.getInt("purchaseState"));
                purchaseMap.put("obfuscatedExternalAccountId", obfuscatedExternalAccountId);

                String purchaseToken = json.getString("purchaseToken");
                String orderId = (String) purchaseMap.get("orderId");
                purchaseMap.put("productType", 2);
                purchaseMap.put("purchaseToken", purchaseToken);

                String baseUrl = GameApplication.getGameServerUrl() + "/google/product/oneTime/validate";
                HttpUrl.Builder req = HttpUrl.parse(baseUrl).newBuilder().addQueryParameter("appid", "rhythmRush").addQueryParameter("purchaseToken", purchaseToken).addQueryParameter("deviceId", obfuscatedExternalAccountId).addQueryParameter("orderId", orderId).addQueryParameter("productId", productId);
                req.addQueryParameter("gaid", (MagCoreConfig.gaid == null || MagCoreConfig.gaid.isEmpty()) ? "" : MagCoreConfig.gaid).addQueryParameter("androidId", AppActivity.sThinkingAnalyticsSDK.getDeviceId());
                HttpUrl request = req.build();
                Request call = new Request.Builder().url(request).build();
                RetryHandler.ResponseHandler responseHandler = response -> {
                    try {
                        JSONObject verifyResponse = new JSONObject(response);
                        int verifyCode = verifyResponse.getInt("code");
                        if (verifyCode == 0) {
                            JSONObject verifyData = verifyResponse.getJSONObject("data");
                            // isTestPurchase is optional. When it is absent the reply simply lacks
                            // the key.
                            try {
                                boolean isTestPurchase = verifyData.getBoolean("isTestPurchase");
                                purchaseMap.put("isTestPurchase", isTestPurchase);
                            } catch (JSONException e) {
                            }
                            Map<String, Object> params = new HashMap<>();
                            params.put("code", 0);
                            params.put("res", purchaseMap);
                            sendEventToCocosAtForeground("onPendingOrderReceived", (new JSONObject(params)).toString());
                            // The entry is removed before consumption and the consume result is
                            // not checked. If consumption fails, the purchase stays owned and
                            // unacknowledged, so a later queryExistingPurchases(true) saves and
                            // validates it again.
                            SharedPreferences.Editor editor = GameApplication.sSharedPreferences.edit();
                            editor.remove("unconsumed_purchaseMap");
                            editor.apply();
                            consumeIAP(purchaseToken);
                        } else {
                            // A missing desc throws here, which turns a VERIFY_FAIL into a
                            // JSON_PARSE_ERROR.
                            String desc = verifyResponse.getString("desc");
                            processPendingOrderCompleteError(ErrorCode.VERIFY_FAIL);
                            sendVerifyFailToShushu(desc, verifyCode);
                        }
                    } catch (JSONException e) {
                        processPendingOrderCompleteError(ErrorCode.JSON_PARSE_ERROR);
                    }
                };
                RetryHandler.FailureHandler failureHandler = e -> {
                    processPendingOrderCompleteError(ErrorCode.VERIFY_FAIL);
                    sendVerifyFailToShushu("OK http handleFailure", -1);
                };

                RetryHandler retryHandler = new RetryHandler(okHttpClient, call, 2, responseHandler, failureHandler, 1000L);
                okHttpClient.newCall(call).enqueue(retryHandler);
            } catch (JSONException ex) {
                processPendingOrderCompleteError(ErrorCode.JSON_PARSE_ERROR);
            }
        }
    }

    /**
     * Fallback path for subscription status that reads Play's own records. It takes the newest
     * PURCHASED subscription. With params set, meaning the server gave unexpired times but no
     * productId, it only adds that productId and replies. With null, it validates the purchase
     * with the server, reports the times and then acknowledges. A failed query or an empty list
     * gives RESPONSE_ERROR, and a list with nothing purchased gives NOT_PURCHASE.
     */
    private void handleRequestSubscriptionStatus(Map<String, Object> params) {
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null && list.size() > 0) {
                            // Newest purchase first
                            Collections.sort(list, new Comparator<Purchase>() {
                                @Override
                                public int compare(Purchase o1, Purchase o2) {
                                    return compareByTime(o1, o2);
                                }

                                public int compareByTime(Purchase a, Purchase b) {
                                    // The arguments are swapped to sort in descending order. For
                                    // times a=100 and b=200, Long.compare(200,100) returns 1, so a
                                    // sorts after b.
                                    return Long.compare(b.getPurchaseTime(), a.getPurchaseTime());
                                }
                            });
                            Purchase lastPurchase = null;
                            // Pending subscriptions are skipped, so the newest one actually
                            // purchased is chosen.
                            for (Purchase purchase : list) {
                                if (Purchase.PurchaseState.PURCHASED == purchase.getPurchaseState()) {
                                    lastPurchase = purchase;
                                    break;
                                }
                            }
                            if (lastPurchase != null) {
                                final Purchase purchase = lastPurchase;
                                String productId = purchase.getProducts().get(0);
                                // The caller's map already holds currentServerTime and expireTime
                                // from the server. It is filled in and sent without another
                                // validation request.
                                if (params != null) {
                                    Map<String, Object> purchaseMap = new HashMap<String, Object>();
                                    params.put("productId", productId);
                                    purchaseMap.put("code", 0);
                                    purchaseMap.put("res", params);
                                    sendEventToCocosAtForeground("onSubscriptionStatusReceived", (new JSONObject(purchaseMap)).toString());
                                    return;
                                }
                                String baseUrl = GameApplication.getGameServerUrl() + "/google/product/subscription/validate";
                                HttpUrl.Builder req = HttpUrl.parse(baseUrl).newBuilder().addQueryParameter("appid", "rhythmRush").addQueryParameter("purchaseToken", purchase.getPurchaseToken()).addQueryParameter("deviceId", GameApplication.deviceID).addQueryParameter("orderId", purchase.getOrderId()).addQueryParameter("productId", purchase.getProducts().get(0));
                                req.addQueryParameter("gaid", (MagCoreConfig.gaid == null || MagCoreConfig.gaid.isEmpty()) ? "" : MagCoreConfig.gaid).addQueryParameter("androidId", AppActivity.sThinkingAnalyticsSDK.getDeviceId());
                                HttpUrl request = req.build();
                                Request call = new Request.Builder().url(request).build();
                                RetryHandler.ResponseHandler responseHandler = response -> {
                                    try {
                                        JSONObject verifyResponse = new JSONObject(response);
                                        int verifyCode = verifyResponse.getInt("code");
                                        if (verifyCode == 0) {
                                            Map<String, Object> params1 = new HashMap<String, Object>();
                                            JSONObject verifyData = verifyResponse.getJSONObject("data");
                                            Long currentServerTime = verifyData.getLong("currentTime");
                                            Long expireTime = verifyData.getLong("expireTime");
                                            params1.put("productId", productId);
                                            params1.put("currentServerTime", currentServerTime);
                                            params1.put("expireTime", expireTime);
                                            try {
                                                String obfuscatedExternalAccountId = verifyData.getString("obfuscatedExternalAccountId");
                                                // When the server ties the purchase to a different,
                                                // non-empty account ID, that ID replaces the local
                                                // deviceID and is persisted. Later requests then
                                                // send the adopted ID.
                                                if (!obfuscatedExternalAccountId.isEmpty() && !obfuscatedExternalAccountId.equals(GameApplication.deviceID)) {
                                                    resetObfuscatedExternalAccountId(obfuscatedExternalAccountId);
                                                }
                                                boolean isTestPurchase = verifyData.getBoolean("isTestPurchase");
                                                params1.put("isTestPurchase", isTestPurchase);
                                            } catch (JSONException e) {
                                            }
                                            Map<String, Object> params2 = new HashMap<>();
                                            params2.put("code", 0);
                                            params2.put("res", params1);
                                            sendEventToCocosAtForeground("onSubscriptionStatusReceived", (new JSONObject(params2)).toString());
                                            // Runs after the status is sent. Whether the
                                            // acknowledgement succeeds never reaches the script.
                                            acknowledgeSubscription(purchase);
                                        } else {
                                            String desc = verifyResponse.getString("desc");
                                            subscriptionStatusReceivedError(ErrorCode.VERIFY_FAIL);
                                            sendVerifyFailToShushu(desc, verifyCode);
                                        }
                                    } catch (JSONException e) {
                                        subscriptionStatusReceivedError(ErrorCode.JSON_PARSE_ERROR);
                                    }
                                };
                                RetryHandler.FailureHandler failureHandler = e -> {
                                    subscriptionStatusReceivedError(ErrorCode.VERIFY_FAIL);
                                    sendVerifyFailToShushu("OK http handleFailure", -1);
                                };

                                RetryHandler retryHandler = new RetryHandler(okHttpClient, call, 2, responseHandler, failureHandler, 1000L);
                                okHttpClient.newCall(call).enqueue(retryHandler);
                            } else {
                                subscriptionStatusReceivedError(ErrorCode.NOT_PURCHASE);
                            }
                        } else {

                            // Also reached when the query succeeds with an empty list, which
                            // reports RESPONSE_ERROR rather than NOT_PURCHASE.
                            subscriptionStatusReceivedError(ErrorCode.RESPONSE_ERROR);
                        }
                    }
                }
        );
    }

    private void initiatePurchase(String productId, String productType) {
        purchasingProductId = productId;
        purchasingProductType = productType;
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        productList.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId)
                .setProductType(productType)
                .build());
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                productDetailsList.toString();
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && productDetailsList.size() > 0) {
                    ProductDetails productDetails = productDetailsList.get(0);
                    String offerToken = null;
                    List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetails = productDetails.getSubscriptionOfferDetails();
                    if (subscriptionOfferDetails != null && subscriptionOfferDetails.size() > 0) {
                        // The first offer in the returned order decides which base plan or offer
                        // is bought.
                        offerToken = subscriptionOfferDetails.get(0).getOfferToken();
                    }
                    List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetails1 = productDetails.getSubscriptionOfferDetails();

                    List<BillingFlowParams.ProductDetailsParams> ProductDetailsParamList = new ArrayList<>();
                    if (productType.equals(BillingClient.ProductType.INAPP)) {
                        ProductDetailsParamList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(productDetails)
                                .build());
                    } else {
                        ProductDetailsParamList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(productDetails)
                                .setOfferToken(offerToken)
                                .build());
                    }
                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(ProductDetailsParamList)
                            .setObfuscatedAccountId(GameApplication.deviceID)
                            .build();
                    billingClient.launchBillingFlow(SDKWrapper.shared().getActivity(), billingFlowParams);

                } else {
                    // Covers both a failed query and a product that Play did not return, which
                    // gives an empty list.
                    purchaseCompleteError(ErrorCode.RESPONSE_ERROR);
                }
            }
        });
    }

    /**
     * Fetches all the requested products in a single query and turns each into a map for the
     * script. A subscription gets type 1 and a planList, with one plan per offer and one entry per
     * pricing phase. An in-app product gets type 2 and flat price fields. Products that Play does
     * not return are left out of the reply.
     */
    private void queryProductDetails(List<Map<String, String>> paramsList) {
        QueryProductDetailsParams.Builder builder = QueryProductDetailsParams.newBuilder();
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();

        for (Map<String, String> params : paramsList) {
            String productId = params.get("productId");
            String productType = params.get("productType");
            products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(productType).build());
        }
        builder.setProductList(products);

        QueryProductDetailsParams queryProductDetailsParams = builder.build();
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && productDetailsList != null) {

                    List<Map<String, Object>> productList_ = new ArrayList<>();
                    for (ProductDetails productDetails : productDetailsList) {
                        Map<String, Object> productMap = new HashMap<>();
                        productMap.put("id", productDetails.getProductId());
                        productMap.put("title", productDetails.getTitle());
                        productMap.put("name", productDetails.getName());
                        productMap.put("description", productDetails.getDescription());

                        if (productDetails.getProductType().equals(BillingClient.ProductType.SUBS)) {
                            productMap.put("type", 1);
                            List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetails = productDetails.getSubscriptionOfferDetails();
                            if (subscriptionOfferDetails != null && subscriptionOfferDetails.size() > 0) {
                                List<Map<String, Object>> planList = new ArrayList<>();
                                for (ProductDetails.SubscriptionOfferDetails subscriptionOfferDetail : subscriptionOfferDetails) {
                                    Map<String, Object> plan = new HashMap<>();
                                    plan.put("offerId", subscriptionOfferDetail.getOfferId());
                                    plan.put("basePlanId", subscriptionOfferDetail.getBasePlanId());
                                    plan.put("offerTags", subscriptionOfferDetail.getOfferTags().toArray());
                                    List<ProductDetails.PricingPhase> pricingPhaseList = new ArrayList<>();
                                    pricingPhaseList = subscriptionOfferDetail.getPricingPhases().getPricingPhaseList();
                                    List<Map<String, Object>> pricingPhaseMaps = new ArrayList<>();
                                    for (ProductDetails.PricingPhase pricingPhase : pricingPhaseList) {
                                        Map<String, Object> pricingPhaseMap = new HashMap<>();
                                        pricingPhaseMap.put("formattedPrice", pricingPhase.getFormattedPrice());
                                        // The price in millionths of the currency unit, so 4.99 is
                                        // sent as 4990000.
                                        pricingPhaseMap.put("priceAmountMicros", pricingPhase.getPriceAmountMicros());
                                        pricingPhaseMap.put("priceCurrencyCode", pricingPhase.getPriceCurrencyCode());
                                        pricingPhaseMap.put("billingCycleCount", pricingPhase.getBillingCycleCount());
                                        // billingPeriod is an ISO 8601 duration such as P1M, and
                                        // billingCycleCount is how many periods the phase lasts.
                                        pricingPhaseMap.put("billingPeriod", pricingPhase.getBillingPeriod());
                                        pricingPhaseMap.put("recurrenceMode", pricingPhase.getRecurrenceMode());
                                        pricingPhaseMaps.add(pricingPhaseMap);
                                    }
                                    plan.put("pricingPhaseList", pricingPhaseMaps);
                                    planList.add(plan);
                                }
                                productMap.put("planList", planList);
                            }
                        } else if (productDetails.getProductType().equals(BillingClient.ProductType.INAPP)) {
                            productMap.put("type", 2);
                            // For in-app products, the price fields come from the one-time offer
                            // rather than from subscription offers.
                            ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = productDetails.getOneTimePurchaseOfferDetails();
                            productMap.put("formattedPrice", oneTimePurchaseOfferDetails.getFormattedPrice());
                            productMap.put("priceAmountMicros", oneTimePurchaseOfferDetails.getPriceAmountMicros());
                            productMap.put("priceCurrencyCode", oneTimePurchaseOfferDetails.getPriceCurrencyCode());
                        }
                        productList_.add(productMap);
                    }

                    Map<String, Object> params1 = new HashMap<>();
                    params1.put("code", 0);
                    params1.put("res", productList_);
                    // The cache is updated only on success. A failed query leaves the previous
                    // list in place.
                    AllProductList = productList_;
                    sendEventToCocosAtForeground("onProductListReceived", (new JSONObject(params1)).toString());
                } else {
                    productListReceivedError(ErrorCode.RESPONSE_ERROR);
                }
            }
        });
    }

    /**
     * Asks the game server first. An unexpired subscription that has a productId is answered
     * directly. An expired one, a non-zero code, a parse error or a request failure falls back to
     * handleRequestSubscriptionStatus(null), which validates Play's record. An unexpired one
     * without a productId falls back with the server's times, so only the productId comes from
     * Play.
     */
    private void querySubStatusFromServer() {
        String baseUrl = GameApplication.getGameServerUrl() + "/user/subscription";
        HttpUrl.Builder req = HttpUrl.parse(baseUrl).newBuilder().addQueryParameter("appid", "rhythmRush").addQueryParameter("deviceId", GameApplication.deviceID);
        req.addQueryParameter("gaid", (MagCoreConfig.gaid == null || MagCoreConfig.gaid.isEmpty()) ? "" : MagCoreConfig.gaid).addQueryParameter("androidId", AppActivity.sThinkingAnalyticsSDK.getDeviceId());
        HttpUrl request = req.build();
        Request call = new Request.Builder().url(request).build();
        RetryHandler.ResponseHandler responseHandler = response -> {
            try {
                JSONObject verifyResponse = new JSONObject(response);
                int verifyCode = verifyResponse.getInt("code");
                if (verifyCode == 0) {
                    JSONObject verifyData = verifyResponse.getJSONObject("data");
                    long currentServerTime = verifyData.getLong("currentTime");
                    JSONObject subscription = verifyData.getJSONObject("subscription");
                    long expireTime = subscription.getLong("expireTime");

                    // Equal times count as expired. For example, expireTime 1000 and currentTime
                    // 1000 gives 0, which is expired.
                    boolean subExpired = expireTime - currentServerTime <= 0;
                    String productId = "";
                    try {
                        // The productId is optional. When it is missing it stays "", which selects
                        // the Play lookup below.
                        productId = verifyData.getJSONObject("subscription").getString("productId");
                    } catch (JSONException e) {
                    }
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("productId", productId);
                    params.put("currentServerTime", currentServerTime);
                    params.put("expireTime", expireTime);
                    if (subExpired) {
                        handleRequestSubscriptionStatus(null);
                    } else if (productId.isEmpty()) {
                        handleRequestSubscriptionStatus(params);
                    } else {
                        Map<String, Object> params1 = new HashMap<>();
                        params1.put("code", 0);
                        params1.put("res", params);
                        sendEventToCocosAtForeground("onSubscriptionStatusReceived", (new JSONObject(params1)).toString());
                    }
                } else {
                    handleRequestSubscriptionStatus(null);
                }
            } catch (JSONException e) {
                handleRequestSubscriptionStatus(null);
            }
        };
        RetryHandler.FailureHandler failureHandler = e -> handleRequestSubscriptionStatus(null);

        RetryHandler retryHandler = new RetryHandler(okHttpClient, call, 2, responseHandler, failureHandler, 1000L);
        okHttpClient.newCall(call).enqueue(retryHandler);
    }

    /**
     * Static because it changes only application state. It updates the in-memory deviceID and
     * persists the new value under the preference key written here.
     */
    private static void resetObfuscatedExternalAccountId(String obfuscatedExternalAccountId) {
        GameApplication.deviceID = obfuscatedExternalAccountId;
        SharedPreferences.Editor editor = GameApplication.sSharedPreferences.edit();
        editor.putString("RhythmRushDeviceId", GameApplication.deviceID);
        editor.apply();
    }

    /**
     * Requires the activity held by SDKWrapper to be an AppActivity, which does the actual
     * delivery to the script.
     */
    private void sendEventToCocosAtForeground(String eventName, String eventData) {
        ((AppActivity) (SDKWrapper.shared().getActivity())).sendEventToCocosAtForeground(eventName, eventData);
    }

    /**
     * Consuming an in-app product lets it be bought again and removes it from queryPurchasesAsync
     * results. The result is not checked and exceptions are swallowed.
     */
    private void consumeIAP(String purchaseToken) {
        try {
            ConsumeParams consumeParams = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchaseToken)
                    .build();
            ConsumeResponseListener listener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                    billingResult.getResponseCode();
                }
            };
            billingClient.consumeAsync(consumeParams, listener);
        } catch (Exception e) {
        }
    }

    /**
     * Builds the result map and validates the purchase only when it matches the purchase in
     * progress. Any other product is ignored and no event is sent. Before the request, an in-app
     * purchase is saved as the unconsumed order, so a failed validation can be retried by
     * checkOneTimePendingOrder.
     */
    private void handlePurchase(Purchase purchase) {
        String productId = purchase.getProducts().get(0);
        Map<String, Object> purchaseMap = new HashMap<String, Object>();
        String obfuscatedExternalAccountId = GameApplication.deviceID;
        purchaseMap.put("orderId", purchase.getOrderId());
        purchaseMap.put("purchaseTime", purchase.getPurchaseTime());
        purchaseMap.put("isAutoRenewing", purchase.isAutoRenewing());
        purchaseMap.put("productId", productId);
        purchaseMap.put("quantity", purchase.getQuantity());
        purchaseMap.put("purchaseState", purchase.getPurchaseState());
        purchaseMap.put("obfuscatedExternalAccountId", obfuscatedExternalAccountId);

        if (productId.equals(purchasingProductId)) {
            String purchaseToken = purchase.getPurchaseToken();
            String orderId = (String) purchaseMap.get("orderId");
            // Defaults to 1, the subscription code. The in-app branch below overwrites it with 2.
            purchaseMap.put("productType", 1);
            String baseUrl;
            if (purchasingProductType.equals(BillingClient.ProductType.INAPP)) {
                baseUrl = GameApplication.getGameServerUrl() + "/google/product/oneTime/validate";
                purchaseMap.put("productType", 2);
                // Only in-app results carry the purchase token, which is also kept in the saved
                // order for later revalidation.
                purchaseMap.put("purchaseToken", purchaseToken);
                SharedPreferences.Editor editor = GameApplication.sSharedPreferences.edit();
                editor.putString("unconsumed_purchaseMap", (new JSONObject(purchaseMap)).toString());
                editor.apply();
            } else {
                baseUrl = GameApplication.getGameServerUrl() + "/google/product/subscription/validate";
            }

            HttpUrl.Builder req = HttpUrl.parse(baseUrl).newBuilder().addQueryParameter("appid", "rhythmRush").addQueryParameter("purchaseToken", purchaseToken).addQueryParameter("deviceId", obfuscatedExternalAccountId).addQueryParameter("orderId", orderId).addQueryParameter("productId", productId);
            req.addQueryParameter("gaid", (MagCoreConfig.gaid == null || MagCoreConfig.gaid.isEmpty()) ? "" : MagCoreConfig.gaid).addQueryParameter("androidId", AppActivity.sThinkingAnalyticsSDK.getDeviceId());
            HttpUrl request = req.build();
            Request call = new Request.Builder().url(request).build();

            RetryHandler.ResponseHandler responseHandler = response -> {
                try {
                    JSONObject verifyResponse = new JSONObject(response);
                    int verifyCode = verifyResponse.getInt("code");
                    if (verifyCode == 0) {
                        JSONObject verifyData = verifyResponse.getJSONObject("data");
                        // Only subscriptions carry server time and expiry. A reply missing either
                        // one raises JSON_PARSE_ERROR.
                        if (purchasingProductType.equals(BillingClient.ProductType.SUBS)) {
                            Long currentServerTime = verifyData.getLong("currentTime");
                            Long expireTime = verifyData.getLong("expireTime");
                            purchaseMap.put("currentServerTime", currentServerTime);
                            purchaseMap.put("expireTime", expireTime);
                        }
                        try {
                            boolean isTestPurchase = verifyData.getBoolean("isTestPurchase");
                            purchaseMap.put("isTestPurchase", isTestPurchase);
                        } catch (JSONException e) {
                        }
                        Map<String, Object> params = new HashMap<>();
                        params.put("code", 0);
                        params.put("res", purchaseMap);
                        sendEventToCocosAtForeground("onPurchaseComplete", (new JSONObject(params)).toString());
                        // An in-app purchase clears its saved order and is consumed so it can be
                        // bought again. A subscription is acknowledged instead.
                        if (purchasingProductType.equals(BillingClient.ProductType.INAPP)) {
                            SharedPreferences.Editor editor = GameApplication.sSharedPreferences.edit();
                            editor.remove("unconsumed_purchaseMap");
                            editor.apply();
                            consumeIAP(purchaseToken);
                        } else {
                            acknowledgeSubscription(purchase);
                        }

                        AdjustEvent adjust_purchase_event = new AdjustEvent("YOUR_ADJUST_EVENT_TOKEN");
                        Bundle bundle = new Bundle();
                        // Entries here are the HashMaps built in queryProductDetails, so the cast
                        // and the "id" lookup match that shape.
                        for(int i = 0 ; i < AllProductList.size(); i++) {
                            HashMap<String, Object> productMap = (HashMap<String, Object>) AllProductList.get(i);
                            String product_id = (String) productMap.get("id");
                            if(product_id.equals(productId)) {
                                AppUtils.isDebug();
                                return;
                            }
                        }

                    } else {
                        // A missing desc throws, which turns this into JSON_PARSE_ERROR on
                        // onPurchaseComplete.
                        String desc = verifyResponse.getString("desc");
                        purchaseCompleteError(ErrorCode.VERIFY_FAIL);
                        sendVerifyFailToShushu(desc, verifyCode);
                    }

                } catch (JSONException e) {
                    purchaseCompleteError(ErrorCode.JSON_PARSE_ERROR);
                }
            };
            RetryHandler.FailureHandler failureHandler = e -> {
                purchaseCompleteError(ErrorCode.VERIFY_FAIL);
                sendVerifyFailToShushu("OK http handleFailure", -1);
            };

            RetryHandler retryHandler = new RetryHandler(okHttpClient, call, 2, responseHandler, failureHandler, 1000L);
            okHttpClient.newCall(call).enqueue(retryHandler);

        }
    }

    /**
     * The acknowledge call is made only for a purchase that is PURCHASED, not yet acknowledged and
     * not auto-renewing. In every other case the method does nothing, and the response code is
     * read but not acted on.
     */
    private void acknowledgeSubscription(Purchase purchase) {
        try {
            AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    billingResult.getResponseCode();
                }
            };
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged() && !purchase.isAutoRenewing()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
            }
        } catch (Exception e) {

        }
    }

    /**
     * After this, isReady is false, so the checked events report CONNECT_FAIL unless a later check
     * overrides it. The singleton keeps the closed client and does not reconnect here.
     */
    public void endConnection() {
        if (billingClient != null) {
            billingClient.endConnection();
        }
    }
}
