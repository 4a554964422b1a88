/*
 * Shows a rewarded ad for one ad space and reports its outcome to the Cocos game layer as JSON
 * events tagged with the caller's requestId. triggerRewardedAd gives Magnet a callback whose
 * handlers share three one-element arrays for that round: whether an ad was shown, whether it was
 * clicked, and the info map from the show. These decide whether a reward is reported and whether a
 * later trigger failure is sent as a close or as a failure. Shows and clicks also update static
 * state in AdsManager: the once-per-requestId impression map and the most recent full-screen
 * impression and click ids.
 */
package com.cocos.game.ads;

import com.cocos.game.AdsManager;
import com.cocos.game.AppActivity;
import com.cocos.game.adc.Magnet;
import com.cocos.game.adc.listeners.RewardEarnedCallback;
import com.cocos.game.adc.request.MagnetRequest;
import com.cocos.lib.JsbBridgeWrapper;
import com.cocos.service.SDKWrapper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

//激励广告
public class RewardedAd {
    private static final String TAG = "RewardedAdManager";
    /**
     * Lazily created single instance, guarded by the synchronized getInstance.
     */
    private static RewardedAd rewardedAdManager;

    private JsbBridgeWrapper jsbBridgeWrapper;

    private RewardedAd(JsbBridgeWrapper jsbBridgeWrapper) {
        this.jsbBridgeWrapper = jsbBridgeWrapper;
    }

    /**
     * Only the first call's wrapper is stored; later calls return the existing instance and ignore
     * their argument.
     */
    public static synchronized RewardedAd getInstance(JsbBridgeWrapper jsbBridgeWrapper) {
        if (rewardedAdManager == null) {
            rewardedAdManager = new RewardedAd(jsbBridgeWrapper);
        }
        return rewardedAdManager;
    }

    //extendData: requestId, ad_source, mediation_source；adSpaceConfigString 为广告位配置 JSON
    private void onRewardedAdShowed(JSONObject extendData, String adSpaceConfigString) {
        // Unlike the open-ad version, this uses getString and getBoolean, so the first missing key
        // throws and leaves the later analytics fields unset. The onRewardedAdShow event is sent
        // before any parsing, so such a failure does not affect it.
        JSONObject thinkingAnalyticsJsonObject = new JSONObject();
        try {
            sendEventToCocos("onRewardedAdShow", extendData.toString());

            JSONObject adSpaceConfig = new JSONObject(adSpaceConfigString);
            //准备数数打点上传所需的数据
            thinkingAnalyticsJsonObject.putOpt("ad_format", adSpaceConfig.getString("ad_format"));
            thinkingAnalyticsJsonObject.putOpt("ad_position", adSpaceConfig.getString("name"));
            thinkingAnalyticsJsonObject.putOpt("ad_unit_id", adSpaceConfig.getString("adSpaceId"));
            thinkingAnalyticsJsonObject.putOpt("is_newuser_first", adSpaceConfig.getBoolean("is_newuser_first"));
            thinkingAnalyticsJsonObject.putOpt("is_cached", adSpaceConfig.getBoolean("is_cached"));
            thinkingAnalyticsJsonObject.putOpt("requestId", extendData.getString("requestId"));
            thinkingAnalyticsJsonObject.putOpt("ad_source", extendData.getString("ad_source"));
            thinkingAnalyticsJsonObject.putOpt("mediation_source", extendData.getString("mediation_source"));
        } catch (JSONException e) {
        }

        //如果 Map中没有当前请求 id ，则发送广告展示打点信息（同一请求只打点一次）
        if (AdsManager.hasImpressionMap.get(extendData.optString("requestId")) == null) {
            //上传数数信息
            AppActivity.sThinkingAnalyticsSDK.track("ad_impression", thinkingAnalyticsJsonObject);
            // The id is recorded after tracking, which keeps ad_impression to one per requestId
            // even when shows repeat.
            AdsManager.hasImpressionMap.put(extendData.optString("requestId"), true);
        }

        //记录上一个全屏广告展示成功的 requestId 
        AdsManager.recentlyImpressionFullScreenAdRequestID = extendData.optString("requestId");
        // Together with the id set just above, the type is overwritten on every show, including
        // repeats of the same requestId, so both always hold the latest rewarded show.
        AdsManager.recentlyImpressionFullScreenAdType = "Rewarded";
    }

