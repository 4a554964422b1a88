/*
 * Runs one interstitial ad request at a time through AdcManager and routes its result and
 * lifecycle events to the caller's InterstitialAdCallback. trigger stores the callback and starts
 * a display process with this object as its AdCallback. onSuccess then either renders the ad on
 * the current activity or reports a show failure, and onFail reports a trigger failure. The show,
 * click, close and show-failed methods forward to the stored callback, with close and show-failed
 * dropping it. AppAdUtils supplies the current activity, foreground state and whether an ad
 * already covers the screen.
 */
package com.cocos.game.adc.util;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.cocos.game.adc.AdcManager;
import com.cocos.game.adc.listeners.InterstitialAdCallback;
import com.cocos.game.adc.platform.UniformAd;
import com.cocos.game.adc.process.AdCallback;
import com.cocos.game.adc.process.AdDisplayingProcess;
import com.cocos.game.adc.request.AdResponse;
import com.cocos.game.adc.request.AdcError;
import com.cocos.game.adc.request.MagnetRequest;

import java.util.HashMap;

public class AppInterstitialAdUtils implements AdCallback {
    private abstract static class SingletonHolder {
        private static final AppInterstitialAdUtils instance = new AppInterstitialAdUtils();
    }

    public static AppInterstitialAdUtils getInstance() {
        return AppInterstitialAdUtils.SingletonHolder.instance;
    }

    /**
     * The caller's listener for the current interstitial; set to null once the ad closes, fails to
     * show, or the trigger fails.
     */
    private InterstitialAdCallback callback;
    /**
     * Non-null while a request is loading; it blocks new triggers and is cleared on success,
     * failure or reset.
     */
    private AdDisplayingProcess mAdDisplayingProcess;

    private AppInterstitialAdUtils() {
    }

    /**
     * Applies the same guards as trigger without starting anything.
     */
    public boolean canTrigger() {
        return mAdDisplayingProcess == null && !AppAdUtils.getInstance().isTopActivityAd();
    }

    @Override
    public void onFail() {
        if (callback != null) {
            callback.onTriggerFailed();
        }
        callback = null;
        mAdDisplayingProcess = null;
    }

    public void onInterstitialAdClicked(HashMap<String, Object> params) {
        if (callback != null) {
            callback.onAdClicked(params);
        }
    }

    public void onInterstitialAdClosed(HashMap<String, Object> params) {
        if (callback != null) {
            callback.onAdClosed(params);
        }
        callback = null;
    }

    public void onInterstitialAdShow(HashMap<String, Object> params) {
        if (callback != null) {
            callback.onAdShow(params);
        }
    }

    public void onInterstitialAdShowFailed(HashMap<String, Object> params) {
        if (callback != null) {
            callback.onAdShowFailed(params);
            callback = null;
        }
    }

    /**
     * The checks run in a fixed order, so the first that applies names the reason: ad on top, bad
     * response, background, then no activity. Every reason uses the same already-showing error
     * code, and the response is cached for later use.
     */
    @Override
    public void onSuccess(AdResponse adResponse) {
        Activity curActivity = AppAdUtils.getInstance().getCurrentActivity();
        String errMsg = null;
        boolean isResponseInvalid = adResponse == null || !adResponse.isSuccess();
        boolean isActivityInvalid = curActivity == null;
        boolean inForeGround = AppAdUtils.getInstance().isAppForeground();
        if (AppAdUtils.getInstance().isTopActivityAd()) {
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
            try {
                // Registered before rendering so AppAdUtils can start its no-impression check when
                // the ad activity resumes.
                AppAdUtils.getInstance().setFullscreenUniformAd(adResponse.getUniformAd());
                adResponse.getUniformAd().render(curActivity);
            } catch (Exception e) {
                // A render exception is reported as a show failure with code -1 and the exception
                // message.
                UniformAd uniformAd = adResponse.getUniformAd();
                uniformAd.onShowFailed(-1, "Interstitial ad render failed: " + e.getMessage(), true);
            }
        }
        // Cleared in every branch so a new trigger can start.
        mAdDisplayingProcess = null;
    }

    /**
     * Stops any loading request but keeps the callback.
     */
    public void reset() {
        // 停止加载广告
        AdcManager.getInstance().destroyAdDisplayingProcess(mAdDisplayingProcess);
        mAdDisplayingProcess = null;
    }

    /**
     * Returns false when a request is running, an ad is on top, or AdcManager gives no process;
     * the callback is stored before starting, so it stays set even when no process is created.
     */
    public boolean trigger(Activity activity, @NonNull MagnetRequest request, InterstitialAdCallback callback) {
        if (mAdDisplayingProcess != null) {
            return false;
        }
        if (AppAdUtils.getInstance().isTopActivityAd()) {
            return false;
        }
        this.callback = callback;
        mAdDisplayingProcess = AdcManager.getInstance().startAdDisplayingProcess(activity, request, this);
        return mAdDisplayingProcess != null;
    }
}
