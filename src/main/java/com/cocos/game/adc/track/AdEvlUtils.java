/*
 * Builds event maps for the life of one ad and records preload results. The ad-event methods skip
 * when space, placement or ad is null; otherwise they fill an EvtData from the ad's request plus
 * after-render details. Impression and click maps are returned and also sent to the AdcManager
 * track listener; impression revenue is only sent; fill-fail and close maps are only returned.
 * Preload methods send JSON properties to the ThinkingAnalytics instance held by AppActivity. They
 * share a static count of MAX network errors that starts network checks once it reaches five.
 */
package com.cocos.game.adc.track;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.cocos.game.AppActivity;
import com.cocos.game.adc.AdcManager;
import com.cocos.game.adc.bean.AdPlacement;
import com.cocos.game.adc.bean.AdSpace;
import com.cocos.game.adc.listeners.OnThunderTrackListener;
import com.cocos.game.adc.platform.UniformAd;
import com.cocos.game.adc.platform.max.ApplovinMAXAd;
import com.cocos.game.adc.request.AdcError;
import com.cocos.game.adc.util.AppAdUtils;
import com.cocos.game.util.NetworkDiagnosisHelper;

import java.util.HashMap;

import org.json.JSONObject;

public class AdEvlUtils {

    /**
     * Public preload event names; the retry variants are chosen by the isRetry flag.
     */
    public static final String AD_PRELOAD = "ad_preload";
    public static final String AD_PRELOAD_SUCC = "ad_preload_succ";
    public static final String AD_PRELOAD_FAIL = "ad_preload_fail";
    public static final String AD_PRELOAD_RETRY = "ad_preload_retry";
    public static final String AD_PRELOAD_RETRY_SUCC = "ad_preload_retry_succ";
    public static final String AD_PRELOAD_RETRY_FAIL = "ad_preload_retry_fail";
    public static final String THD_AD_IMPRESS = "THD_AD_IMPRESS";

    private static final String THD_AD_CLICK = "THD_AD_CLICK";
    /**
     * Counts MAX preload failures with network error codes. A MAX preload success resets it, and
     * so does a run of the network checks.
     */
    private static int maxPreloadNetworkErrorCount;

    public static HashMap<String, Object> adClientFilledFail(AdSpace adSpace, AdPlacement adPlacement, UniformAd uniformAd, int errorCode, String errorUserInfo) {
        if (adSpace == null || adPlacement == null || uniformAd == null) return null;
        // The ad is flagged rendered before the map is built; the map is returned but not sent to
        // the listener.
        uniformAd.setRendered(true);

        EvtData evtData = new EvtData(uniformAd.getRequest());
        evtData.setAfterRenderParams(adSpace, adPlacement, uniformAd);
        evtData.setErrorCode(errorCode);
        evtData.setErrorUserInfo(errorUserInfo);
        HashMap<String, Object> evt = evtData.getEvtDataMap();
        //广告回执
        return evt;
    }

    public static void adImpressionRevenue(AdSpace adSpace, AdPlacement adPlacement, UniformAd uniformAd, String adRevenue, String adCurrencyCode, int adPrecisionType) {
        if (adSpace == null || adPlacement == null || uniformAd == null) return;
        // The flag is set before any reporting, so GoAdPaidEventManager skips later payments for
        // this ad even when no listener is set.
        uniformAd.setRevenueTracked(true);
        EvtData evtData = new EvtData(uniformAd.getRequest());
        evtData.setAdRevenue(adRevenue);

        String adPrecisionTypeStr = null;
        // Maps the integer precision codes from Google's AdValue to names. Any other value, such
        // as the -1 passed for MAX revenue, leaves the field unset.
        switch (adPrecisionType) {
            case 1:
                adPrecisionTypeStr = "ESTIMATED";
                break;
            case 3:
                adPrecisionTypeStr = "PRECISE";
                break;
            case 0:
                adPrecisionTypeStr = "UNKNOWN";
                break;
            case 2:
                adPrecisionTypeStr = "PUBLISHER_PROVIDED";
                break;
            default:
                adPrecisionTypeStr = null;
                break;
        }
        if (!TextUtils.isEmpty(adCurrencyCode))
            evtData.setAdCurrencyCode(adCurrencyCode);
        if (!TextUtils.isEmpty(adPrecisionTypeStr))
            evtData.setPrecisionType(adPrecisionTypeStr);
        evtData.setAfterRenderParams(adSpace, adPlacement, uniformAd);

        //太极事件处理
        OnThunderTrackListener trackListener = AdcManager.getInstance().getOnThunderTrackListener();
        if (trackListener != null)
            trackListener.onTrack("MAG_IMPRESS_REVENUE", evtData.getEvtDataMap());
    }