    //发送消息给cocos
    private void sendEventToCocos(String event, String data) {
        ((AppActivity)SDKWrapper.shared().getActivity()).sendEventToCocos(event, data);
    }

    /**
     * Sends onRewardedAdClosed. It is reached from the close callback, from onTriggerFailed after
     * a shown ad, and from the JSON error path of onRewardEarned. Callers pass the sources through
     * String.valueOf, so a missing map entry arrives as the text "null".
     */
    public void onAdClose(String requestId, String adSource, String mediationSource) {
        JSONObject extendInfo = new JSONObject();
        try {
            extendInfo.putOpt("requestId", requestId);
            extendInfo.putOpt("ad_source", adSource);
            extendInfo.putOpt("mediation_source", mediationSource);
        } catch (JSONException e1) {
        }
        sendEventToCocos("onRewardedAdClosed", extendInfo.toString());
    }

    /**
     * Reports a failure with failedType "other"; it is called only when Magnet refuses the
     * trigger.
     */
    public void onRewardedAdFailed(String requestId) {
        JSONObject extendInfo = new JSONObject();
        try {
            extendInfo.putOpt("requestId", requestId);
            extendInfo.putOpt("failedType", "other");
        } catch (JSONException e1) {
        }
        sendEventToCocos("onRewardedAdFailed", extendInfo.toString());
    }

