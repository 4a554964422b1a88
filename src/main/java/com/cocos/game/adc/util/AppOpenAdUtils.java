/*
 * Runs one app-open ad request at a time, optionally bounded by a timeout, and routes its outcome
 * to an OpenAdCallback. trigger starts a display process on the current activity and posts
 * loadTimeoutRunnable on the main handler; onSuccess and onFail remove that runnable, so whichever
 * comes first decides the outcome. On success with a callback set, the response is handed to the
 * callback to show. Without one, native ads open AdcOpenNativeAdActivity and other formats render
 * at once. The kept response lets clicks reach a native ad's own callback and lets
 * removeAdResponse destroy it.
 */
package com.cocos.game.adc.util;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.cocos.game.adc.AdcManager;
import com.cocos.game.adc.AppThread;
import com.cocos.game.adc.listeners.OpenAdCallback;
import com.cocos.game.adc.platform.UniformAd;
import com.cocos.game.adc.process.AdCallback;
import com.cocos.game.adc.process.AdDisplayingProcess;
import com.cocos.game.adc.request.AdResponse;
import com.cocos.game.adc.request.AdcError;
import com.cocos.game.adc.request.MagnetRequest;
import com.cocos.game.adc.ui.activity.AdcOpenNativeAdActivity;

import java.util.HashMap;

public class AppOpenAdUtils implements AdCallback {

    private abstract static class SingletonHolder {
        private static final AppOpenAdUtils instance = new AppOpenAdUtils();
    }

    public static AppOpenAdUtils getInstance() {
        return AppOpenAdUtils.SingletonHolder.instance;
    }

    private AdDisplayingProcess adDisplayingProcess;
    private OpenAdCallback callback;

    /**
     * Set only when onSuccess accepts a response; cleared by onFail and removeAdResponse.
     */
    private AdResponse mAppOpenAdResponse;

