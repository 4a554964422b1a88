/*
 * Wraps a TopOn rewarded video with the same flow as the interstitial wrapper: one ATRewardVideoAd
 * per placement is shared through TopOnAdLoadHelper, startLoad rebinds this wrapper's listeners
 * and loads, render shows only a ready ad, and clear drops the instance and re-enables the
 * placement's load-next flag. It also tracks whether the SDK granted a reward during the current
 * show and reports onEarnReward only when the ad closes, just before onClose.
 */
package com.cocos.game.adc.platform.topon;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdRevenueListener;
import com.anythink.core.api.AdError;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.cocos.game.adc.bean.AdPlacement;
import com.cocos.game.adc.bean.AdSpace;
import com.cocos.game.adc.request.AdResponse;
import com.cocos.game.adc.request.AdcError;
import com.cocos.game.adc.request.MagnetRequest;
import com.cocos.game.adc.tachi.GoAdPaidEventManager;
import com.cocos.game.adc.util.AdPreLoadUtils;

public class TopOnRewardVideoAd extends TopOnAd {

    private ATRewardVideoAd rewardVideoAd;
    private boolean isAdReady = false;
    private boolean isRewarded = false;

    public TopOnRewardVideoAd(AdSpace adSpace, AdPlacement adPlacement, MagnetRequest request) {
        super(adSpace, adPlacement, request);
    }

    @Override
    protected void render(Activity activity, String spaceId, int renderType) {
        super.render(activity, spaceId, renderType);
        mEventListener = getEventListener();
        // Reset before the readiness check so a reward from an earlier show cannot carry into this
        // one.
        isRewarded = false;

        // Both flags must agree: isAdReady comes from this wrapper's load callback, the SDK flag
        // from the instance itself. A failed check closes, so onShowFailed clears and preloads.
        if (rewardVideoAd == null || !isAdReady || !rewardVideoAd.isAdReady()) {
            onShowFailed(-1, "TopOn reward video ad is not ready", true);
            return;
        }

        rewardVideoAd.show(activity);
        // 显示广告时把加载下一个广告的功能关闭
        TopOnAdLoadHelper.setShouldLoadNext(mAdPlacement.getPlacementId(), false);
    }

    @Override
    public void onShowFailed(int code, String errMsg, boolean isNotifyClose) {
        super.onShowFailed(code, errMsg, isNotifyClose);
        // A non-closing show failure keeps the loaded instance for a later render.
        if (isNotifyClose) {
            clear();
            AdPreLoadUtils.preloadSpaceAfterDisplaying(mRequest);
        }
    }

