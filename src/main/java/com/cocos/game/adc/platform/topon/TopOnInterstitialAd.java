/*
 * Wraps a TopOn interstitial for the ad layer. startLoad reuses or creates the ATInterstitial
 * cached per placement in TopOnAdLoadHelper, attaches this wrapper's listeners and starts loading,
 * and the loaded callback marks the wrapper ready. render shows the ad only when both the local
 * flag and the SDK report readiness. Close, load failure, closing show failure and onDestroy all
 * end in clear, which drops the instance and listeners and re-enables the helper's load-next flag
 * for the placement; close and closing show failure also preload the request's space.
 */
package com.cocos.game.adc.platform.topon;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdRevenueListener;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialListener;
import com.cocos.game.adc.bean.AdPlacement;
import com.cocos.game.adc.bean.AdSpace;
import com.cocos.game.adc.request.AdResponse;
import com.cocos.game.adc.request.AdcError;
import com.cocos.game.adc.request.MagnetRequest;
import com.cocos.game.adc.tachi.GoAdPaidEventManager;
import com.cocos.game.adc.util.AdPreLoadUtils;

public class TopOnInterstitialAd extends TopOnAd {

    private ATInterstitial interstitialAd;
    private boolean isAdReady = false;

    public TopOnInterstitialAd(AdSpace adSpace, AdPlacement adPlacement, MagnetRequest request) {
        super(adSpace, adPlacement, request);
    }

    @Override
    protected void render(Activity activity, String spaceId, int renderType) {
        super.render(activity, spaceId, renderType);
        // The listener is captured at show time because the show, click and close callbacks read
        // mEventListener, and clear nulls it after every cycle.
        mEventListener = getEventListener();

        // isAdReady is set only by this wrapper's load callback, while the SDK check covers an ad
        // that lost readiness after loading. A failed check passes isNotifyClose true, so
        // onShowFailed clears and preloads.
        if (interstitialAd == null || !isAdReady || !interstitialAd.isAdReady()) {
            onShowFailed(-1, "TopOn interstitial ad is not ready", true);
            return;
        }

        interstitialAd.show(activity);
        // 显示广告时把加载下一个广告的功能关闭
        TopOnAdLoadHelper.setShouldLoadNext(mAdPlacement.getPlacementId(), false);
    }

    @Override
    public void onShowFailed(int code, String errMsg, boolean isNotifyClose) {
        super.onShowFailed(code, errMsg, isNotifyClose);
        // Only a closing show failure tears down; with isNotifyClose false the loaded instance is
        // kept for a later render.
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
        // A cached instance is reused, so wrappers for the same placement share one
        // ATInterstitial. The load is refused only when the helper disallows another load and such
        // an instance already exists; with no cached instance a new one is built and cached.
        interstitialAd = (ATInterstitial) TopOnAdLoadHelper.getTopOnAd(placementId);
        if (TopOnAdLoadHelper.cantLoadNextAd(placementId) && interstitialAd != null) {
            notifyAdError(AdcError.ERROR_CODE_AD_MAX_EXISTING, AdcError.ERROR_MSG_AD_MAX_EXISTING, false);
            return;
        }

        try {
            TopOnAdLoadHelper.setShouldLoadNext(placementId, false);
            if (interstitialAd == null) {
                interstitialAd = new ATInterstitial(activity, placementId);
                TopOnAdLoadHelper.putTopOnAd(placementId, interstitialAd);
            }

            // Listeners are set again on each load, which points a reused instance's callbacks at
            // this wrapper.
            interstitialAd.setAdRevenueListener(new ATAdRevenueListener() {
                @Override
                public void onAdRevenuePaid(ATAdInfo atAdInfo) {
                    updateMediationSource(atAdInfo);
                    GoAdPaidEventManager.onTopOnRevenuePaid(TopOnInterstitialAd.this, atAdInfo);
                }
            });
            interstitialAd.setAdListener(new ATInterstitialListener() {
                @Override
                public void onInterstitialAdLoaded() {
                    isAdReady = true;
                    // Example: placement "p1" gives "topon_p1"; a later click replaces it with the
                    // ad source id.
                    trackId = "topon_" + placementId;
                    notifyAdLoaded(AdResponse.success(TopOnInterstitialAd.this));

                    // 已有可用广告，暂不加载下一个
                    TopOnAdLoadHelper.setShouldLoadNext(placementId, false);
                }

                @Override
                public void onInterstitialAdLoadFail(AdError adError) {
                    // Reported with code 0; clear re-enables loading for the placement but leaves
                    // the cached instance in the helper.
                    notifyAdError(0, adError.getDesc(), true);
                    clear();
                }

                @Override
                public void onInterstitialAdClicked(ATAdInfo atAdInfo) {
                    if (mEventListener != null) {
                        mEventListener.onClick();
                    }
                    trackId = "topon_" + atAdInfo.getAdsourceId();
                }

                @Override
                public void onInterstitialAdShow(ATAdInfo atAdInfo) {
                    updateMediationSource(atAdInfo);
                    if (mEventListener != null) {
                        mEventListener.onShow();
                    }
                }

                @Override
                public void onInterstitialAdClose(ATAdInfo atAdInfo) {
                    // onClose must run before clear, since clear nulls mEventListener.
                    if (mEventListener != null) {
                        mEventListener.onClose();
                    }
                    clear();
                    AdPreLoadUtils.preloadSpaceAfterDisplaying(mRequest);
                }

                @Override
                public void onInterstitialAdVideoStart(ATAdInfo atAdInfo) {

                }

                @Override
                public void onInterstitialAdVideoEnd(ATAdInfo atAdInfo) {

                }

                @Override
                public void onInterstitialAdVideoError(AdError adError) {
                    onShowFailed(0, adError.getDesc(), true);
                }
            });
            interstitialAd.load();
        } catch (Exception e) {
            // Errors thrown while building or loading are reported without the close flag; clear
            // resets the placement flag so a later startLoad can retry.
            notifyAdError(AdcError.ERROR_CODE_AD_LOAD_FAILED, e.getMessage(), false);
            clear();
        }
    }

    @Override
    public String getEVLAdFormat() {
        return "Interstitial";
    }

    @Override
    public void onDestroy() {
        // Unlike clear alone, this also removes the cached instance, so the next startLoad builds
        // a fresh one.
        TopOnAdLoadHelper.removeTopOnAd(mAdPlacement.getPlacementId());
        clear();
    }

    private void clear() {
        TopOnAdLoadHelper.setShouldLoadNext(mAdPlacement.getPlacementId(), true);
        interstitialAd = null;
        isAdReady = false;
        mEventListener = null;
        mLoadListener = null;
    }
}
