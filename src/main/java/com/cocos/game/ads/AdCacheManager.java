package com.cocos.game.ads;

import com.cocos.game.AppActivity;
import com.cocos.game.adc.Magnet;
import com.cocos.game.adc.listeners.AdCacheCallback;
import com.cocos.game.adc.platform.UniformAd;
import com.cocos.game.adc.request.MagnetRequest;
import com.cocos.lib.JsbBridgeWrapper;
import com.cocos.service.SDKWrapper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that starts caching an ad space on the game's request and reports the result to the
 * game as onAdCachingProcessRep.
 */
public class AdCacheManager {
    private static AdCacheManager adCacheManager;

    private AdCacheManager() {
    }

    /**
     * The bridge argument is never stored. Every call returns the same instance.
     */
    public static synchronized AdCacheManager getInstance(JsbBridgeWrapper jsbBridgeWrapper) {
        if (adCacheManager == null) {
            adCacheManager = new AdCacheManager();
        }
        return adCacheManager;
    }

    private void sendEventToCocosAtForeground(String event, String data) {
        ((AppActivity) SDKWrapper.shared().getActivity()).sendEventToCocosAtForeground(event, data);
    }

    /**
     * An ad already in the cache answers success at once. If the space is already being cached,
     * the answer comes when that run finishes.
     *
     * @param spaceId   广告位id
     * @param requestId 请求ID
     */
    public void startAdCachingProcessWithAdSpaceId(String spaceId, String requestId) {
        MagnetRequest request = new MagnetRequest.Builder(spaceId).build();
        Magnet.startAdCachingProcess(request, new AdCacheCallback() {
            @Override
            public void onCacheProcessFinished(boolean success, UniformAd uniformAd, int errorCode, String errorMessage) {
                if (success) {
                    onAdCachingProcessSucceeded(requestId, uniformAd);
                } else {
                    onAdCachingProcessFailed(requestId, errorCode, errorMessage);
                }
            }
        });
    }

    /**
     * ad_source, mediation_source and revenue are sent only when the cached ad is known. revenue
     * is -1 until the ad has reported one.
     */
    private void onAdCachingProcessSucceeded(String requestId, UniformAd uniformAd) {
        JSONObject data = new JSONObject();
        try {
            data.put("requestId", requestId);
            data.put("isSuccess", true);
            data.put("errorCode", 0);
            if (uniformAd != null) {
                data.putOpt("ad_source", uniformAd.getEVLAdSource());
                data.putOpt("mediation_source", uniformAd.getEVLAdMediationSource());
                data.putOpt("revenue", uniformAd.getRevenue());
            }
        } catch (JSONException ignored) {
        }
        sendEventToCocosAtForeground("onAdCachingProcessRep", data.toString());
    }

    /**
     * AdsManager sends -101 (empty adSpaceId), -102 (no remote config) and -103 (bad JSON); the
     * caching process sends its own codes.
     */
    public void onAdCachingProcessFailed(String requestId, int code, String msg) {
        JSONObject data = new JSONObject();
        try {
            data.put("requestId", requestId);
            data.put("isSuccess", false);
            data.put("errorCode", code);
            data.putOpt("errorMessage", msg);
        } catch (JSONException ignored) {
        }
        sendEventToCocosAtForeground("onAdCachingProcessRep", data.toString());
    }
}
