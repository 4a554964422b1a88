/*
 * Loads and shows an AppLovin MAX interstitial for one placement id, keeping the MaxInterstitialAd
 * object in MAXAdLoadHelper under that id so a later instance can reuse it. startLoad must run
 * before render: it fetches or creates the ad, attaches listeners bound to this instance, and
 * calls loadAd, with results reported through notifyAdLoaded or notifyAdError. render shows the ad
 * only if the SDK reports it ready, and otherwise reports a show failure. The per-placement
 * shouldLoadNext flag in the helper is the shared state that gates repeated loads, and clear()
 * resets it after the ad is hidden or fails.
 */
package com.cocos.game.adc.platform.max;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.applovin.impl.mediation.MaxErrorImpl;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.cocos.game.adc.bean.AdPlacement;
import com.cocos.game.adc.bean.AdSpace;
import com.cocos.game.adc.request.AdResponse;
import com.cocos.game.adc.request.AdcError;
import com.cocos.game.adc.request.MagnetRequest;
import com.cocos.game.adc.tachi.GoAdPaidEventManager;
import com.cocos.game.adc.util.AdPreLoadUtils;

/**
 *
 * 插屏广告
 */

public class ApplovinMaxInterstitialAd extends ApplovinMAXAd {

    private MaxInterstitialAd interstitialAd;

    public ApplovinMaxInterstitialAd(AdSpace adSpace, AdPlacement adPlacement, MagnetRequest request) {
        super(adSpace, adPlacement, request);
    }

    @Override
    public String getEVLAdFormat() {
        return "Interstitial";
    }

    @Override
    public void onDestroy() {
        // The cached ad is removed first, so the next startLoad for this placement builds a new
        // MaxInterstitialAd instead of reusing this one.
        MAXAdLoadHelper.removeMAXAd(mAdPlacement.getPlacementId());

        clear();
    }

    private void clear() {
        // Re-opens loading for the placement, so the existing-ad check in startLoad stops
        // rejecting requests. Unlike onDestroy, this leaves the cached ad in the helper for reuse.
        MAXAdLoadHelper.setShouldLoadNext(mAdPlacement.getPlacementId(), true);
        interstitialAd = null;
        mEventListener = null;
        mLoadListener = null;
    }

    @Override
    protected void render(Activity activity, String spaceId, int renderType) {
        super.render(activity, spaceId, renderType);

        mEventListener = getEventListener();

        // An ad that is absent or not ready takes the else branch. It is reported as a failure,
        // not shown late.
        if (interstitialAd != null && interstitialAd.isReady()) {
            interstitialAd.showAd();
            // Keeps the placement blocked from reloading while the ad is on screen. onAdHidden or
            // a display failure unblocks it through clear().
            MAXAdLoadHelper.setShouldLoadNext(mAdPlacement.getPlacementId(), false);
        } else {
            // Reuses the SDK's own not-ready error code and message. Passing true makes
            // onShowFailed clear state and trigger a preload.
            MaxErrorImpl adNotReadyError = MaxAdapterError.AD_NOT_READY;
            onShowFailed(adNotReadyError.getErrorCode(), adNotReadyError.getErrorMessage(), true);
        }
    }

    @Override
    public void onShowFailed(int code, String msg, boolean shouldClear) {
        super.onShowFailed(code, msg, shouldClear);
        if (shouldClear) {
            clear();

            // Requests a new ad for the space after this one is dropped, so the next show has
            // something ready.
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
        interstitialAd = (MaxInterstitialAd) MAXAdLoadHelper.getMAXAd(placementId);
        // Both conditions must hold to reject: the helper blocks loading and an ad object already
        // exists. With no cached ad, loading goes ahead whatever the flag says.
        if (MAXAdLoadHelper.cantLoadNextAd(placementId) && interstitialAd != null) {
            // 禁止重复加载
            notifyAdError(AdcError.ERROR_CODE_AD_MAX_EXISTING, AdcError.ERROR_MSG_AD_MAX_EXISTING, false);
            return;
        }

        try {
            // The flag is set before loadAd, so a second startLoad for the same placement during
            // this load hits the check above.
            MAXAdLoadHelper.setShouldLoadNext(placementId, false);

            // 如果已经初始化过，则下次可直接使用
            if (interstitialAd == null) {
                // 创建插屏广告：MAX Ad Unit ID，Activity
                interstitialAd = new MaxInterstitialAd(placementId, activity);
                MAXAdLoadHelper.putMAXAd(placementId, interstitialAd);
            }
            // The listener is set on every call, so callbacks reach this instance even when the ad
            // object came from an earlier instance.
            interstitialAd.setListener(new MaxAdListener() {
                @Override
                public void onAdLoaded(final MaxAd ad) {
                    updateMediationSource(ad);

                    trackId = ad.getCreativeId();
                    adRevenue = ad.getRevenue();
                    notifyAdLoaded(AdResponse.success(ApplovinMaxInterstitialAd.this));
                    // The placement stays blocked after a successful load, so the loaded ad is not
                    // replaced before it is shown.
                    MAXAdLoadHelper.setShouldLoadNext(placementId, false);
                }

                @Override
                public void onAdLoadFailed(final String placement, final MaxError error) {
                    notifyAdError(error.getCode(), error.getMessage(), true);
                    // After a failed load, clear() unblocks the placement but keeps the cached
                    // object, so the next startLoad calls loadAd on it again.
                    clear();
                }

                @Override
                public void onAdDisplayed(final MaxAd ad) {
                    if (mEventListener != null) {
                        mEventListener.onShow();
                    }
                }

                @Override
                public void onAdHidden(final MaxAd ad) {
                    if (mEventListener != null) {
                        mEventListener.onClose();
                    }
                    clear();

                    // The preload runs after clear(), once this instance has released its ad and
                    // listeners.
                    AdPreLoadUtils.preloadSpaceAfterDisplaying(mRequest);
                }

                @Override
                public void onAdClicked(final MaxAd ad) {
                    if (mEventListener != null) {
                        mEventListener.onClick();
                    }
                }

                @Override
                public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
                    // A display failure goes through the same cleanup and preload path as the
                    // not-ready case in render.
                    onShowFailed(error.getCode(), error.toString(), true);
                }
            });

            interstitialAd.setRevenueListener(new MaxAdRevenueListener() {
                @Override
                public void onAdRevenuePaid(MaxAd ad) {
                    GoAdPaidEventManager.onMaxAdRevenuePaid(ApplovinMaxInterstitialAd.this, ad);
                }
            });

            // 加载插屏广告
            interstitialAd.loadAd();
        } catch (Exception e) {
            // Covers exceptions thrown while creating the ad, setting listeners, or starting the
            // load. clear() then unblocks the placement.
            notifyAdError(AdcError.ERROR_CODE_AD_LOAD_FAILED, e.getMessage(), false);
            clear();
        }
    }
}
