/*
 * Shows a full-screen open ad for one ad space and reports what happens to it to the Cocos game
 * layer as JSON events tagged with the caller's requestId. triggerOpenAd builds a MagnetRequest
 * and gives Magnet a callback. That callback turns show, close, click and failure notices into
 * onOpenAdShow, onOpenAdHide and onOpenAdFailed events, and sends ad_impression and ad_click
 * analytics events. Impressions are counted once per requestId through the static
 * AdsManager.hasImpressionMap, which the rewarded ad code also uses. One instance is kept for the
 * process.
 */
package com.cocos.game.ads;

import android.text.TextUtils;

import com.cocos.game.AdsManager;
import com.cocos.game.AppActivity;
import com.cocos.game.adc.Magnet;
import com.cocos.game.adc.listeners.OpenAdCallback;
import com.cocos.game.adc.platform.UniformAd;
import com.cocos.game.adc.request.AdResponse;
import com.cocos.game.adc.request.MagnetRequest;
import com.cocos.game.adc.ui.activity.AdcOpenNativeAdActivity;
import com.cocos.lib.JsbBridgeWrapper;
import com.cocos.service.SDKWrapper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

//开屏广告
public class OpenAd {
    private static final String TAG = "OpenAd";
    /**
     * Lazily created single instance, guarded by the synchronized getInstance.
     */
    private static OpenAd openAd;

    private final JsbBridgeWrapper jsbBridgeWrapper;

    private OpenAd(JsbBridgeWrapper jsbBridgeWrapper) {
        this.jsbBridgeWrapper = jsbBridgeWrapper;
    }

    /**
     * Only the first call's wrapper is stored; later calls return the existing instance and ignore
     * their argument.
     */
    public static synchronized OpenAd getInstance(JsbBridgeWrapper jsbBridgeWrapper) {
        if (openAd == null) {
            openAd = new OpenAd(jsbBridgeWrapper);
        }
        return openAd;
    }

    //extendData: requestId, ad_source, mediation_source；adSpaceConfigString 为广告位配置 JSON
    private void onOpenAdShowed(JSONObject extendData, String adSpaceConfigString) {
        // Sends the show event to Cocos first, then builds the impression payload from the
        // ad-space config and extendData. optString and optBoolean give an empty string or false
        // for missing keys. If the config string cannot be parsed, the try ends early, the payload
        // keeps only the fields set so far, and the impression below is still tracked.
        JSONObject thinkingAnalyticsJsonObject = new JSONObject();
        try {
            sendEventToCocosAtForeground("onOpenAdShow", extendData.toString());

            JSONObject adSpaceConfig = new JSONObject(adSpaceConfigString);
            //准备数数打点上传所需的数据
            thinkingAnalyticsJsonObject.putOpt("ad_format", adSpaceConfig.optString("ad_format"));
            thinkingAnalyticsJsonObject.putOpt("ad_position", adSpaceConfig.optString("name"));
            thinkingAnalyticsJsonObject.putOpt("ad_unit_id", adSpaceConfig.optString("adSpaceId"));
            thinkingAnalyticsJsonObject.putOpt("is_newuser_first", adSpaceConfig.optBoolean("is_newuser_first"));
            thinkingAnalyticsJsonObject.putOpt("is_cached", adSpaceConfig.optBoolean("is_cached"));
            thinkingAnalyticsJsonObject.putOpt("requestId", extendData.optString("requestId"));
            thinkingAnalyticsJsonObject.putOpt("ad_source", extendData.optString("ad_source"));
            thinkingAnalyticsJsonObject.putOpt("mediation_source", extendData.optString("mediation_source"));
        } catch (Exception e) {
        }

        //如果 Map中没有当前请求 id ，则发送广告展示打点信息（同一请求只打点一次）
        if (AdsManager.hasImpressionMap.get(extendData.optString("requestId")) == null) {
            //上传数数信息
            AppActivity.sThinkingAnalyticsSDK.track("ad_impression", thinkingAnalyticsJsonObject);
            // The id is marked after tracking, so a second show with the same requestId finds true
            // and sends no second ad_impression.
            AdsManager.hasImpressionMap.put(extendData.optString("requestId"), true);
        }
    }

    //发送消息给cocos
    private void sendEventToCocosAtForeground(String event, String data) {
        ((AppActivity) SDKWrapper.shared().getActivity()).sendEventToCocosAtForeground(event, data);
    }

    /**
     * Reports a failure with failedType "other". It is used when Magnet refuses the trigger, when
     * the callback's onFail runs, and when a success carries no ad.
     */
    public void onOpenAdFailed(String requestId) {
        JSONObject extendInfo = new JSONObject();
        try {
            extendInfo.putOpt("requestId", requestId);
            extendInfo.putOpt("failedType", "other");
        } catch (JSONException e1) {
        }
        sendEventToCocosAtForeground("onOpenAdFailed", extendInfo.toString());
    }

