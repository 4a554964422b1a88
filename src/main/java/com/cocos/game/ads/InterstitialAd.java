/*
 * Triggers interstitial ads through Magnet and turns the SDK callbacks into JSON events for the
 * Cocos game layer, plus analytics events. triggerInterstitialAd builds a MagnetRequest and
 * registers an anonymous callback. If the trigger call returns false, it reports a failure at
 * once. The callback methods share one-element arrays that record whether a show or close was seen
 * and the ad info from the show, so the close and failure paths can branch on them. A thread
 * started on show sends a close once the game activity is back in front. Impressions are tracked
 * at most once per request id through AdsManager.hasImpressionMap.
 */
package com.cocos.game.ads;

import com.cocos.game.AdsManager;
import com.cocos.game.AppActivity;
import com.cocos.game.adc.Magnet;
import com.cocos.game.adc.listeners.InterstitialAdCallback;
import com.cocos.game.adc.request.MagnetRequest;
import com.cocos.game.util.Util;
import com.cocos.lib.JsbBridgeWrapper;
import com.cocos.service.SDKWrapper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class InterstitialAd {
    private static final String TAG = "InterstitialAdManager";
    private static InterstitialAd interstitialAdManager;
    private JsbBridgeWrapper jsbBridgeWrapper;
    private String spaceId;

    private InterstitialAd(JsbBridgeWrapper jsbBridgeWrapper) {
        this.jsbBridgeWrapper = jsbBridgeWrapper;
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; the wrapper passed on
     * the first call is the one kept, and later arguments are ignored.
     */
    public static synchronized InterstitialAd getInstance(JsbBridgeWrapper jsbBridgeWrapper) {
        if (interstitialAdManager == null) {
            interstitialAdManager = new InterstitialAd(jsbBridgeWrapper);
        }
        return interstitialAdManager;
    }


    /**
     * Sends the show event with the source object first, then builds the ad_impression record from
     * extendData (ad_format, name, adSpaceId and both flags) and from the source's requestId and
     * sources. A JSONException, such as extendData lacking a key, stops the filling partway, but
     * the record is still tracked below.
     */
    private void onInterstitialAdShowed(JSONObject jsonObjSource, String extendData) {
        JSONObject jsonObj = new JSONObject();
        try {
            sendEventToCocos("onInterstitialAdShow", jsonObjSource.toString());
            JSONObject jsonObjNativeInterstitial = new JSONObject(extendData);

            jsonObj.putOpt("ad_format", jsonObjNativeInterstitial.getString("ad_format"));
            jsonObj.putOpt("ad_position", jsonObjNativeInterstitial.getString("name"));
            jsonObj.putOpt("ad_unit_id", jsonObjNativeInterstitial.getString("adSpaceId"));
            jsonObj.putOpt("is_newuser_first", jsonObjNativeInterstitial.getBoolean("is_newuser_first"));
            jsonObj.putOpt("is_cached", jsonObjNativeInterstitial.getBoolean("is_cached"));

            jsonObj.putOpt("requestId", jsonObjSource.getString("requestId"));
            jsonObj.putOpt("ad_source", jsonObjSource.getString("ad_source"));
            jsonObj.putOpt("mediation_source", jsonObjSource.getString("mediation_source"));

        } catch (JSONException ignored) {
        }
        // Only the first impression per request id is tracked. A source without requestId yields
        // the empty-string key, so all such calls share one entry.
        if (AdsManager.hasImpressionMap.get(jsonObjSource.optString("requestId")) == null) {
            AppActivity.sThinkingAnalyticsSDK.track("ad_impression", jsonObj);
            AdsManager.hasImpressionMap.put(jsonObjSource.optString("requestId"),true);
        }
    }

    /**
     * The current SDKWrapper activity must be an AppActivity, or the cast throws.
     */
    private void sendEventToCocos(String event, String data) {
        ((AppActivity) SDKWrapper.shared().getActivity()).sendEventToCocos(event, data);
    }

    public void onAdClose(String requestId, String adSource, String mediationSource) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.putOpt("requestId", requestId);
            jsonObj.putOpt("ad_source", adSource);
            jsonObj.putOpt("mediation_source", mediationSource);
        } catch (JSONException ignored) {
        }
        sendEventToCocos("onInterstitialAdClosed", jsonObj.toString());
    }

    /**
     * Sends failedType "other"; this path is used when Magnet refuses the trigger outright.
     */
    public void onInterstitialAdFailed(String requestId) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.putOpt("requestId", requestId);
            jsonObj.putOpt("failedType", "other");
        } catch (JSONException ignored) {
        }
        sendEventToCocos("onInterstitialAdFailed", jsonObj.toString());
    }

    /**
     * @param spaceId      广告位id
     * @param loadCache    广告是否只加载缓存
     * @param requestId    请求ID
     * @param extendData   扩展数据
     * @param isNewuserFirst 是否是新用户首次
     */

    public void triggerInterstitialAd(String spaceId, boolean loadCache, String requestId, String extendData, boolean isNewuserFirst) {
        // State shared by the callback methods and the polling thread: whether a show has been
        // seen, whether a close has been seen, and the ad info captured on show.
        final Boolean[] eventShowed = {false};
        final Boolean[] eventClosed = {false};
        final HashMap[] adInfoMap = {null};
        InterstitialAd interstitialAdManager = InterstitialAd.getInstance(jsbBridgeWrapper);
        MagnetRequest request = new MagnetRequest.Builder(spaceId)
                .cacheOnly(loadCache)
                .extendData(extendData)
                .build();
        // Magnet returns whether the trigger was accepted; a false result is handled after the
        // call.
        boolean triggered = Magnet.triggerInterstitialAd(SDKWrapper.shared().getActivity(), request, new InterstitialAdCallback() {
            @Override
            public void onAdShow(HashMap adInfo) {
                super.onAdShow(adInfo);
                // Recording the show makes a later onTriggerFailed count as a close rather than a
                // request failure.
                eventShowed[0] = true;
                adInfoMap[0] = adInfo;
                "onAdShow: triggerInterstitialAd ".concat(adInfo.toString());
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.putOpt("requestId", requestId);
                    jsonObj.putOpt("ad_source", adInfo.get("ad_source"));
                    jsonObj.putOpt("mediation_source", adInfo.get("ad_mediation_source"));
                } catch (JSONException ignored) {
                }
                onInterstitialAdShowed(jsonObj, extendData);
                // Lets the thread stop itself after it has sent its own close event.
                boolean[] isTask = {true};
                // Polls until the game is back in front, in case no close callback arrives
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Wakes every 2000 ms. For example, if the ad is dismissed without a close
                        // callback, the next tick finds no ad activity current and the game
                        // activity in front, sends onInterstitialAdClosed with the show data, and
                        // ends. A close from onAdClosed or onTriggerFailed sets eventClosed and
                        // also ends the loop.
                        while (isTask[0] && !eventClosed[0]) {
                            try {
                                Thread.sleep(2000);
                            } catch (InterruptedException e) {
                            }
                            if (!Magnet.isCurrentActivityAd() && Util.isGameActivityForeground() && !eventClosed[0]) {
                                interstitialAdManager.sendEventToCocos("onInterstitialAdClosed", jsonObj.toString());
                                isTask[0] = false;
                            }
                        }
                    }
                });
                thread.start();
            }

            @Override
            public void onTriggerFailed() {
                // A trigger failure after a show is reported as a close, using the ad info stored
                // on show.
                if (eventShowed[0]) {
                    // Stops the polling thread, so this stays the only close.
                    eventClosed[0] = true;
                    try {
                        // String.valueOf turns missing keys into the text "null"; any exception
                        // while reading the map is swallowed and no close is sent.
                        onAdClose(requestId, String.valueOf(adInfoMap[0].get("ad_source")), String.valueOf(adInfoMap[0].get("ad_mediation_source")));
                    } catch (Exception ignored) {
                    }
                } else {
                    // Without a prior show, this is a request failure with failedType "request".
                    JSONObject jsonObj = new JSONObject();
                    try {
                        jsonObj.putOpt("requestId", requestId);
                        if (adInfoMap[0] != null) {
                            jsonObj.putOpt("ad_source", adInfoMap[0].get("ad_source"));
                            jsonObj.putOpt("mediation_source", adInfoMap[0].get("ad_mediation_source"));
                        }
                        jsonObj.put("failedType", "request");
                    } catch (JSONException ignored) {
                    }
                    interstitialAdManager.sendEventToCocos("onInterstitialAdFailed", jsonObj.toString());
                }
            }

            @Override
            public void onAdClosed(HashMap adInfo) {
                super.onAdClosed(adInfo);
                // Setting this stops the polling thread at its next tick.
                eventClosed[0] = true;
                "onAdClosed: ".concat(adInfo.toString());
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.putOpt("requestId", requestId);
                    jsonObj.putOpt("ad_source", adInfo.get("ad_source"));
                    jsonObj.putOpt("mediation_source", adInfo.get("ad_mediation_source"));
                } catch (JSONException ignored) {
                }
                // A close without a prior show still reports an impression first; the per-request
                // map keeps it from being counted twice.
                if (!eventShowed[0]) {
                    onInterstitialAdShowed(jsonObj, extendData);
                }
                interstitialAdManager.sendEventToCocos("onInterstitialAdClosed", jsonObj.toString());
            }

            @Override
            public void onAdClicked(HashMap adInfo) {
                super.onAdClicked(adInfo);
                "onAdClicked: ".concat(adInfo.toString());
                try {
                    // Tracks ad_click with the fixed format "Interstitial", the position from
                    // extendData's name, and the newuser flag, then tells the game
                    // onFullScreenAdClick. A JSONException from extendData skips both.
                    JSONObject jsonObjSource = new JSONObject(extendData);
                    JSONObject jsonObj = new JSONObject();
                    jsonObj.putOpt("ad_format", "Interstitial");
                    jsonObj.putOpt("ad_position", jsonObjSource.getString("name"));
                    jsonObj.putOpt("ad_unit_id", spaceId);
                    jsonObj.putOpt("ad_source", adInfo.get("ad_source"));
                    jsonObj.putOpt("mediation_source", adInfo.get("ad_mediation_source"));
                    jsonObj.putOpt("is_newuser_first", isNewuserFirst);
                    AppActivity.sThinkingAnalyticsSDK.track("ad_click", jsonObj);
                    InterstitialAd.this.sendEventToCocos("onFullScreenAdClick", "Interstitial");
                } catch (JSONException ignored) {
                }
            }

            @Override
            public void onAdShowFailed(HashMap adInfo) {
                // A show failure is reported with failedType "render" and the SDK's error code and
                // userInfo.
                super.onAdShowFailed(adInfo);
                "onAdShowFailed: ".concat(adInfo.toString());
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.putOpt("requestId", requestId);
                    jsonObj.putOpt("ad_source", adInfo.get("ad_source"));
                    jsonObj.putOpt("mediation_source", adInfo.get("ad_mediation_source"));
                    jsonObj.putOpt("errorCode", adInfo.get("ad_error_code"));
                    jsonObj.putOpt("errorMessage", adInfo.get("ad_error_userInfo"));
                    jsonObj.put("failedType", "render");
                } catch (JSONException ignored) {
                }
                interstitialAdManager.sendEventToCocos("onInterstitialAdFailed", jsonObj.toString());
            }

        });

        // A refused trigger means no callback will arrive, so the failure is reported here.
        if (!triggered) {
            onInterstitialAdFailed(requestId);
        }
    }

}
