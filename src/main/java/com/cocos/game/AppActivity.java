package com.cocos.game;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.cocos.game.fcm.FCMData;
import com.cocos.game.fcm.FCMNotification;
import com.cocos.game.thinking.GameTrackUtil;
import com.cocos.game.util.TaCocosCreatorProxyApi;
import com.cocos.lib.CocosActivity;
import com.cocos.lib.JsbBridgeWrapper;
import com.cocos.service.SDKWrapper;
import com.facebook.CallbackManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game activity. It creates the analytics SDK, starts the ad, billing and login managers,
 * registers the script events for ads, and is the way back to the script (sendEventToCocos*).
 */
public class AppActivity extends CocosActivity {
    private static final String TAG = "AppActivity";

    // ThinkingData project. Placeholders: the deployment's app id and receiver URL are not part of
    // the source.
    private static final String TA_APP_ID = "PLACEHOLDER_TA_APP_ID";
    private static final String TA_SERVER_URL = "https://ta-receiver.placeholder.invalid";

    /**
     * 广告预加载连续网络错误时发给脚本的事件
     */
    private static final String EVENT_PRELOAD_NETWORK_ERROR = "onAdPreloadNetworkError";

    public static ThinkingAnalyticsSDK sThinkingAnalyticsSDK;

    /**
     * One for the process: RhythmLoginManager keeps the first one it gets, so a recreated
     * activity must hand results to that same one.
     */
    private static CallbackManager callbackManager;

    /**
     * JsbBridgeWrapper keeps listeners for the whole process, so they are registered once even if
     * the activity is created again.
     */
    private static boolean hasSetupScriptEventListeners = false;

    /**
     * AdsManager entries the script calls; each script event has the method's name and passes its
     * string argument.
     */
    private static final String[] AD_SCRIPT_EVENTS = {
            "showInterstitialAd",
            "showRewardedAd",
            "showNativeAd",
            "showBannerAd",
            "hideBannerAd",
            "showMRECAd",
            "hideMRECAd",
            "showOpenAd",
            "startAdCachingProcess",
            "getAdCacheStatus",
            "canTriggerFullScreenAd",
            "getAdShowingStatus",
            "updateAppRemoteConfig"
    };

    private final Object foregroundLock = new Object();
    private boolean isActivityResumed = false;
    /**
     * Events for sendEventToCocosAtForeground that arrived while paused, in arrival order, each
     * {eventName, data}.
     */
    private final List<String[]> pendingForegroundEvents = new ArrayList<>();

    private NetworkMonitor networkMonitor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // CocosActivity registers this activity with SDKWrapper, which the managers below read.
        super.onCreate(savedInstanceState);