    /**
     * Fires after the request's timeout, or at once when no process could start; it destroys the
     * process and reports failure, dropping the callback so the failure is delivered to it once.
     */
    private final Runnable loadTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // 停止加载广告
            AdcManager.getInstance().destroyAdDisplayingProcess(adDisplayingProcess);
            adDisplayingProcess = null;
            if (callback != null) {
                callback.onFail();
                callback = null;
            }
        }
    };

    private AppOpenAdUtils() {
    }

    public boolean canTrigger() {
        return adDisplayingProcess == null && !AppAdUtils.getInstance().isTopActivityAd();
    }

    public AdResponse getAdResponse() {
        return mAppOpenAdResponse;
    }

    /**
     * Cancels the pending timeout before reporting, so the callback does not also get the timeout
     * failure.
     */
    @Override
    public void onFail() {
        AppThread.getMainHandler().removeCallbacks(loadTimeoutRunnable);
        if (callback != null) {
            callback.onFail();
        }
        callback = null;
        mAppOpenAdResponse = null;
        adDisplayingProcess = null;
    }

    /**
     * Forwards clicks only while a callback is set; when the kept response holds a native-format
     * ad, the click also goes to that ad's banner-native callback.
     */
    public void onOpenAdClicked(HashMap<String, Object> params) {
        if (callback != null) {
            callback.onAdClicked(params);
            UniformAd uniformAd = mAppOpenAdResponse != null ? mAppOpenAdResponse.getUniformAd() : null;
            if (uniformAd != null && "Native".equals(uniformAd.getEVLAdFormat()) && uniformAd.getBannerNativeAdCallback() != null) {
                uniformAd.getBannerNativeAdCallback().onAdClick(params);
            }
        }
    }

    public void onOpenAdClosed(HashMap<String, Object> params) {
        if (callback != null) {
            callback.onAdClosed(params);
        }
        callback = null;
    }

    public void onOpenAdShow(HashMap<String, Object> params) {
        if (callback != null) {
            callback.onAdShow(params);
        }
    }

    public void onOpenAdShowFailed(HashMap<String, Object> params) {
        if (callback != null) {
            callback.onAdShowFailed(params);
            callback = null;
        }
    }

    /**
     * The timeout is removed first so it cannot fire after a result; the checks follow the same
     * order as the interstitial path.
     */
    @Override
    public void onSuccess(AdResponse adResponse) {
        AppThread.getMainHandler().removeCallbacks(loadTimeoutRunnable);
        Activity curActivity = AppAdUtils.getInstance().getCurrentActivity();
        String errMsg = null;
        boolean inTopActivityAd = AppAdUtils.getInstance().isTopActivityAd();
        boolean isResponseInvalid = adResponse == null || !adResponse.isSuccess();
        boolean isActivityInvalid = curActivity == null;
        boolean inForeGround = AppAdUtils.getInstance().isAppForeground();
        if (inTopActivityAd) {
            errMsg = "Another App ad is showing";
        } else if (isResponseInvalid) {
            errMsg = "Ad response is invalid";
        } else if (!inForeGround) {
            errMsg = "App is in background now";
        } else if (isActivityInvalid) {
            errMsg = "Current activity is invalid";
        }
        if (!TextUtils.isEmpty(errMsg)) {
            if (adResponse != null) {
                adResponse.cacheResponseWhenNotRendered();
                if (adResponse.getUniformAd() != null) {
                    adResponse.getUniformAd().onShowFailed(AdcError.ERROR_CODE_HAS_AD_SHOWING_ALREADY, errMsg, false);
                }
            }
        } else {
            // Kept so the caller, click forwarding and removeAdResponse can reach the shown ad.
            mAppOpenAdResponse = adResponse;
            UniformAd uniformAd = mAppOpenAdResponse.getUniformAd();
            if (callback != null) {
                // 自定义回调
                callback.onSuccess(mAppOpenAdResponse);
            } else {
                if (TextUtils.equals("Native", uniformAd.getEVLAdFormat())) {
                    // 展示自渲染原生activity
                    AdcOpenNativeAdActivity.setUniformAd(uniformAd);
                    AdcOpenNativeAdActivity.startActivity(curActivity);
                } else {
                    // 立即展示
                    try {
                        uniformAd.render(curActivity);
                    } catch (Exception e) {
                        // On a render failure the kept response is destroyed and the callback
                        // dropped.
                        removeAdResponse();
                    }
                }
            }
        }
        // Cleared in every branch so a new trigger can start.
        adDisplayingProcess = null;
    }

    /**
     * Destroys the kept ad through AdcManager's native-ad destroy and drops both the response and
     * the callback; with nothing kept it only drops the callback.
     */
    public void removeAdResponse() {
        if (mAppOpenAdResponse != null) {
            AdcManager.getInstance().destroyUniformNativeAd(mAppOpenAdResponse.getUniformAd());
        }
        mAppOpenAdResponse = null;
        callback = null;
    }

    /**
     * Unlike the interstitial reset, this leaves a loading process running.
     */
    public void reset() {
        removeAdResponse();
    }

    /**
     * Returns true even when no process started, because the failure was already reported through
     * loadTimeoutRunnable. A timeout of zero or less means no timeout.
     */
    public boolean trigger(@NonNull MagnetRequest request, OpenAdCallback callback) {
        if (adDisplayingProcess != null) {
            return false;
        }
        if (AppAdUtils.getInstance().isTopActivityAd()) {
            return false;
        }
        this.callback = callback;
        adDisplayingProcess = AdcManager.getInstance().startAdDisplayingProcess(AppAdUtils.getInstance().getCurrentActivity(), request, this);
        if (adDisplayingProcess == null) {
            loadTimeoutRunnable.run();
        } else if (request.getOpenAdTimeout() > 0) {
            // Removed before posting so only one timeout is pending; for example a 3000 ms timeout
            // fires three seconds later unless onSuccess or onFail comes first.
            AppThread.getMainHandler().removeCallbacks(loadTimeoutRunnable);
            AppThread.getMainHandler().postDelayed(loadTimeoutRunnable, request.getOpenAdTimeout());
        }
        return true;
    }
}