    @Override
    public void startLoad(@Nullable Activity activity) {
        if (activity == null) {
            notifyAdError(AdcError.ERROR_CODE_AD_ACTIVITY_CONTEXT, AdcError.ERROR_MSG_AD_ACTIVITY_CONTEXT, false);
            return;
        }

        String placementId = mAdPlacement.getPlacementId();
        // The cached instance is reused; the load is refused only when the helper disallows
        // another load and an instance already exists, otherwise a new one is built and cached.
        rewardVideoAd = (ATRewardVideoAd) TopOnAdLoadHelper.getTopOnAd(placementId);
        if (TopOnAdLoadHelper.cantLoadNextAd(placementId) && rewardVideoAd != null) {
            notifyAdError(AdcError.ERROR_CODE_AD_MAX_EXISTING, AdcError.ERROR_MSG_AD_MAX_EXISTING, false);
            return;
        }

        try {
            TopOnAdLoadHelper.setShouldLoadNext(placementId, false);
            if (rewardVideoAd == null) {
                rewardVideoAd = new ATRewardVideoAd(activity, placementId);
                TopOnAdLoadHelper.putTopOnAd(placementId, rewardVideoAd);
            }

            rewardVideoAd.setAdRevenueListener(new ATAdRevenueListener() {
                @Override
                public void onAdRevenuePaid(ATAdInfo atAdInfo) {
                    updateMediationSource(atAdInfo);
                    GoAdPaidEventManager.onTopOnRevenuePaid(TopOnRewardVideoAd.this, atAdInfo);
                }
            });
            rewardVideoAd.setAdListener(new ATRewardVideoListener() {
                @Override
                public void onRewardedVideoAdLoaded() {
                    isAdReady = true;
                    // Example: placement "p1" gives "topon_reward_p1" at load; play start replaces
                    // it with the ad source id.
                    trackId = "topon_reward_" + placementId;
                    notifyAdLoaded(AdResponse.success(TopOnRewardVideoAd.this));

                    // 已有可用广告，暂不加载下一个
                    TopOnAdLoadHelper.setShouldLoadNext(placementId, false);
                }

                @Override
                public void onRewardedVideoAdFailed(AdError adError) {
                    try {
                        // Codes arrive as strings; a non-numeric one makes parseInt throw and the
                        // generic load-failed code is sent instead.
                        notifyAdError(Integer.parseInt(adError.getCode()), adError.getDesc(), true);
                    } catch (Exception e) {
                        notifyAdError(AdcError.ERROR_CODE_AD_LOAD_FAILED, AdcError.ERROR_MSG_AD_LOAD_FAILED, true);
                    }

                    // Runs after reporting so the placement flag is re-enabled for a retry, while
                    // the cached instance stays in the helper.
                    clear();
                }

                @Override
                public void onRewardedVideoAdPlayStart(ATAdInfo atAdInfo) {
                    updateMediationSource(atAdInfo);
                    if (mEventListener != null) {
                        mEventListener.onShow();
                    }
                    trackId = "topon_reward_" + atAdInfo.getAdsourceId();
                }

                @Override
                public void onRewardedVideoAdPlayEnd(ATAdInfo atAdInfo) {

                }

                @Override
                public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo atAdInfo) {
                    // A playback failure is treated as a closing show failure, so it also clears
                    // and preloads.
                    onShowFailed(0, adError.getDesc(), true);
                }

                @Override
                public void onRewardedVideoAdClosed(ATAdInfo atAdInfo) {
                    if (mEventListener != null) {
                        // If onReward fired during playback, closing sends onEarnReward then
                        // onClose; if the user closed first, only onClose is sent. Both must
                        // precede clear, which nulls the listener and resets isRewarded.
                        if (isRewarded) {
                            mEventListener.onEarnReward();
                        }
                        mEventListener.onClose();
                    }
                    clear();
                    AdPreLoadUtils.preloadSpaceAfterDisplaying(mRequest);
                }

                @Override
                public void onRewardedVideoAdPlayClicked(ATAdInfo atAdInfo) {
                    if (mEventListener != null) {
                        mEventListener.onClick();
                    }
                }

                @Override
                public void onReward(ATAdInfo atAdInfo) {
                    // 只记录获得奖励，关闭广告时再回调 onEarnReward
                    isRewarded = true;
                }
            });
            rewardVideoAd.load();
        } catch (Exception e) {
            // Errors thrown while building or loading are reported without the close flag, then
            // state is cleared.
            notifyAdError(AdcError.ERROR_CODE_AD_LOAD_FAILED, e.getMessage(), false);
            clear();
        }
    }

    @Override
    public String getEVLAdFormat() {
        return "Rewarded";
    }

    @Override
    public void onDestroy() {
        // Also removes the cached instance, so the next startLoad builds a fresh one.
        TopOnAdLoadHelper.removeTopOnAd(mAdPlacement.getPlacementId());
        clear();
    }

    private void clear() {
        TopOnAdLoadHelper.setShouldLoadNext(mAdPlacement.getPlacementId(), true);
        rewardVideoAd = null;
        isAdReady = false;
        isRewarded = false;
        mEventListener = null;
        mLoadListener = null;
    }
}
