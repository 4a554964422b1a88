package com.cocos.game.adc.util;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.cocos.game.adc.AdcManager;
import com.cocos.game.adc.listeners.RewardEarnedCallback;
import com.cocos.game.adc.platform.UniformAd;
import com.cocos.game.adc.process.AdCallback;
import com.cocos.game.adc.process.AdDisplayingProcess;
import com.cocos.game.adc.request.AdResponse;
import com.cocos.game.adc.request.AdcError;
import com.cocos.game.adc.request.MagnetRequest;

import java.util.HashMap;

/**
 * Drives one rewarded (or rewarded interstitial) ad at a time, like AppInterstitialAdUtils. The
 * caller's callback is kept until close, show failure or load failure, and gets onRewardEarned
 * once per show.
 */
public class AppRewardAdUtils implements AdCallback {
    private abstract static class SingletonHolder {
        private static final AppRewardAdUtils instance = new AppRewardAdUtils();
    }

    public static AppRewardAdUtils getInstance() {
        return AppRewardAdUtils.SingletonHolder.instance;
    }

    private RewardEarnedCallback callback;
    private AdDisplayingProcess mAdDisplayingProcess;
    /**
     * Set once the reward result of the current show has been reported; cleared when the next ad
     * is rendered.
     */
    private boolean rewardReported;

    private AppRewardAdUtils() {
    }

    public boolean canTrigger() {
        return mAdDisplayingProcess == null && !AppAdUtils.getInstance().isTopActivityAd();
    }

    /**
     * Reports the reward result of the current show to the callback: earned is true when the user
     * earned the reward, false when the ad closed first. Only the first report of a show counts.
     */
    public void continueWorkAfterReward(boolean continueWork, boolean earned) {
        if (!continueWork || rewardReported) {
            return;
        }
        rewardReported = true;
        if (callback != null) {
            callback.onRewardEarned(earned);
        }
    }

    /**
     * A load failure is reported once, and the slot is freed for the next trigger.
     */
    @Override
    public void onFail() {
        if (callback != null) {
            callback.onTriggerFailed();
        }
        callback = null;
        mAdDisplayingProcess = null;
    }

    public void onRewardAdClicked(HashMap<String, Object> params) {
        if (callback != null) {
            callback.onAdClicked(params);
        }
    }

    /**
     * Drops only the callback. The slot was already freed in onSuccess.
     */
    public void onRewardAdClosed(HashMap<String, Object> params) {
        if (callback != null) {
            callback.onAdClosed(params);
        }
        callback = null;
    }

    public void onRewardAdShow(HashMap<String, Object> params) {
        if (callback != null) {
            callback.onAdShow(params);
        }
    }

    public void onRewardAdShowFailed(HashMap<String, Object> params) {
        if (callback != null) {
            callback.onAdShowFailed(params);
            callback = null;
        }
    }

    /**
     * Same checks, in the same order, as AppInterstitialAdUtils.onSuccess. On any failure the
     * response is cached for reuse and the ad is told its show failed, with the reason text.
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
            // 新的一次展示，重新等待奖励结果
            rewardReported = false;
            try {
                // Registered before render so AppAdUtils can run its no-impression check when the
                // ad page resumes.
                AppAdUtils.getInstance().setFullscreenUniformAd(adResponse.getUniformAd());
                adResponse.getUniformAd().render(curActivity);
            } catch (Exception e) {
                UniformAd uniformAd = adResponse.getUniformAd();
                uniformAd.onShowFailed(-1, "Rewarded ad render failed: " + e.getMessage(), true);
            }
        }
        // Freed whether or not render worked, so show, click and close events arrive after the
        // slot is already free.
        mAdDisplayingProcess = null;
    }

    /**
     * Cancels an in-flight load and drops the callback, so nothing more is reported to the
     * caller.
     */
    public void stopTriggerCallback() {
        // 停止加载广告
        AdcManager.getInstance().destroyAdDisplayingProcess(mAdDisplayingProcess);
        mAdDisplayingProcess = null;
        callback = null;
    }

    /**
     * Rejects the call while busy or while an ad is on top, without touching the callback. The
     * callback is stored before starting so results from the process find it. When no process
     * starts (unknown space), onFail has already reported onTriggerFailed and false is returned,
     * as in AppInterstitialAdUtils.
     */
    public boolean trigger(Activity activity, @NonNull MagnetRequest request, RewardEarnedCallback callback) {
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