    public static HashMap<String, Object> adUserClick(AdSpace adSpace, AdPlacement adPlacement, UniformAd uniformAd) {
        if (adSpace == null || adPlacement == null || uniformAd == null) return null;
        EvtData evtData = new EvtData(uniformAd.getRequest());
        evtData.setAfterRenderParams(adSpace, adPlacement, uniformAd);
        HashMap<String, Object> evt = evtData.getEvtDataMap();
        OnThunderTrackListener trackListener = AdcManager.getInstance().getOnThunderTrackListener();
        // The click event is sent on every call; unlike impressions, clicks have no once-per-ad
        // guard.
        if (trackListener != null) trackListener.onTrack(THD_AD_CLICK, evt);
        return evt;
    }

    /**
     * Only builds and returns the map; nothing goes to the listener.
     */
    public static HashMap<String, Object> adUserClose(AdSpace adSpace, AdPlacement adPlacement, UniformAd uniformAd) {
        if (adSpace == null || adPlacement == null || uniformAd == null) return null;
        EvtData evtData = new EvtData(uniformAd.getRequest());
        evtData.setAfterRenderParams(adSpace, adPlacement, uniformAd);
        HashMap<String, Object> evt = evtData.getEvtDataMap();
        return evt;
    }

    public static HashMap<String, Object> adUserImpress(AdSpace adSpace, AdPlacement adPlacement, UniformAd uniformAd) {
        if (adSpace == null || adPlacement == null || uniformAd == null) return null;
        // Each ad reports its impression once: the first call sets the status, and later calls
        // return null without sending.
        if (uniformAd.getAdImpressStatus()) return null;

        EvtData evtData = new EvtData(uniformAd.getRequest());
        uniformAd.setAdImpressStatus(true);
        evtData.setAfterRenderParams(adSpace, adPlacement, uniformAd);
        HashMap<String, Object> evt = evtData.getEvtDataMap();

        OnThunderTrackListener trackListener = AdcManager.getInstance().getOnThunderTrackListener();
        if (trackListener != null)
            trackListener.onTrack(THD_AD_IMPRESS, evt);
        return evt;
    }

    /**
     * Does nothing while the analytics instance is null.
     */
    private static void trackEvent(String eventName, JSONObject properties) {
        ThinkingAnalyticsSDK thinkingAnalyticsSDK = AppActivity.sThinkingAnalyticsSDK;
        if (thinkingAnalyticsSDK == null) {
            return;
        }
        thinkingAnalyticsSDK.track(eventName, properties);
    }

    public static void trackPreload(String spaceId, String adFormat, String adCondition, boolean isRetry, String source) {
        JSONObject properties = new JSONObject();
        // A failing put is swallowed and the event still goes out with the properties added before
        // it. ad_is_background is the inverse of the app's foreground state.
        try {
            properties.put("ad_space_id", spaceId); // 广告位 ID
            properties.put("ad_format", adFormat); // 广告形式
            properties.put("ad_condition", adCondition);
            properties.put("ad_is_background", !AppAdUtils.getInstance().isAppForeground());
            properties.put("ad_source", source);
        } catch (Exception e) {
        }
        String eventName = isRetry ? AD_PRELOAD_RETRY : AD_PRELOAD;
        trackEvent(eventName, properties);
    }

