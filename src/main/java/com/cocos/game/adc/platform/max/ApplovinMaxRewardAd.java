/*
 * Wraps one AppLovin MAX rewarded ad per placement, with the SDK instance cached by placement id
 * in MAXAdLoadHelper beside a should-load-next flag. startLoad needs an activity; it reuses or
 * obtains and caches the instance, attaches listeners and starts the load. render shows the ad
 * when it is ready, and the reward callback forwards onEarnReward. Closing the ad, or a show
 * failure flagged as a load failure, clears this wrapper and preloads the space, while only
 * onDestroy drops the cached instance.
 */
package com.cocos.game.adc.platform.max;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.cocos.game.adc.bean.AdPlacement;
import com.cocos.game.adc.bean.AdSpace;
import com.cocos.game.adc.request.AdResponse;
import com.cocos.game.adc.request.AdcError;
import com.cocos.game.adc.request.MagnetRequest;
import com.cocos.game.adc.tachi.GoAdPaidEventManager;
import com.cocos.game.adc.util.AdPreLoadUtils;

/**
 * MAX reward ads
 */
public class ApplovinMaxRewardAd extends ApplovinMAXAd {
    private MaxRewardedAd rewardedAd;

    public ApplovinMaxRewardAd(AdSpace adSpace, AdPlacement adPlacement, MagnetRequest mRequest) {
        super(adSpace, adPlacement, mRequest);
    }

    @Override
    public String getEVLAdFormat() {
        return "Rewarded";
    }

    /**
     * Re-enables loading for the placement and drops this wrapper's references and listeners, but
     * leaves the cached instance in MAXAdLoadHelper for reuse.
     */
    private void clear() {
        MAXAdLoadHelper.setShouldLoadNext(mAdPlacement.getPlacementId(), true);
        rewardedAd = null;
        mEventListener = null;
        mLoadListener = null;
    }

    @Override
    public void onDestroy() {
        // Removing the cached instance first means a later startLoad obtains a fresh
        // MaxRewardedAd.
        MAXAdLoadHelper.removeMAXAd(mAdPlacement.getPlacementId());
        clear();
    }

    @Override
    protected void render(Activity activity, String spaceId, int renderType) {
        super.render(activity, spaceId, renderType);

        mEventListener = getEventListener();
        if (rewardedAd != null && rewardedAd.isReady()) {
            rewardedAd.showAd();
            // Loading is disabled for the placement while the ad is shown; onAdHidden re-enables
            // it through clear.
            MAXAdLoadHelper.setShouldLoadNext(mAdPlacement.getPlacementId(), false);
        } else {
            // A missing or not-ready instance is reported with AD_NOT_READY and treated as a load
            // failure.
            MaxAdapterError errorNotLoad = MaxAdapterError.AD_NOT_READY;
            onShowFailed(errorNotLoad.getErrorCode(), errorNotLoad.getErrorMessage(), true);
        }
    }

    @Override
    public void onShowFailed(int errorCode, @androidx.annotation.Nullable String msg, boolean isFailLoad) {
        super.onShowFailed(errorCode, msg, isFailLoad);
        // Only failures flagged as load failures clear this wrapper and preload the space; other
        // failures go only to the base class.
        if (isFailLoad) {
            clear();
            AdPreLoadUtils.preloadSpaceAfterDisplaying(mRequest);
        }
    }

    @Override
    public void startLoad(@androidx.annotation.Nullable Activity activity) {
        // The activity is needed to obtain the SDK instance, so without one the load fails at once
        // and nothing is cached.
        if (activity == null) {
            notifyAdError(AdcError.ERROR_CODE_AD_ACTIVITY_CONTEXT, AdcError.ERROR_MSG_AD_ACTIVITY_CONTEXT, false);
            return;
        }

        String adUnitId = mAdPlacement.getPlacementId();

        rewardedAd = (MaxRewardedAd) MAXAdLoadHelper.getMAXAd(adUnitId);
        // When the helper reports that loading is blocked and a cached instance exists, the load
        // is rejected with the existing-ad error.
        if (MAXAdLoadHelper.cantLoadNextAd(adUnitId) && rewardedAd != null) {
            notifyAdError(AdcError.ERROR_CODE_AD_MAX_EXISTING, AdcError.ERROR_MSG_AD_MAX_EXISTING, false);
            return;
        }

        try {
            MAXAdLoadHelper.setShouldLoadNext(adUnitId, false);

            if (rewardedAd == null) {
                // Obtained through getInstance with the activity and then cached, so later loads
                // for this placement reuse it.
                rewardedAd = MaxRewardedAd.getInstance(adUnitId, activity);
                MAXAdLoadHelper.putMAXAd(adUnitId, rewardedAd);
            }

            // Listeners are attached on every call, so a cached instance reports to the current
            // wrapper.
            rewardedAd.setListener(new MaxRewardedAdListener() {
                @Override
                public void onAdLoaded(MaxAd ad) {
                    updateMediationSource(ad);
                    ApplovinMaxRewardAd.this.trackId = ad.getCreativeId();
                    ApplovinMaxRewardAd.this.adRevenue = ad.getRevenue();
                    notifyAdLoaded(AdResponse.success(ApplovinMaxRewardAd.this));

                    MAXAdLoadHelper.setShouldLoadNext(adUnitId, false);
                }

                @Override
                public void onAdDisplayed(MaxAd ad) {
                    if (mEventListener != null) {
                        mEventListener.onShow();
                    }
                }

                @Override
                public void onAdHidden(MaxAd ad) {
                    if (mEventListener != null) {
                        mEventListener.onClose();
                    }
                    // Unlike the app-open wrapper, closing removes no stored response before
                    // clearing.
                    clear();
                    AdPreLoadUtils.preloadSpaceAfterDisplaying(mRequest);
                }

                @Override
                public void onAdClicked(MaxAd ad) {
                    if (mEventListener != null) {
                        mEventListener.onClick();
                    }
                }

                @Override
                public void onAdLoadFailed(String adUnit, MaxError error) {
                    notifyAdError(error.getCode(), error.getMessage(), true);
                    clear();
                }

                @Override
                public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                    onShowFailed(error.getCode(), error.toString(), true);
                }

                @Override
                public void onUserRewarded(MaxAd ad, MaxReward maxReward) {
                    // The reward is forwarded only when an event listener is set, which render
                    // does.
                    if (mEventListener != null) {
                        mEventListener.onEarnReward();
                    }
                }
            });

            rewardedAd.setRevenueListener(new MaxAdRevenueListener() {
                @Override
                public void onAdRevenuePaid(MaxAd ad) {
                    GoAdPaidEventManager.onMaxAdRevenuePaid(ApplovinMaxRewardAd.this,ad);
                }
            });

            // Load ad
            rewardedAd.loadAd();
        } catch (Exception e) {
            // Exceptions from obtaining or loading are reported with the generic load-failed code
            // and false as the third argument, and then the wrapper is cleared.
            notifyAdError(AdcError.ERROR_CODE_AD_LOAD_FAILED, e.getMessage(), false);
            clear();
        }
    }
}
