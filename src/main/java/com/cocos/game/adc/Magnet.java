/*
 * Static entry point for the ad layer. It initializes the base library, the tracker and
 * AdcManager, and forwards triggering, caching and cleanup calls to AdcManager or to the
 * per-format helpers. Most forwarding methods first call checkSDKNotInitFirst. When AdcManager is
 * not yet initialized, that check queues initialization on AdConfig.SINGLE_EXECUTOR and drops the
 * current request, reporting failure through the callback when one is given. Nothing here retries
 * a dropped request once initialization completes, so the caller must trigger it again.
 */
package com.cocos.game.adc;

import android.app.Activity;
import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cocos.game.adc.listeners.AdCacheCallback;
import com.cocos.game.adc.listeners.InterstitialAdCallback;
import com.cocos.game.adc.listeners.OnInitializationListener;
import com.cocos.game.adc.listeners.OnThunderTrackListener;
import com.cocos.game.adc.listeners.OpenAdCallback;
import com.cocos.game.adc.listeners.RewardEarnedCallback;
import com.cocos.game.adc.platform.UniformAd;
import com.cocos.game.adc.process.AdCacheResult;
import com.cocos.game.adc.process.AdCallback;
import com.cocos.game.adc.process.AdDisplayingProcess;
import com.cocos.game.adc.request.MagnetRequest;
import com.cocos.game.adc.util.AppAdUtils;
import com.cocos.game.adc.util.AppInterstitialAdUtils;
import com.cocos.game.adc.util.AppOpenAdUtils;
import com.cocos.game.adc.util.AppRewardAdUtils;
import com.cocos.game.util.AppUtils;
import com.brarinex.base.MagBase;
import com.brarinex.base.tracker.util.TrackerUtil;

import piano.tiles.pop.music.game.beat.tunes.master.R;

public class Magnet {
    /**
     * Maps adType 1 to the interstitial check, 2 to the rewarded check and 3 to the open ad check.
     * Any other value returns true without checking, and initialization is not required first.
     */
    public static boolean canTriggerFullScreenAd(int adType) {
        if (adType == 1) {
            return AppInterstitialAdUtils.getInstance().canTrigger();
        } else if (adType == 2) {
            return AppRewardAdUtils.getInstance().canTrigger();
        } else if (adType == 3) {
            return AppOpenAdUtils.getInstance().canTrigger();
        }
        return true;
    }

    private static boolean checkSDKNotInitFirst() {
        // Returns true and schedules initializeAd(null) whenever AdcManager is not initialized.
        // Each such call queues another attempt, and the single executor runs these attempts one
        // after another. Exceptions from initialization are swallowed, so a failed attempt shows
        // only as later calls still returning true.
        if (!AdcManager.getInstance().isInit()) {
            AdConfig.SINGLE_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        AdcManager.getInstance().initializeAd(null);
                    } catch (Exception e) {
                    }
                }
            });
            return true;
        }
        return false;
    }

    public static void destroyAdDisplayingProcess(AdDisplayingProcess adDisplayingProcess) {
        // Before initialization, the process is not destroyed and the caller is told nothing.
        if (checkSDKNotInitFirst()) {
            return;
        }
        AdcManager.getInstance().destroyAdDisplayingProcess(adDisplayingProcess);
    }

    public static void destroyUniformNativeAd(UniformAd uniformAd) {
        if (checkSDKNotInitFirst()) {
            return;
        }
        AdcManager.getInstance().destroyUniformNativeAd(uniformAd);
    }

    /**
     * Neither this call nor getAdCacheResult, isCurrentActivityAd or jumpToOtherProcess checks
     * initialization; each goes straight to its helper.
     */
    public static boolean finishCurrentAdActivity() {
        return AppAdUtils.getInstance().finishCurrentAdActivity();
    }

    @NonNull
    public static AdCacheResult getAdCacheResult(String spaceId) {
        return AdCache.getInstance().getAdCacheResult(spaceId);
    }

    /**
     * Runs MagBase.initialize first, then sets tracker type 1, then calls AdcManager.init. The app
     * name comes from the magnet_app_name string resource and the channel from
     * AppUtils.getApkChannel.
     */
    public static void init(Application application) {
        // 初始化APP基础库与埋点上报SDK
        MagBase.initialize(application, application.getString(R.string.magnet_app_name), AppUtils.getApkChannel(), null);
        TrackerUtil.initTrackerType(1);
        AdcManager.getInstance().init(application);
    }

    public static void initializeAd(@Nullable OnInitializationListener initializationListener) {
        // Unlike checkSDKNotInitFirst, this calls initializeAd on the caller's thread and passes
        // the listener through.
        AdcManager.getInstance().initializeAd(initializationListener);
    }

    public static boolean isCurrentActivityAd() {
        return AppAdUtils.getInstance().isTopActivityAd();
    }

    public static void jumpToOtherProcess() {
        AppAdUtils.getInstance().jumpToOtherProcess();
    }

    public static void setOnThunderTrackListener(OnThunderTrackListener listener) {
        AdcManager.getInstance().setOnThunderTrackListener(listener);
    }

    public static void startAdCachingProcess(@NonNull MagnetRequest request) {
        // Same as the two-argument form with no callback, so a request dropped before
        // initialization fails silently.
        startAdCachingProcess(request, null);
    }

    public static void stopTriggerRewardedAd() {
        AppRewardAdUtils.getInstance().stopTriggerCallback();
    }

    public static boolean triggerInterstitialAd(Activity activity, @NonNull MagnetRequest request, InterstitialAdCallback callback) {
        // When not yet initialized, onTriggerFailed fires on the calling thread and false is
        // returned; the interstitial helper is not consulted.
        if (checkSDKNotInitFirst()) {
            if (callback != null) {
                callback.onTriggerFailed();
            }
            return false;
        }
        return AppInterstitialAdUtils.getInstance().trigger(activity, request, callback);
    }

    /** 触发native或banner广告显示 */
    public static AdDisplayingProcess triggerNativeOrBannerAd(Activity activity, @NonNull MagnetRequest request, AdCallback callback) {
        // Returns null before initialization, so callers must handle a null process as well as
        // onFail.
        if (checkSDKNotInitFirst()) {
            if (callback != null) {
                callback.onFail();
            }
            return null;
        }
        return AdcManager.getInstance().startAdDisplayingProcess(activity, request, callback);
    }

    public static boolean triggerOpenAd(@NonNull MagnetRequest request, OpenAdCallback callback) {
        if (checkSDKNotInitFirst()) {
            if (callback != null) {
                callback.onFail();
            }
            return false;
        }
        return AppOpenAdUtils.getInstance().trigger(request, callback);
    }

    public static boolean triggerRewardedAd(Activity activity, @NonNull MagnetRequest request, RewardEarnedCallback callback) {
        if (checkSDKNotInitFirst()) {
            if (callback != null) {
                callback.onTriggerFailed();
            }
            return false;
        }
        return AppRewardAdUtils.getInstance().trigger(activity, request, callback);
    }

    /**
     * 主动开启缓存流程
     *
     * @param request 广告触发条件
     */
    public static void startAdCachingProcess(@NonNull MagnetRequest request, AdCacheCallback callback) {
        if (checkSDKNotInitFirst()) {
            if (callback != null) {
                // Reports failure with a null second argument, code -1 and a message saying
                // initialization is not complete.
                callback.onCacheProcessFinished(false, null, -1, "Magnet SDK init not complete");
            }
            return;
        }
        AdcManager.getInstance().startAdCachingProcess(request, callback);
    }
}