    public static void trackPreloadFailed(UniformAd ad, String adCondition, @NonNull AdcError error, boolean isRetry) {
        if (ad == null) return;
        JSONObject properties = new JSONObject();
        int errorCode = error.getErrorCode();
        try {
            // The space ID is null when the ad has no raw ad space.
            properties.put("ad_space_id", ad.getRawAdSpace() != null? ad.getRawAdSpace().getSpaceId(): null); // 广告位 ID
            properties.put("ad_format", ad.getEVLAdFormat()); // 广告形式
            properties.put("ad_load_time", ad.getConsumingTime()); // 加载耗时
            properties.put("ad_condition", adCondition); // 加载之前的广告状态
            properties.put("ad_is_background", !AppAdUtils.getInstance().isAppForeground());
            properties.put("error_code", errorCode); // errorCode
            properties.put("error_message", error.getErrorMsg()); // errorMsg
            properties.put("ad_source", ad.getEVLAdSource()); // 广告接入来源
        } catch (Exception e) {
        }
        String eventName = isRetry? AD_PRELOAD_RETRY_FAIL: AD_PRELOAD_FAIL;
        trackEvent(eventName, properties);
        // 监控max sdk error
        if (ad instanceof ApplovinMAXAd && AdcError.isMAXNetworkErrorCode(errorCode)) {
            maxPreloadNetworkErrorCount += 1;
        }
        // The threshold is checked on every failure. Example: the fifth counted MAX network
        // failure runs the network check, the preload network error event and setSelfDNS, then
        // resets the count to 0. Without a main activity the count stays at five or more. The
        // checks then run at the next failure of any ad that finds one.
        if (maxPreloadNetworkErrorCount >= 5) {
            final AppActivity mainActivity = AppAdUtils.getInstance().getMainActivity();
            if (mainActivity != null) {
                maxPreloadNetworkErrorCount = 0;
                mainActivity.checkNetworkStatus();
                mainActivity.sendPreloadNetworkErrorEvent();
                NetworkDiagnosisHelper.setSelfDNS();
            }
        }
    }

    public static void trackPreloadSuccess(UniformAd ad, String adCondition, boolean isRetry) {
        if (ad == null) return;
        JSONObject properties = new JSONObject();
        try {
            AdSpace adSpace = ad.getRawAdSpace();
            properties.put("ad_space_id", adSpace != null? adSpace.getSpaceId(): null); // 广告位 ID
            properties.put("ad_format", ad.getEVLAdFormat()); // 广告形式
            properties.put("ad_load_time", ad.getConsumingTime()); // 加载耗时
            properties.put("ad_source", ad.getEVLAdSource()); // 广告加载平台
            properties.put("mediation_source", ad.getEVLAdMediationSource()); // 广告平台
            properties.put("ad_condition", adCondition); // 加载之前的广告状态
            properties.put("ad_is_background", !AppAdUtils.getInstance().isAppForeground());
            properties.put("ad_track_id", ad.getTrackId());
            properties.put("ad_revenue", ad.getRevenue());
        } catch (Exception e) {
        }
        String eventName = isRetry? AD_PRELOAD_RETRY_SUCC: AD_PRELOAD_SUCC;
        trackEvent(eventName, properties);
        // A MAX preload success clears the error count, so only failures since the last MAX
        // success count toward five.
        if (ad instanceof ApplovinMAXAd) {
            maxPreloadNetworkErrorCount = 0;
        }
        // Runs for every successful preload, MAX or not, when a main activity exists.
        final AppActivity mainActivity = AppAdUtils.getInstance().getMainActivity();
        if (mainActivity != null) {
            mainActivity.checkOnlineWhenAdRequested();
        }
    }

}
