/*
 * Connects the game script's ad requests to the Magnet ad layer and reports ad revenue,
 * impressions and triggers to analytics, Adjust and Firebase. init(...) creates the single
 * instance, and getInstance() throws until init has run. The constructor gets the per-format ad
 * singletons, then on a background thread starts Magnet and registers a listener that turns
 * Magnet's tracking keys into analytics events. Each show method parses a JSON parameter string
 * and, when no adSpaceId is given, falls back to an ad unit id under adConf in the remote config.
 * It then triggers that format's ad or reports failure for the requestId. Replies go back to the
 * game as named events with JSON payloads through the activity.
 */
package com.cocos.game;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.cocos.game.adc.Magnet;
import com.cocos.game.adc.listeners.AdCacheCallback;
import com.cocos.game.adc.listeners.OnInitializationListener;
import com.cocos.game.adc.listeners.OnThunderTrackListener;
import com.cocos.game.adc.platform.UniformAd;
import com.cocos.game.adc.process.AdCacheResult;
import com.cocos.game.adc.request.MagnetRequest;
import com.cocos.game.ads.AdCacheManager;
import com.cocos.game.ads.BannerAd;
import com.cocos.game.ads.InterstitialAd;
import com.cocos.game.ads.MRECAd;
import com.cocos.game.ads.NativeAd;
import com.cocos.game.ads.OpenAd;
import com.cocos.game.ads.RewardedAd;
import com.cocos.game.util.FcmUtil;
import com.cocos.game.util.Util;
import com.cocos.lib.JsbBridgeWrapper;
import com.cocos.service.SDKWrapper;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.brarinex.base.MagCoreConfig;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class AdsManager {
    private static final String TAG = "AdsManager";

    /**
     * Maps a requestId to the ad source and mediation source of its revenue event. Entries are
     * added only while the extend_data entry of a MAG_IMPRESS_REVENUE event is parsed, and only
     * when that JSON has a requestId. They hold whatever source values had been read earlier in
     * the same map iteration, so either value can still be an empty string.
     */
    public static HashMap<String, AdsManager.SourceInfo> revenueMap = new HashMap<>();
    /**
     * Marks each requestId for which an ad_impression event has been tracked. The revenue handler
     * checks get(...) == null, so only the first non-Banner revenue event per requestId produces
     * ad_impression. Nothing in this class removes entries.
     */
    public static HashMap<String, Boolean> hasImpressionMap = new HashMap<>();

    public static String recentlyClickFullScreenAdRequestID = "";
    // 记录最近一次全屏广告的request ID
    public static String recentlyImpressionFullScreenAdRequestID = "";

    public static String recentlyImpressionFullScreenAdType = "";

    /**
     * rewardedAd, interstitialAd, openAd and adCacheManager are set in the constructor. bannerAd,
     * nativeAd and mrecAd stay null until their show or hide method first runs, which is why the
     * lifecycle methods check those three for null.
     */
    private RewardedAd rewardedAd;
    private InterstitialAd interstitialAd;
    private BannerAd bannerAd;
    private NativeAd nativeAd;
    private MRECAd mrecAd;
    private OpenAd openAd;
    private AdCacheManager adCacheManager;
    private JsbBridgeWrapper jsbBridgeWrapper;
    /**
     * The show methods expect this to hold an adConf object. That object supplies the fallback
     * unit ids interstitial, rewarded, native, banner, mrec and open, plus firstRewarded and
     * firstInterstitial. While it is null, every show method reports failure instead of triggering
     * an ad.
     */
    private JSONObject remoteConfig;
    private ThinkingAnalyticsSDK thinkingAnalyticsSDK;
    private FirebaseAnalytics firebaseAnalytics;

    /**
     * volatile so the double-checked locking in init publishes a fully constructed instance to
     * other threads.
     */
    private volatile static AdsManager instance;

    private static boolean hasDonePreloadAd = false;

    /**
     * Private so that the only way to construct is init(...). Ad singletons are created first, so
     * show calls can work before Magnet finishes initializing in the background task started
     * below.
     */
    private AdsManager(JsbBridgeWrapper jsbBridgeWrapper, ThinkingAnalyticsSDK thinkingAnalyticsSDK, JSONObject remoteConfig) {
        this.jsbBridgeWrapper = jsbBridgeWrapper;
        this.thinkingAnalyticsSDK = thinkingAnalyticsSDK;
        this.remoteConfig = remoteConfig;
        rewardedAd = RewardedAd.getInstance(jsbBridgeWrapper);
        interstitialAd = InterstitialAd.getInstance(jsbBridgeWrapper);
        adCacheManager = AdCacheManager.getInstance(jsbBridgeWrapper);
        openAd = OpenAd.getInstance(jsbBridgeWrapper);
        firebaseAnalytics = FirebaseAnalytics.getInstance(SDKWrapper.shared().getActivity());
        // A device ID stored by an earlier launch takes precedence and is published to
        // GameApplication.deviceID right away. When none is stored, the initialization callback
        // below chooses and saves one.
        String deviceID = GameApplication.sSharedPreferences.getString("RhythmRushDeviceId", null);
        if (deviceID != null && !deviceID.isEmpty()) {
            Log.e(TAG, "RhythmRushDeviceId: " + deviceID);
            GameApplication.deviceID = deviceID;
        }

        Log.e(TAG, "remoteConfig: " + remoteConfig);

        // Captured before the executor starts, so the reported ad_init_time includes thread
        // start-up as well as Magnet's own initialization.
        long startTime = System.currentTimeMillis();
        // Runs Magnet initialization and listener registration off the calling thread. Because
        // init builds the instance at most once, this task runs at most once per process.
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Magnet.initializeAd(new OnInitializationListener() {
                    @Override
                    public void onInitialized(boolean success, String errString) {

                        SharedPreferences sharedPreferences = GameApplication.sSharedPreferences;

                        // On success, the gaid is logged and, only on the first active day,
                        // written once as a user property and as a super property so later events
                        // carry it. A JSONException here just skips that step.
                        if (success) {
                            Log.e(TAG, "Magnet onInitialized：" + MagCoreConfig.gaid);
                            Log.e(TAG, "thinkingAnalyticsSDK deviceID：" + thinkingAnalyticsSDK.getDeviceId());
                            if (Util.isFirstDayActive()) {
                                try {
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("gaid", MagCoreConfig.gaid);
                                    thinkingAnalyticsSDK.user_setOnce(jsonObject);
                                    thinkingAnalyticsSDK.setSuperProperties(jsonObject);
                                } catch (JSONException e) {
                                }
                            }
                        }
                        // The ad_init_time event is tracked on both success and failure, and the
                        // error string is added only on failure. A JSONException from a put also
                        // skips the FCM token check that follows.
                        try {
                            long endTime = System.currentTimeMillis();
                            long useTime = endTime - startTime;
                            Log.e(TAG, "Magnet onInitialized：" + useTime);
                            JSONObject adInitTimeJson = new JSONObject();
                            adInitTimeJson.put("ad_init_time", useTime);
                            adInitTimeJson.put("ad_init_success", success);
                            if (!success && errString != null) {
                                adInitTimeJson.put("ad_init_error", errString);
                            }
                            thinkingAnalyticsSDK.track("ad_init_time", adInitTimeJson);
                            FcmUtil.checkAndSendToken();
                        } catch (JSONException e) {
                        }

                        // Chooses a device ID only when none was stored: the gaid if it is
                        // non-empty, otherwise the analytics SDK's device ID. It is saved under
                        // the same preference key read in the constructor, so later launches reuse
                        // it. This runs even when initialization failed.
                        if (GameApplication.deviceID == null || GameApplication.deviceID.isEmpty()) {
                            if (MagCoreConfig.gaid != null && !MagCoreConfig.gaid.isEmpty()) {
                                GameApplication.deviceID = MagCoreConfig.gaid;
                            } else {
                                GameApplication.deviceID = thinkingAnalyticsSDK.getDeviceId();
                            }
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("RhythmRushDeviceId", GameApplication.deviceID);
                            editor.apply();
                            Log.e(TAG, "SharedPreferences set RhythmRushDeviceId: " + GameApplication.deviceID);
                        }
                    }
                });

                // Receives Magnet's tracking callbacks as a key plus a raw HashMap and forwards
                // them to analytics depending on the key.
                Magnet.setOnThunderTrackListener(new OnThunderTrackListener() {
                    @Override
                    public void onTrack(String key, HashMap hashMap) {
                        try {
                            Log.e(TAG, "onTrack key =  " + key);
                            // Keys not listed here are ignored. The whole switch sits inside catch
                            // (Exception), so any runtime failure, such as a non-numeric revenue
                            // value, drops the rest of that event silently.
                            switch (key) {
                                case "MAG_IMPRESS_REVENUE":
                                    Bundle params = new Bundle();
                                    // One impression per revenue event. The revenue network and
                                    // unit are filled in from the ad_mediation_source and
                                    // ad_format entries as they are met in the loop.
                                    AdjustAdRevenue adRevenue = new AdjustAdRevenue("applovin_max_sdk");
                                    adRevenue.setAdImpressionsCount(1);
                                    Iterator it = hashMap.entrySet().iterator();
                                    double value = 0;
                                    String currency = "";
                                    String adSource = "";
                                    String adSpaceID = "";
                                    String mediationSource = "";
                                    String adFormat = "";
                                    String precisionType = "";
                                    String adTrackID = "";
                                    String adPositionName = "";
                                    String requestId = "";
                                    double interstitialRevenue = 0;
                                    // Defaults to true unless extend_data carries an is_cached
                                    // value.
                                    boolean isCached = true;
                                    while (it.hasNext()) {
                                        Map.Entry entry = (Map.Entry) it.next();
                                        String mapKey = (String) entry.getKey();
                                        Object mapValue = entry.getValue();
                                        Log.e(TAG, "onTrack: MAG_IMPRESS_REVENUE" + mapKey + ":" + mapValue);
                                        // The revenue is parsed from its string form. A null value
                                        // becomes "null" and throws NumberFormatException, which
                                        // the outer catch swallows, so no revenue is reported for
                                        // that event.
                                        if (mapKey.equals("ad_revenue")) {
                                            value = Double.parseDouble(String.valueOf(mapValue));
                                            params.putDouble("value", value);
                                            Log.e(TAG, "HashMap key = " + mapKey + " value = " + value);
                                        } else if (mapKey.equals("ad_currency_code")) {
                                            // A null currency becomes "USD" here, and an absent
                                            // currency is defaulted to "USD" after the loop.
                                            currency = String.valueOf((mapValue == null ? "USD" : mapValue));
                                        } else {
                                            // Null values for the other keys are skipped so they
                                            // never reach the Firebase bundle or the local fields.
                                            if (mapValue == null) {
                                                continue;
                                            }
                                            // Every remaining non-null entry, extend_data
                                            // included, is copied as a string into the bundle used
                                            // for both Firebase events below.
                                            params.putString(mapKey, String.valueOf(mapValue));
                                            Log.e(TAG, "HashMap key = " + mapKey + " value = " + String.valueOf(mapValue));

                                            if (mapKey.equals("ad_source")) {
                                                adSource = String.valueOf(mapValue);
                                            }
                                            if (mapKey.equals("ad_mediation_source")) {
                                                adRevenue.setAdRevenueNetwork(String.valueOf(mapValue));
                                                mediationSource = String.valueOf(mapValue);
                                            }
                                            if (mapKey.equals("ad_format")) {
                                                adRevenue.setAdRevenueUnit(String.valueOf(mapValue));
                                                adFormat = String.valueOf(mapValue);
                                            }
                                            if (mapKey.equals("precision_type")) {
                                                precisionType = String.valueOf(mapValue);
                                            }
                                            if (mapKey.equals("ad_track_id")) {
                                                adTrackID = String.valueOf(mapValue);
                                            }
                                            if (mapKey.equals("ad_space_id")) {
                                                adSpaceID = String.valueOf(mapValue);
                                            }
                                            // extend_data is a JSON string. name gives the ad
                                            // position, is_cached overrides the default, requestId
                                            // keys revenueMap and the impression dedupe, and
                                            // interstitialRevenue is optional.
                                            if (mapKey.equals("extend_data")) {
                                                String extendDataString = String.valueOf(mapValue);
                                                try {
                                                    JSONObject jsonObject = new JSONObject(extendDataString);
                                                    if (jsonObject.has("name")) {
                                                        adPositionName = jsonObject.getString("name");
                                                    }
                                                    if (jsonObject.has("is_cached")) {
                                                        isCached = jsonObject.getBoolean("is_cached");
                                                    }
                                                    Log.e(TAG, "onTrack extend_data: " + jsonObject);
                                                    // getString throws when requestId is missing. The
                                                    // catch then resets only adPositionName, revenueMap
                                                    // is not updated, interstitialRevenue stays 0, and
                                                    // requestId stays empty, so no ad_impression event
                                                    // follows. An is_cached value read before the throw
                                                    // is kept.
                                                    requestId = jsonObject.getString("requestId");
                                                    AdsManager.revenueMap.put(requestId, new AdsManager.SourceInfo(adSource, mediationSource));
                                                    if (jsonObject.has("interstitialRevenue")) {
                                                        interstitialRevenue = jsonObject.getDouble("interstitialRevenue");
                                                    }
                                                } catch (JSONException e) {
                                                    adPositionName = "";
                                                }
                                            }
                                        }
                                    }
                                    // Covers a currency entry that was absent altogether. A null
                                    // entry was already turned into "USD" in the loop.
                                    if (currency.isEmpty()) {
                                        currency = "USD";
                                    }
                                    params.putString("ad_platform", "Magnet");
                                    params.putString("currency", currency);
                                    firebaseAnalytics.logEvent("Ad_Impression_Revenue", params);

                                    // Passes this impression's value to Util.
                                    // checkAdjustAdConditions and checkFirebaseAdConditions later
                                    // compare Util.getAdRevenue() against their thresholds.
                                    Util.setAdRevenue(value);
                                    adRevenue.setRevenue(value, currency);
                                    // Adjust receives the revenue only when Util allows Adjust.
                                    // Firebase receives it unconditionally on the line above.
                                    if (Util.isShouldSupportAdjust()) {
                                        Adjust.trackAdRevenue(adRevenue);
                                    }

                                    try {
                                        // The standard AD_IMPRESSION event is skipped for the two
                                        // ad_source values compared here and sent for every other
                                        // source.
                                        if (!"Admob".equals(adSource) && !"Admob Mediation".equals(adSource)) {
                                            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.AD_IMPRESSION, params);
                                            Log.e(TAG, "onTrack: FirebaseAnalytics.Event.AD_IMPRESSION" + params.toString());
                                        }
                                        boolean isNewUserFirst = false;
                                        // isNewUserFirst is true when the unit equals adConf's
                                        // firstRewarded or firstInterstitial. If adConf or either
                                        // key is missing, getJSONObject/getString throws. The
                                        // catch then skips the ad_revenue and ad_impression events
                                        // and the onAdRevenue reply.
                                        if (AdsManager.this.remoteConfig != null &&
                                                (adSpaceID.equals(AdsManager.this.remoteConfig.getJSONObject("adConf").getString("firstRewarded")) ||
                                                        adSpaceID.equals(AdsManager.this.remoteConfig.getJSONObject("adConf").getString("firstInterstitial")))) {
                                            isNewUserFirst = true;
                                        }
                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.putOpt("ad_unit_id", adSpaceID);
                                        jsonObject.putOpt("ad_source", adSource);
                                        jsonObject.putOpt("mediation_source", mediationSource);
                                        // "APP Open" is renamed "Appopen", the same format name
                                        // showOpenAd passes to trackTriggerAdStat. Other formats
                                        // pass through unchanged.
                                        jsonObject.putOpt("ad_format", adFormat.equals("APP Open") ? "Appopen" : adFormat);
                                        jsonObject.putOpt("ad_revenue", value);
                                        jsonObject.putOpt("ad_position", adPositionName);
                                        jsonObject.putOpt("precision_type", precisionType);
                                        jsonObject.putOpt("ad_track_id", adTrackID);
                                        jsonObject.putOpt("ad_currency_code", currency);
                                        jsonObject.putOpt("is_newuser_first", isNewUserFirst);

                                        Log.e(TAG, "ad_space_id 对比:" + Util.ad_source_space_id + " " + adSpaceID);
                                        // When this impression is on the unit Util has recorded in
                                        // ad_source_space_id, Util's ad_source_revenue is attached
                                        // as max_lower_revenue.
                                        if (adSpaceID.equals(Util.ad_source_space_id)) {
                                            Log.e(TAG, "本次广告看的是谷歌高价广告，上报价值为:" + Util.ad_source_revenue);
                                            jsonObject.putOpt("max_lower_revenue", Util.ad_source_revenue);
                                        }

                                        // 当广告格式为Native时，将interstitialRevenue放入max_lower_revenue字段
                                        if (adFormat.equals("Native")) {
                                            // Only a positive value is used, and putOpt replaces
                                            // any max_lower_revenue set just above. For example, a
                                            // Native ad on the recorded unit with
                                            // interstitialRevenue 0.02 reports 0.02.
                                            if (interstitialRevenue > 0) {
                                                jsonObject.putOpt("max_lower_revenue", interstitialRevenue);
                                            }
                                        }

                                        thinkingAnalyticsSDK.track("ad_revenue", jsonObject);
                                        // Three conditions produce an ad_impression event: the
                                        // format is not Banner, requestId is non-empty, and this
                                        // is the first time the requestId is seen. The map entry
                                        // is added only after tracking.
                                        if (!adFormat.equals("Banner") && !requestId.isEmpty() && hasImpressionMap.get(requestId) == null) {
                                            JSONObject adImpressionObject = new JSONObject();
                                            adImpressionObject.putOpt("ad_unit_id", adSpaceID);
                                            adImpressionObject.putOpt("ad_source", adSource);
                                            adImpressionObject.putOpt("mediation_source", mediationSource);
                                            adImpressionObject.putOpt("ad_format", adFormat.equals("APP Open") ? "Appopen" : adFormat);
                                            adImpressionObject.putOpt("ad_position", adPositionName);
                                            adImpressionObject.putOpt("is_cached", isCached);
                                            adImpressionObject.putOpt("is_newuser_first", isNewUserFirst);
                                            adImpressionObject.putOpt("requestId", requestId);
                                            thinkingAnalyticsSDK.track("ad_impression", adImpressionObject);
                                            hasImpressionMap.put(requestId, true);
                                        }

                                        // The game receives the same payload as the ad_revenue
                                        // analytics event, sent with sendEventToCocos rather than
                                        // the foreground variant used for request replies.
                                        sendEventToCocos("onAdRevenue", jsonObject.toString());
                                    } catch (JSONException e) {

                                    }
                                    break;
                                // On the first active day, each impression advances Util's view
                                // count, and the counts 5 and 10 each send an Adjust event token.
                                // On any later day, each impression resets the count instead.
                                case "THD_AD_IMPRESS":
                                    boolean isFirstDayActive = Util.isFirstDayActive();
                                    Log.e(TAG, "setOnThunderTrackListener isFirstDayActive: " + isFirstDayActive);
                                    if (isFirstDayActive) {
                                        int adViewCount = Util.getAndIncreaseAdViewCount();
                                        Log.e(TAG, "setOnThunderTrackListener adViewCount: " + adViewCount);
                                        if (adViewCount == 5) {
                                            Util.sendEventToAdjust("fkexhb");
                                        }
                                        if (adViewCount == 10) {
                                            Util.sendEventToAdjust("4m1cc7");
                                        }
                                    } else {
                                        Util.resetAdViewCount();
                                    }
                                    break;
                                // Only ad_taichi_revenue (as the numeric value) and
                                // ad_taichi_threshold are copied. The currency is fixed to USD,
                                // and other entries are ignored.
                                case "MAG_TOTAL_REVENUE001":
                                    Bundle params3 = new Bundle();
                                    Iterator it3 = hashMap.entrySet().iterator();
                                    while (it3.hasNext()) {
                                        Map.Entry entry = (Map.Entry) it3.next();
                                        String mapKey = (String) entry.getKey();
                                        Object mapValue = entry.getValue();
                                        if (mapKey.equals("ad_taichi_revenue")) {
                                            params3.putDouble("value", Double.parseDouble(String.valueOf(mapValue)));
                                            Log.e(TAG, "HashMap key = " + mapKey + " value = " + Double.parseDouble(String.valueOf(mapValue)));
                                        } else if (mapKey.equals("ad_taichi_threshold")) {
                                            params3.putString("ad_taichi_threshold", String.valueOf(mapValue));
                                            Log.e(TAG, "HashMap key = " + mapKey + " value = " + String.valueOf(mapValue));
                                        }
                                    }
                                    params3.putString("currency", "USD");
                                    firebaseAnalytics.logEvent("Total_Ads_Revenue_001", params3);
                                    break;
                                // The five LTV keys share one body, and the Firebase event name is
                                // the key itself. For example, MAG_LTV1day_Top20Percent logs an
                                // event of that exact name with value, threshold and USD.
                                case "MAG_LTV1day_Top10Percent":
                                case "MAG_LTV1day_Top20Percent":
                                case "MAG_LTV1day_Top30Percent":
                                case "MAG_LTV1day_Top40Percent":
                                case "MAG_LTV1day_Top50Percent":

                                    Bundle params2 = new Bundle();
                                    Iterator it2 = hashMap.entrySet().iterator();
                                    while (it2.hasNext()) {
                                        Map.Entry entry = (Map.Entry) it2.next();
                                        String mapKey = (String) entry.getKey();
                                        Object mapValue = entry.getValue();
                                        if (mapKey.equals("ad_taichi_revenue")) {
                                            params2.putDouble("value", Double.parseDouble(String.valueOf(mapValue)));
                                            Log.e(TAG, "HashMap key = " + mapKey + " value = " + Double.parseDouble(String.valueOf(mapValue)));
                                        } else if (mapKey.equals("ad_taichi_threshold")) {
                                            params2.putString("ad_taichi_threshold", String.valueOf(mapValue));
                                            Log.e(TAG, "HashMap key = " + mapKey + " value = " + String.valueOf(mapValue));
                                        }
                                    }
                                    params2.putString("currency", "USD");
                                    firebaseAnalytics.logEvent(key, params2);
                                    break;
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }
        });
    }

    /**
     * Throws IllegalStateException instead of returning null, so callers must run init(...) first.
     */
    public static AdsManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("AdsManager is not initialized, call init(...) method first.");
        }
        return instance;
    }

    /**
     * Double-checked locking creates the instance once. Later calls are ignored together with
     * their arguments, so a newer config has to go through updateAppRemoteConfigStatic.
     */
    public static void init(JsbBridgeWrapper jsbBridgeWrapper, ThinkingAnalyticsSDK thinkingAnalyticsSDK, JSONObject remoteConfig) {
        if (instance == null) {
            synchronized (AdsManager.class) {
                if (instance == null) {
                    instance = new AdsManager(jsbBridgeWrapper, thinkingAnalyticsSDK, remoteConfig);
                }
            }
        }
    }


    /**
     * A null argument is ignored, so the last non-null config stays in use.
     */
    public void updateAppRemoteConfig(JSONObject remoteConfig) {
        if (remoteConfig == null) {
            return;
        }
        this.remoteConfig = remoteConfig;
    }

    /**
     * Does nothing before init, because there is no instance to update.
     */
    public static void updateAppRemoteConfigStatic(JSONObject remoteConfig) {
        if (instance != null) {
            instance.updateAppRemoteConfig(remoteConfig);
        }
    }

    /**
     * Immutable pair of the ad source and mediation source recorded for one requestId in
     * revenueMap.
     */
    public static class SourceInfo {
        private String adSource;
        private String adMediationSource;

        public SourceInfo(String adSource, String adMediationSource) {
            this.adSource = adSource;
            this.adMediationSource = adMediationSource;
        }

        public String getAdMediationSource() {
            return this.adMediationSource;
        }

        public String getAdSource() {
            return this.adSource;
        }
    }

    /**
     * Parses {requestId, adSpaceId, cacheOnly, ...}. For example, {"requestId":"r1"} has an empty
     * adSpaceId, so adConf.interstitial is used. The first-interstitial flag compares that unit
     * with adConf.firstInterstitial, and then the trigger event is tracked and the ad requested.
     */
    public void showInterstitialAd(String paramsStr) {
        JSONObject paramsObj;
        String requestId = "";
        try {
            paramsObj = new JSONObject(paramsStr);
            requestId = paramsObj.optString("requestId");

            String spaceId = paramsObj.optString("adSpaceId");
            boolean cacheOnly = paramsObj.optBoolean("cacheOnly");
            Log.e(TAG, "showInterstitialAd:" + paramsStr);
            // With no remote config, failure is reported for the requestId even when it is empty.
            if (remoteConfig != null) {
                if (spaceId.isEmpty()) {
                    spaceId = remoteConfig.getJSONObject("adConf").getString("interstitial");
                }
                boolean isFirstInterstitial = spaceId.equals(remoteConfig.getJSONObject("adConf").getString("firstInterstitial"));
                // trackTriggerAdStat reads adSpaceId from the raw params, so the logged ad_unit_id
                // is the one passed in, not the fallback chosen above.
                trackTriggerAdStat(paramsObj, "Interstitial");

                interstitialAd.triggerInterstitialAd(spaceId, cacheOnly, requestId, paramsStr, isFirstInterstitial);
            } else {
                interstitialAd.onInterstitialAdFailed(requestId);
            }
        } catch (JSONException e) {
            // Failure is reported only if requestId was parsed before the exception. An
            // unparseable string leaves it empty and nothing is sent, while a missing adConf key
            // still reports failure for the parsed id.
            if (!requestId.isEmpty()) {
                interstitialAd.onInterstitialAdFailed(requestId);
            }
        }
    }

    /**
     * Mirrors showInterstitialAd, with the rewarded and firstRewarded adConf keys. It triggers
     * through RewardedAd.getInstance(jsbBridgeWrapper) and reports failures through the rewardedAd
     * field filled by the same call in the constructor.
     */
    public void showRewardedAd(String paramsStr) {
        JSONObject paramsObj;
        Log.e(TAG, "showRewardedAd:" + paramsStr);
        String requestId = "";

        try {
            paramsObj = new JSONObject(paramsStr);
            requestId = paramsObj.optString("requestId");
            String spaceId = paramsObj.optString("adSpaceId");
            boolean cacheOnly = paramsObj.optBoolean("cacheOnly");

            Log.e(TAG, "onShowVideoAd:" + requestId + "---cacheOnly---" + cacheOnly);
            if (remoteConfig != null) {
                if (spaceId.isEmpty()) {
                    spaceId = remoteConfig.getJSONObject("adConf").getString("rewarded");
                }
                boolean isFirstRewarded = spaceId.equals(remoteConfig.getJSONObject("adConf").getString("firstRewarded"));
                trackTriggerAdStat(paramsObj, "Rewarded");
                RewardedAd.getInstance(jsbBridgeWrapper).triggerRewardedAd(spaceId, cacheOnly, requestId, paramsStr, isFirstRewarded);
            } else {
                this.rewardedAd.onRewardedAdFailed(requestId);
            }
        } catch (JSONException e) {
            if (!requestId.isEmpty()) {
                this.rewardedAd.onRewardedAdFailed(requestId);
            }
        }
    }


    /**
     * Forwards a close to the rewarded handler. The null check only matters if the constructor's
     * getInstance returned null.
     */
    public void rewardAdClose(String requestId, String mediationId, String adUnitId) {
        if (this.rewardedAd != null) {
            this.rewardedAd.onAdClose(requestId, mediationId, adUnitId);
        }
    }

    public void interstitialAdClose(String requestId, String mediationId, String adUnitId) {
        if (this.interstitialAd != null) {
            this.interstitialAd.onAdClose(requestId, mediationId, adUnitId);
        }
    }

    /**
     * Tells the game a native ad closed. requestId is always included, and the sources only when
     * uniformAd is non-null. The reply is sent even if building the JSON failed part-way.
     */
    public void onNativeAdClosed(String requestId, UniformAd uniformAd) {
        JSONObject data = new JSONObject();
        try {
            data.putOpt("requestId", requestId);
            if (uniformAd != null) {
                data.putOpt("ad_source", uniformAd.getEVLAdSource());
                data.putOpt("mediation_source", uniformAd.getEVLAdMediationSource());
            }
            Log.e(TAG, "onAdClosed: " + data);
        } catch (Exception e) {
        }
        sendEventToCocosAtForeground("onNativeAdClosed", data.toString());
    }

    /**
     * Same payload rules as onNativeAdClosed, under the event name onMrecAdClosed.
     */
    public void onMRECAdClosed(String requestId, UniformAd uniformAd) {
        JSONObject data = new JSONObject();
        try {
            data.putOpt("requestId", requestId);
            if (uniformAd != null) {
                data.putOpt("ad_source", uniformAd.getEVLAdSource());
                data.putOpt("mediation_source", uniformAd.getEVLAdMediationSource());
            }
            Log.e(TAG, "onMrecAdClosed: " + data);
        } catch (Exception e) {
        }
        sendEventToCocosAtForeground("onMrecAdClosed", data.toString());
    }

    /**
     * Creates the native handler on first use. layoutType defaults to 0 through optInt. Unlike
     * interstitial and rewarded, failure is reported even when requestId is still empty.
     */
    public void showNativeAd(String paramsStr) {
        if (this.nativeAd == null) {
            this.nativeAd = NativeAd.getInstance(jsbBridgeWrapper);
        }

        String requestId = "";
        JSONObject paramsObj;
        try {
            paramsObj = new JSONObject(paramsStr);
            requestId = paramsObj.optString("requestId");
            String spaceId = paramsObj.optString("adSpaceId");
            int type = paramsObj.optInt("layoutType");

            Log.e(TAG, "showNativeAd:" + paramsStr);
            if (remoteConfig != null) {

                if (spaceId.isEmpty()) {
                    spaceId = remoteConfig.getJSONObject("adConf").getString("native");
                }

                nativeAd.triggerNativeAd(spaceId, requestId, paramsStr, type);

            } else {
                this.nativeAd.onNativeAdFailed(requestId);
            }
        } catch (JSONException e) {
            this.nativeAd.onNativeAdFailed(requestId);
        }
    }

    /**
     * requestId is required (getString), and nativeBannerLayoutType defaults to 0. Any exception,
     * not only JSONException, ends in onBannerAdFailed with whatever requestId was read.
     */
    public void showBannerAd(String paramsStr) {
        if (this.bannerAd == null) {
            this.bannerAd = BannerAd.getInstance(jsbBridgeWrapper);
        }
        JSONObject paramsObj;
        String requestId = "";
        try {
            paramsObj = new JSONObject(paramsStr);
            requestId = paramsObj.getString("requestId");
            String spaceId = paramsObj.optString("adSpaceId");
            int type = paramsObj.optInt("nativeBannerLayoutType");
            Log.e(TAG, "showBannerAd:" + paramsStr);
            if (remoteConfig != null) {

                if (spaceId.isEmpty()) {
                    spaceId = remoteConfig.getJSONObject("adConf").getString("banner");
                }

                bannerAd.triggerBannerAd(spaceId, requestId, type, paramsStr);

            } else {
                this.bannerAd.onBannerAdFailed(requestId);
            }
        } catch (Exception e) {
            this.bannerAd.onBannerAdFailed(requestId);
        }
    }

    /**
     * Creates the banner handler if needed, so hiding before any show still has an object to call.
     */
    public void hideBannerAd() {
        if (this.bannerAd == null) {
            this.bannerAd = BannerAd.getInstance(jsbBridgeWrapper);
        }
        this.bannerAd.hideBannerAd();
    }

    /**
     * requestId is required. cacheOnly and pos default to false and 0. Every failure path reports
     * the reason "request" for the requestId read so far.
     */
    public void showMRECAd(String paramsStr) {
        if (mrecAd == null) {
            mrecAd = MRECAd.getInstance(jsbBridgeWrapper);
        }
        String requestId = "";
        JSONObject paramsObj;
        try {
            paramsObj = new JSONObject(paramsStr);
            requestId = paramsObj.getString("requestId");
            String spaceId = paramsObj.optString("adSpaceId");
            boolean cacheOnly = paramsObj.optBoolean("cacheOnly");
            int pos = paramsObj.optInt("pos");
            Log.e(TAG, "showMRECAd:" + paramsStr);
            if (remoteConfig != null) {

                if (spaceId.isEmpty()) {
                    spaceId = remoteConfig.getJSONObject("adConf").getString("mrec");
                }

                mrecAd.triggerMrecAd(spaceId, cacheOnly, requestId, pos, paramsStr);

            } else {
                this.mrecAd.onMrecAdFailed(requestId, "request");
            }
        } catch (Exception e) {
            this.mrecAd.onMrecAdFailed(requestId, "request");
        }
    }

    /**
     * Creates the MREC handler if needed and hides it. The parameter string is not read.
     */
    public void hideMRECAd(String paramsStr) {
        if (mrecAd == null) {
            mrecAd = MRECAd.getInstance(jsbBridgeWrapper);
        }
        mrecAd.hideMRECAd();
    }

    /**
     * requestId is required. Unlike the interstitial and rewarded paths, trackTriggerAdStat runs
     * before the fallback to adConf.open, and failures are reported even with an empty requestId.
     */
    public void showOpenAd(String paramsStr) {
        JSONObject paramsObj;
        Log.e(TAG, "showOpenAd:" + paramsStr);
        String requestId = "";
        try {
            paramsObj = new JSONObject(paramsStr);
            requestId = paramsObj.getString("requestId");
            String spaceId = paramsObj.optString("adSpaceId");

            if (remoteConfig != null) {
                trackTriggerAdStat(paramsObj, "Appopen");
                if (spaceId.isEmpty()) {
                    spaceId = remoteConfig.getJSONObject("adConf").getString("open");
                }
                openAd.triggerOpenAd(spaceId, requestId, paramsStr);
            } else {
                openAd.onOpenAdFailed(requestId);
            }
        } catch (JSONException e) {
            openAd.onOpenAdFailed(requestId);
        }
    }

    /**
     * Both requestId and adSpaceId are required, and there is no fallback unit. Failures carry
     * -101 for an empty unit, -102 for a missing remote config and -103 for a JSON error, the last
     * one only when requestId was read.
     */
    public void startAdCachingProcess(String paramsStr) {
        String requestId = "";
        JSONObject paramsObj;
        try {
            paramsObj = new JSONObject(paramsStr);
            requestId = paramsObj.getString("requestId");
            String spaceId = paramsObj.getString("adSpaceId");
            Log.e(TAG, "startAdCachingProcess:" + paramsStr);
            if (remoteConfig != null) {

                if (!spaceId.isEmpty()) {
                    adCacheManager.startAdCachingProcessWithAdSpaceId(spaceId, requestId);
                } else {
                    adCacheManager.onAdCachingProcessFailed(requestId, -101, "adSpaceId is empty");
                }
            } else {
                adCacheManager.onAdCachingProcessFailed(requestId, -102, "remoteConfig is null");
            }
        } catch (JSONException e) {
            if (!requestId.isEmpty()) {
                adCacheManager.onAdCachingProcessFailed(requestId, -103, "JSONException");
            }
        }
    }

    /**
     * requestId, type and adSpaceId must all be present. The reply comes from
     * checkAdSpaceIdAdCacheStatus, or from onAdCacheStatusFailed with resultCode -100 when the
     * unit is empty, the config is null, or parsing fails after requestId was read.
     */
    public void getAdCacheStatus(String paramsStr) {
        String requestId = "";
        JSONObject paramsObj;
        try {
            paramsObj = new JSONObject(paramsStr);
            requestId = paramsObj.getString("requestId");
            // Read only so that a missing type counts as a JSON error. Its value is not used.
            paramsObj.getString("type");
            String spaceId = paramsObj.getString("adSpaceId");
            Log.e(TAG, "getAdCacheStatus:" + paramsStr);
            if (remoteConfig != null) {
                if (!spaceId.isEmpty()) {
                    checkAdSpaceIdAdCacheStatus(spaceId, requestId);
                } else {
                    onAdCacheStatusFailed(requestId);
                }
            } else {
                onAdCacheStatusFailed(requestId);
            }
        } catch (JSONException e) {
            if (!requestId.isEmpty()) {
                onAdCacheStatusFailed(requestId);
            }
        }
    }

    /**
     * Starts a fresh caching request only when Magnet reports no cache for the unit.
     * ad_retry_request is tracked first, then _succ or _fail when the callback finishes.
     */
    private void checkAdCacheStatus(String adSpaceId, String adFormat) {
        if (!Magnet.getAdCacheResult(adSpaceId).hasAdCache()) {
            Log.e(TAG, "checkAdCacheStatus: " + adSpaceId + " has no cache, startAdCachingProcess");
            try {
                JSONObject json = new JSONObject();
                json.put("ad_format", adFormat);
                json.put("ad_unit_id", adSpaceId);
                thinkingAnalyticsSDK.track("ad_retry_request", json);
            } catch (JSONException e) {
            }
            MagnetRequest request = new MagnetRequest.Builder(adSpaceId).build();
            // Measured from just before the caching request, so ad_load_time in either result
            // event is the callback delay in milliseconds.
            long startTime = System.currentTimeMillis();
            Magnet.startAdCachingProcess(request, new AdCacheCallback() {
                @Override
                public void onCacheProcessFinished(boolean success, UniformAd uniformAd, int errorCode, String errorMessage) {
                    if (success) {
                        Log.e(TAG, "checkAdCacheStatus onCacheProcessFinished: " + adSpaceId + " success");
                        try {
                            JSONObject json = new JSONObject();
                            json.put("ad_format", adFormat);
                            json.put("ad_unit_id", adSpaceId);
                            json.put("ad_source", uniformAd.getEVLAdSource());
                            json.put("mediation_source", uniformAd.getEVLAdMediationSource());
                            json.put("ad_load_time", System.currentTimeMillis() - startTime);
                            thinkingAnalyticsSDK.track("ad_retry_request_succ", json);
                        } catch (JSONException e) {
                        }
                    } else {
                        Log.e(TAG, "checkAdCacheStatus onCacheProcessFinished: " + adSpaceId + " fail:" + errorCode + " : " + errorMessage);
                        try {
                            JSONObject json = new JSONObject();
                            json.put("ad_format", adFormat);
                            json.put("ad_unit_id", adSpaceId);
                            json.put("ad_load_time", System.currentTimeMillis() - startTime);
                            json.put("error_code", errorCode);
                            json.put("error_message", errorMessage);
                            thinkingAnalyticsSDK.track("ad_retry_request_fail", json);
                        } catch (JSONException e) {
                        }
                    }
                }
            });
        } else {
            Log.e(TAG, "checkAdCacheStatus: " + adSpaceId + " has cache");
        }
    }

    /**
     * Replies with requestId, isCached and cacheCount. When cached, it adds the source, mediation
     * source and revenue of the first cached ad plus the comparison flag. When not cached, it adds
     * Magnet's resultCode instead.
     */
    private void checkAdSpaceIdAdCacheStatus(String adSpaceId, String requestId) {
        try {
            AdCacheResult adCacheResult = Magnet.getAdCacheResult(adSpaceId);
            JSONObject data = new JSONObject();
            data.put("requestId", requestId);
            data.put("isCached", adCacheResult.hasAdCache());
            data.put("cacheCount", adCacheResult.getCacheCount());
            if (adCacheResult.hasAdCache()) {
                // 当缓存成功时, 获取 UniformAd 对象
                List<UniformAd> uniformAdList = adCacheResult.getUniformAdList();
                UniformAd uniformAd = null;
                // A cached result with an empty or null list adds no source fields, and the reply
                // still says isCached true.
                if (uniformAdList != null && !uniformAdList.isEmpty()) {
                    uniformAd = uniformAdList.get(0); // 获取第一个缓存的广告
                }
                // 确认一下广告对象是否获取成功,再获取其他信息
                if (uniformAd != null) {
                    // 获取广告源
                    String adSource = uniformAd.getEVLAdSource();
                    String mediationSource = uniformAd.getEVLAdMediationSource();
                    double preEcpm = uniformAd.getRevenue();
                    data.put("ad_source", adSource);
                    data.put("mediation_source", mediationSource);
                    data.put("revenue", preEcpm);
                    data.put("shouldEnableAdComparison", Util.shouldEnableAdComparison());
                }
            } else {
                data.put("resultCode", adCacheResult.getCode());
            }
            Log.e(TAG, "checkAdSpaceIdAdCacheStatus: " + adSpaceId + ": " + data);
            // A JSONException skips the reply entirely, so the game gets no onAdCacheStatusRep for
            // that request.
            sendEventToCocosAtForeground("onAdCacheStatusRep", data.toString());
        } catch (JSONException e) {

        }
    }

    /**
     * requestId and an integer format are required. The format is passed straight to Magnet, and
     * the result is returned as canTrigger.
     */
    public void canTriggerFullScreenAd(String paramsStr) {
        Log.e(TAG, "canTriggerFullScreenAd: " + paramsStr);
        String requestId = "";
        JSONObject data;
        try {
            JSONObject jsonObject = new JSONObject(paramsStr);
            requestId = jsonObject.getString("requestId");
            int format = jsonObject.getInt("format");
            boolean canTriggerFullScreenAd = Magnet.canTriggerFullScreenAd(format);
            data = new JSONObject();
            data.put("requestId", requestId);
            data.put("canTrigger", canTriggerFullScreenAd);
            Log.e(TAG, "canTriggerFullScreenAd: " + data.toString());
            sendEventToCocosAtForeground("onAdCanTriggerFullScreenRep", data.toString());
        } catch (JSONException e) {
            // Built by hand, so the error reply works without JSONObject. requestId is empty here
            // if it could not be read.
            sendEventToCocosAtForeground("onAdCanTriggerFullScreenRep", "{\"requestId\":\"" + requestId + "\",\"canTrigger\":false}");
        }
    }

    /**
     * Local date as yyyy-MM-dd in the default locale. The daily counters below compare it as a
     * plain string, so they reset when the local date changes.
     */
    public String getCurrentDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return sdf.format(new Date());
    }

    /**
     * Returns the interstitial count stored for today. On the first call of a new day it stores
     * the new date, writes 0 and returns 0. For example, a stored date of yesterday with count 3
     * returns 0 today.
     */
    private int getReduceInters() {
        SharedPreferences preferences = GameApplication.sSharedPreferences;
        String savedDate = preferences.getString("key_date", "");
        String currentDate = getCurrentDate();
        if (!currentDate.equals(savedDate)) {
            SharedPreferences.Editor edit = GameApplication.sSharedPreferences.edit();
            edit.putString("key_date", currentDate);
            edit.putInt("key_reduce_interstitial_ad", 0);
            edit.apply();
            return 0;
        } else {
            return preferences.getInt("key_reduce_interstitial_ad", 0);
        }
    }

    /**
     * Stores the rewarded count and stamps it with today's date, so getReduceRewards returns it
     * until the date changes.
     */
    private void setReduceRewards(int count) {
        SharedPreferences preferences = GameApplication.sSharedPreferences;
        String currentDate = getCurrentDate();
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("key_date_reward", currentDate);
        edit.putInt("key_reduce_Reward_ad", count);
        edit.apply();

    }


    /**
     * Same daily reset as getReduceInters but with the rewarded keys. The first read on a new day
     * zeroes the count and returns 0.
     */
    private int getReduceRewards() {
        SharedPreferences preferences = GameApplication.sSharedPreferences;
        String savedDate = preferences.getString("key_date_reward", "");
        String currentDate = getCurrentDate();
        if (!currentDate.equals(savedDate)) {
            SharedPreferences.Editor edit = preferences.edit();
            edit.putString("key_date_reward", currentDate);
            edit.putInt("key_reduce_Reward_ad", 0);
            edit.apply();
            return 0;
        } else {
            return preferences.getInt("key_reduce_Reward_ad", 0);
        }

    }

    public JSONObject getRemoteConfig() {
        return remoteConfig;
    }

    /**
     * Casts the wrapper's activity to AppActivity, which is where the bridge to the game script
     * lives.
     */
    private void sendEventToCocos(String eventName, String eventStr) {
        ((AppActivity) SDKWrapper.shared().getActivity()).sendEventToCocos(eventName, eventStr);
    }

    /**
     * Used for every request reply in this class. Only the revenue notification goes through
     * sendEventToCocos.
     */
    private void sendEventToCocosAtForeground(String eventName, String eventStr) {
        ((AppActivity) SDKWrapper.shared().getActivity()).sendEventToCocosAtForeground(eventName, eventStr);
    }

    /**
     * Sends the Adjust token at most once per token: only while its count is 0 and the total
     * revenue strictly exceeds value[key]. For example, base 0.5 and total 0.6 with count 0 sends
     * it and raises the count to 1, after which it never fires again.
     */
    public void checkAdjustAdConditions(String key, String eventToken, JSONObject value) throws JSONException {
        double totalRevenue = Util.getAdRevenue();
        double baseRevenue = value.getDouble(key);
        int keyCount = Util.getKeyCount(eventToken);
        Log.e(TAG, "Adjust检查是否满足重复上报条件 checkAdConditions baseRevenue:" + baseRevenue + " key:" + key + " KeyCount:" + keyCount + " totalRevenue:" + totalRevenue);
        if (totalRevenue > baseRevenue && keyCount == 0) {
            Util.sendEventToAdjust(eventToken);
            Util.incrementKeyCount(eventToken);
            Log.e(TAG, "Adjust满足重复上报条件 key:" + key + " KeyCount:" + Util.getKeyCount(eventToken));
        }
    }


    /**
     * Target is base × count, so each check fires at most once and each firing raises the next
     * target. With base 0.5, count 0 gives target 0 and fires on the first check. Count 1 then
     * needs a total of at least 0.5, and count 2 at least 1.0.
     */
    public void checkFirebaseAdConditions(String key, JSONObject value) throws JSONException {
        double totalRevenue = Util.getAdRevenue();
        double baseRevenue = value.getDouble(key);
        double target = baseRevenue * Util.getKeyCount(key);
        Log.e(TAG, "firebase检查是否满足重复上报条件 checkAdConditions baseRevenue:" + baseRevenue + " key:" + key + " KeyCount:" + Util.getKeyCount(key) + " totalRevenue:" + totalRevenue);
        if (totalRevenue >= target) {
            Util.incrementKeyCount(key);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("value", value.getDouble(key));
            // The Firebase event name is the same key used for the count, and the payload value is
            // always the base threshold, not the total.
            Util.sendEventToFirebase(key, jsonObject.toString());
            Log.e(TAG, "firebase满足重复上报条件 key:" + key + " KeyCount:" + Util.getKeyCount(key));
        }
    }

    /**
     * Fixed failure reply for cache-status requests, with isCached false and resultCode -100.
     */
    private void onAdCacheStatusFailed(String requestId) {
        try {
            JSONObject json = new JSONObject();
            json.put("requestId", requestId);
            json.put("isCached", false);
            json.put("resultCode", -100);
            sendEventToCocosAtForeground("onAdCacheStatusRep", json.toString());
        } catch (JSONException e) {
        }
    }

    /**
     * The fields are read in order with get* calls. A missing field stops the later puts, but the
     * event is still tracked with what was gathered. For example, with no name the event carries
     * only ad_format.
     */
    private void trackTriggerAdStat(JSONObject data, String adFormat) {
        JSONObject json = new JSONObject();
        try {
            json.put("ad_format", adFormat);
            json.put("ad_position", data.getString("name"));
            json.put("ad_unit_id", data.getString("adSpaceId"));
            json.put("requestId", data.getString("requestId"));
            json.put("is_cached", data.getBoolean("is_cached"));
            Log.e(TAG, "trackTriggerAdStat: " + json.toString());
        } catch (JSONException e) {
        }
        thinkingAnalyticsSDK.track("ad_trigger", json);
    }

    /**
     * Only the banner takes part in pause and resume. Native and MREC only get onDestroy.
     */
    public void onPause() {
        if (bannerAd != null) {
            bannerAd.onPause();
        }
    }

    public void onResume() {
        if (bannerAd != null) {
            bannerAd.onResume();
        }
    }

    /**
     * Destroys only the handlers that have been created. Interstitial, rewarded and open ads are
     * not touched.
     */
    public void onDestroy() {
        if (bannerAd != null) {
            bannerAd.onDestroy();
        }
        if (nativeAd != null) {
            nativeAd.onDestroy();
        }
        if (mrecAd != null) {
            mrecAd.onDestroy();
        }
    }

    /**
     * Reports the back press as handled only when a banner handler exists and says so. Otherwise
     * the caller handles it.
     */
    public boolean onBackPressed() {
        if (bannerAd != null) {
            return bannerAd.onBackPressed();
        } else {
            return false;
        }
    }

    /**
     * Here the argument is the requestId itself, not JSON.
     */
    public void getAdShowingStatus(String requestId) {
        // isShowing is whatever Magnet.isCurrentActivityAd() returns when called. The hand-built
        // fallback reply reports false.
        try {
            JSONObject data = new JSONObject();
            data.put("requestId", requestId);
            data.put("isShowing", Magnet.isCurrentActivityAd());
            sendEventToCocosAtForeground("OnGetAdShowingStatusRep", data.toString());
        } catch (JSONException e) {
            sendEventToCocosAtForeground("OnGetAdShowingStatusRep", "{\"requestId\":\"" + requestId + "\",\"isShowing\":false}");
        }
    }
}