    public void triggerRewardedAd(String adSpaceId, boolean cacheOnly, String requestId, String adSpaceConfigString, boolean isNewUserFirst) {
        // These are one-element arrays because the anonymous callback may only capture effectively
        // final locals. The arrays let its handlers share changing state for this trigger, and
        // each call gets new ones.
        final Boolean[] adShowed = {false};
        final Boolean[] hasClicked = {false};
        final HashMap[] adInfoMap = {null};
        // Here cacheOnly comes from the caller, unlike the open ad, and no open-ad timeout is set.
        MagnetRequest magnetRequest = new MagnetRequest.Builder(adSpaceId).cacheOnly(cacheOnly)
                .extendData(adSpaceConfigString)
                .build();
        RewardedAd rewardedAd = RewardedAd.getInstance(this.jsbBridgeWrapper);
        boolean isSuccess = Magnet.triggerRewardedAd(SDKWrapper.shared().getActivity(), magnetRequest, new RewardEarnedCallback() {
            @Override
            public void onRewardEarned(boolean isEarnedReward) {
                // The reward counts if the SDK reports it as earned or if the ad was clicked
                // during this round. For example, a click followed by isEarnedReward false still
                // sends isRewardEarned true.
                boolean isRealEarned = hasClicked[0] || isEarnedReward;
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("requestId", requestId);
                    jsonObject.put("isRewardEarned", isRealEarned);
                    rewardedAd.sendEventToCocos("onRewardEarned", jsonObject.toString());
                } catch (JSONException e) {
                    // If building the reward JSON fails, a close is sent instead, using the source
                    // info saved by onAdShow.
                    onAdClose(requestId, String.valueOf(adInfoMap[0].get("ad_source")), String.valueOf(adInfoMap[0].get("ad_mediation_source")));
                }
            }

            @Override
            public void onAdClosed(HashMap map) {
                super.onAdClosed(map);

                try {
                    onAdClose(requestId, String.valueOf(map.get("ad_source")), String.valueOf(map.get("ad_mediation_source")));
                } catch (Exception e) {

                }
            }

            @Override
            public void onAdShow(HashMap map) {
                super.onAdShow(map);
                //记录在本轮展示过广告
                adShowed[0] = true;
                // The map is saved so that handlers with no map of their own, onRewardEarned's
                // error path and onTriggerFailed, can still report the ad source.
                adInfoMap[0] = map;
                JSONObject extendInfo = new JSONObject();
                try {
                    extendInfo.putOpt("requestId", requestId);
                    extendInfo.putOpt("ad_source", map.get("ad_source"));
                    extendInfo.putOpt("mediation_source", map.get("ad_mediation_source"));
                } catch (JSONException e) {
                }
                onRewardedAdShowed(extendInfo, adSpaceConfigString);
            }

            @Override
            public void onAdClicked(HashMap map) {
                super.onAdClicked(map);
                try {
                    //记录广告点击
                    hasClicked[0] = true;
                    // hasClicked is set before any parsing, so the click still counts toward the
                    // reward even if getString("name") throws. That throw skips the ad_click
                    // event, the recent-click id and the onFullScreenAdClick message.
                    JSONObject adSpaceConfig = new JSONObject(adSpaceConfigString);

                    JSONObject thinkingAnalyticsJsonObject = new JSONObject();
                    // ad_format is always "Rewarded", and is_newuser_first comes from the caller
                    // rather than from the config or the map.
                    thinkingAnalyticsJsonObject.putOpt("ad_format", "Rewarded");
                    thinkingAnalyticsJsonObject.putOpt("ad_position", adSpaceConfig.getString("name"));
                    thinkingAnalyticsJsonObject.putOpt("ad_unit_id", adSpaceId);
                    thinkingAnalyticsJsonObject.putOpt("ad_source", map.get("ad_source"));
                    thinkingAnalyticsJsonObject.putOpt("mediation_source", map.get("ad_mediation_source"));
                    thinkingAnalyticsJsonObject.putOpt("is_newuser_first", isNewUserFirst);

                    //上传数数信息
                    AppActivity.sThinkingAnalyticsSDK.track("ad_click", thinkingAnalyticsJsonObject);

                    //记录上一个点击的全屏广告的 RequestId
                    AdsManager.recentlyClickFullScreenAdRequestID = requestId;
                    // The payload of this message is the plain string "Rewarded", not JSON.
                    sendEventToCocos("onFullScreenAdClick", "Rewarded");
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
                    // Besides the error code, the error user info is passed as errorMessage, and
                    // failedType "render" marks a show failure.
                    extendInfo.putOpt("errorMessage", map.get("ad_error_userInfo"));
                    extendInfo.putOpt("failedType", "render");
                } catch (JSONException e2) {
                }
                rewardedAd.sendEventToCocos("onRewardedAdFailed", extendInfo.toString());
            }

            @Override
            public void onTriggerFailed() {
                // If the trigger fails after an ad was already shown in this round, Cocos receives
                // a close rather than a request failure.
                if (adShowed[0]) {
                    try {
                        //如果有广告加载失败，且之前有成功展示广告，则关闭广告；
                        onAdClose(requestId, String.valueOf(adInfoMap[0].get("ad_source")), String.valueOf(adInfoMap[0].get("ad_mediation_source")));
                    } catch (Exception e) {

                    }
                } else {
                    JSONObject extendInfo = new JSONObject();
                    try {
                        extendInfo.putOpt("requestId", requestId);
                        // The source fields are added only when a show info map has been saved.
                        if (adInfoMap[0] != null) {
                            extendInfo.putOpt("ad_source", adInfoMap[0].get("ad_source"));
                            extendInfo.putOpt("mediation_source", adInfoMap[0].get("ad_mediation_source"));
                        }
                        // failedType "request" separates this case from "render" show failures and
                        // from the "other" failure sent when the trigger is refused.
                        extendInfo.putOpt("failedType", "request");
                    } catch (JSONException e2) {
                    }
                    rewardedAd.sendEventToCocos("onRewardedAdFailed", extendInfo.toString());
                }
            }
        });
        // A false return from Magnet.triggerRewardedAd is reported as an "other" failure.
        if (!isSuccess) {
            onRewardedAdFailed(requestId);
        }

    }
}