        if (sThinkingAnalyticsSDK == null) {
            sThinkingAnalyticsSDK = ThinkingAnalyticsSDK.sharedInstance(getApplicationContext(), TA_APP_ID, TA_SERVER_URL);
        }
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }
        networkMonitor = new NetworkMonitor(this);

        // The remote config arrives later from the script (updateAppRemoteConfig).
        AdsManager.init(JsbBridgeWrapper.getInstance(), sThinkingAnalyticsSDK, null);

        initBillingAndLogin();

        if (!hasSetupScriptEventListeners) {
            hasSetupScriptEventListeners = true;
            TaCocosCreatorProxyApi.setupScriptEventListeners(this);
            setupAdScriptEventListeners();
        }

        // A re-created activity (savedInstanceState != null) gets the same intent again; the
        // notification tap was already tracked then.
        if (savedInstanceState == null) {
            handleNotificationIntent(getIntent());
        }
    }

    private void initBillingAndLogin() {
        GoogleBillingManager.getInstance();
        RhythmLoginManager.init(callbackManager);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleNotificationIntent(intent);
    }

    /**
     * A tap on one of our notifications reaches here through SplashActivity, which forwards its
     * extras: the FCMData and whether it was a push or a client notification.
     */
    @SuppressWarnings("deprecation")
    private void handleNotificationIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Serializable data = intent.getSerializableExtra(SplashActivity.INTENT_NOTIFICATION_DATA);
        if (!(data instanceof FCMData)) {
            return;
        }
        int fcmType = intent.getIntExtra(SplashActivity.INTENT_FCM_TYPE, FCMNotification.TYPE_REAL_FCM);
        String source = fcmType == FCMNotification.TYPE_CLIENT_NOTIFICATION ? "client_notification" : "fcm_notification";
        GameTrackUtil.launchApp(source, (FCMData) data);
    }

    private void setupAdScriptEventListeners() {
        for (String event : AD_SCRIPT_EVENTS) {
            JsbBridgeWrapper.getInstance().addScriptEventListener(event, arg -> {
                SDKWrapper.shared().getActivity().runOnUiThread(() -> {
                    processAdScriptEvent(event, arg);
                });
            });
        }
    }

    private static void processAdScriptEvent(String event, String arg) {
        AdsManager adsManager = AdsManager.getInstance();
        switch (event) {
            case "showInterstitialAd":
                adsManager.showInterstitialAd(arg);
                break;
            case "showRewardedAd":
                adsManager.showRewardedAd(arg);
                break;
            case "showNativeAd":
                adsManager.showNativeAd(arg);
                break;
            case "showBannerAd":
                adsManager.showBannerAd(arg);
                break;
            case "hideBannerAd":
                adsManager.hideBannerAd();
                break;
            case "showMRECAd":
                adsManager.showMRECAd(arg);
                break;
            case "hideMRECAd":
                adsManager.hideMRECAd(arg);
                break;
            case "showOpenAd":
                adsManager.showOpenAd(arg);
                break;
            case "startAdCachingProcess":
                adsManager.startAdCachingProcess(arg);
                break;
            case "getAdCacheStatus":
                adsManager.getAdCacheStatus(arg);
                break;
            case "canTriggerFullScreenAd":
                adsManager.canTriggerFullScreenAd(arg);
                break;
            case "getAdShowingStatus":
                adsManager.getAdShowingStatus(arg);
                break;
            case "updateAppRemoteConfig":
                // A config that is not a JSON object is ignored and the current one kept.
                if (arg == null) {
                    break;
                }
                try {
                    AdsManager.updateAppRemoteConfigStatic(new JSONObject(arg));
                } catch (JSONException e) {
                    Log.e(TAG, "updateAppRemoteConfig: invalid config " + arg);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends an event to the script at once.
     */
    public void sendEventToCocos(String eventName, String data) {
        JsbBridgeWrapper.getInstance().dispatchEventToScript(eventName, data);
    }

    /**
     * Sends an event to the script at once while this activity is resumed; otherwise holds it
     * and sends it, in order with the other held events, in onResume.
     */
    public void sendEventToCocosAtForeground(String eventName, String data) {
        synchronized (foregroundLock) {
            if (!isActivityResumed) {
                pendingForegroundEvents.add(new String[]{eventName, data});
                return;
            }
        }
        sendEventToCocos(eventName, data);
    }

    private void flushForegroundEvents() {
        List<String[]> events;
        synchronized (foregroundLock) {
            isActivityResumed = true;
            events = new ArrayList<>(pendingForegroundEvents);
            pendingForegroundEvents.clear();
        }
        for (String[] event : events) {
            sendEventToCocos(event[0], event[1]);
        }
    }

    // ---- network check (AdEvlUtils calls these after ad preload results)

    /**
     * Probes the network and reports the result to the script (NetworkMonitor).
     */
    public void checkNetworkStatus() {
        networkMonitor.checkNetworkStatus();
    }

    /**
     * Tells the script that ad preloads keep failing with network errors.
     */
    public void sendPreloadNetworkErrorEvent() {
        sendEventToCocosAtForeground(EVENT_PRELOAD_NETWORK_ERROR, "");
    }

    /**
     * An ad loaded, so the network may be back: if the last check said offline, check again so
     * the script learns it is online.
     */
    public void checkOnlineWhenAdRequested() {
        if (!networkMonitor.isConnected()) {
            networkMonitor.checkNetworkStatus();
        }
    }

    // ---- lifecycle

    @Override
    protected void onResume() {
        super.onResume();
        AdsManager.getInstance().onResume();
        flushForegroundEvents();
    }

    @Override
    protected void onPause() {
        synchronized (foregroundLock) {
            isActivityResumed = false;
        }
        AdsManager.getInstance().onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        AdsManager.getInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // A banner that handles Back consumes it.
        if (AdsManager.getInstance().onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