    public void triggerOpenAd(String adSpaceId, String requestId, String adSpaceConfigString) {
        // The constructor is private and only getInstance calls it, so this is the same object as
        // this; the callbacks send their events through it.
        OpenAd openAd = OpenAd.getInstance(this.jsbBridgeWrapper);
        // Open ads always request with cacheOnly true and an open-ad timeout of 5000. The ad-space
        // config string goes with the request as extend data.
        MagnetRequest magnetRequest = new MagnetRequest.Builder(adSpaceId).cacheOnly(true).openAdTimeout(5000)
                .extendData(adSpaceConfigString)
                .build();

        // The callback runs later and captures requestId, adSpaceId and adSpaceConfigString from
        // this call, so every event it sends carries the requestId given here. Its handlers copy
        // the map keys ad_source and ad_mediation_source into the fields ad_source and
        // mediation_source.
        boolean isSuccess = Magnet.triggerOpenAd(magnetRequest, new OpenAdCallback() {
            @Override
            public void onAdShow(HashMap map) {
                super.onAdShow(map);
                JSONObject extendInfo = new JSONObject();
                try {
                    extendInfo.putOpt("requestId", requestId);
                    extendInfo.putOpt("ad_source", map.get("ad_source"));
                    extendInfo.putOpt("mediation_source", map.get("ad_mediation_source"));
                } catch (JSONException e) {
                }
                onOpenAdShowed(extendInfo, adSpaceConfigString);
            }

            @Override
            public void onAdClosed(HashMap map) {
                super.onAdClosed(map);
                JSONObject extendInfo = new JSONObject();
                try {
                    extendInfo.putOpt("requestId", requestId);
                    extendInfo.putOpt("ad_source", map.get("ad_source"));
                    extendInfo.putOpt("mediation_source", map.get("ad_mediation_source"));
                } catch (JSONException e) {
                }
                // A close is sent as onOpenAdHide with the same fields as a show.
                openAd.sendEventToCocosAtForeground("onOpenAdHide", extendInfo.toString());
            }

            @Override
            public void onAdClicked(HashMap map) {
                super.onAdClicked(map);
                try {
                    JSONObject thinkingAnalyticsJsonObject = new JSONObject();
                    // Here ad_format comes from the callback map, not from the config.
                    // config.get("name") throws when the key is absent, and that throw skips the
                    // ad_click event. is_newuser_first is always false for open-ad clicks.
                    JSONObject adSpaceConfig = new JSONObject(adSpaceConfigString);

                    thinkingAnalyticsJsonObject.putOpt("ad_format", map.get("ad_format"));
                    thinkingAnalyticsJsonObject.putOpt("ad_position", adSpaceConfig.get("name"));
                    thinkingAnalyticsJsonObject.putOpt("ad_unit_id", adSpaceId);
                    thinkingAnalyticsJsonObject.putOpt("ad_source", map.get("ad_source"));
                    thinkingAnalyticsJsonObject.putOpt("mediation_source", map.get("ad_mediation_source"));
                    thinkingAnalyticsJsonObject.putOpt("is_newuser_first", false);

                    //上传数数信息
                    AppActivity.sThinkingAnalyticsSDK.track("ad_click", thinkingAnalyticsJsonObject);
                } catch (JSONException e) {
                }
            }

            @Override
            public void onAdShowFailed(HashMap map) {
                super.onAdShowFailed(map);
                JSONObject extendInfo = new JSONObject();
                try {
                    extendInfo.putOpt("requestId", requestId);
                    extendInfo.putOpt("ad_source", map.get("ad_source"));
                    extendInfo.putOpt("mediation_source", map.get("ad_mediation_source"));
                    extendInfo.putOpt("errorCode", map.get("ad_error_code"));
                    // Show failures carry the SDK error code and failedType "render", which sets
                    // them apart from the "other" failures sent by onOpenAdFailed.
                    extendInfo.put("failedType", "render");
                } catch (JSONException e2) {
                }
                openAd.sendEventToCocosAtForeground("onOpenAdFailed", extendInfo.toString());
            }

            @Override
            public void onFail() {
                super.onFail();
                onOpenAdFailed(requestId);
            }

            @Override
            public void onSuccess(AdResponse adResponse) {
                super.onSuccess(adResponse);
                UniformAd uniformAd = adResponse.getUniformAd();
                // A success that carries no ad is reported as a failure.
                if (uniformAd == null) {
                    onOpenAdFailed(requestId);
                } else {
                    // Native-format ads are shown in their own activity. The ad is passed through
                    // a static setter, so it is set before that activity is started. Other formats
                    // render on the current activity.
                    if (TextUtils.equals("Native", uniformAd.getEVLAdFormat())) {
                        // adc native ad
                        AdcOpenNativeAdActivity.setUniformAd(uniformAd);
                        AdcOpenNativeAdActivity.startActivity(SDKWrapper.shared().getActivity());
                    } else {
                        uniformAd.render(SDKWrapper.shared().getActivity());
                    }
                }
            }
        });
        // A false return from Magnet.triggerOpenAd is reported to Cocos as an "other" failure.
        if (!isSuccess) {
            onOpenAdFailed(requestId);
        }
    }
}
