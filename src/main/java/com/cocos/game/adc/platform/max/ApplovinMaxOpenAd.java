/*
 * Wraps one AppLovin MAX app-open ad per placement and shares the SDK instance through
 * MAXAdLoadHelper, which caches it by placement id together with a should-load-next flag.
 * startLoad reuses or creates and caches the instance, attaches listeners and starts the load, and
 * render shows it when it is ready. Closing the ad, or a show failure flagged as a load failure,
 * removes the stored response from AppOpenAdUtils, clears this wrapper and preloads the space
 * again. Only onDestroy drops the cached instance.
 */
package com.cocos.game.adc.platform.max;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.cocos.game.adc.AppThread;
import com.cocos.game.adc.bean.AdPlacement;
import com.cocos.game.adc.bean.AdSpace;
import com.cocos.game.adc.request.AdResponse;
import com.cocos.game.adc.request.AdcError;
import com.cocos.game.adc.request.MagnetRequest;
import com.cocos.game.adc.tachi.GoAdPaidEventManager;
import com.cocos.game.adc.util.AdPreLoadUtils;
import com.cocos.game.adc.util.AppOpenAdUtils;

/**
 * MAX open advertisements
 */
public class ApplovinMaxOpenAd extends ApplovinMAXAd {
    private MaxAppOpenAd maxAppOpenAd;

    public ApplovinMaxOpenAd(AdSpace adSpace, AdPlacement adPlacement, MagnetRequest mRequest) {
        super(adSpace, adPlacement, mRequest);
    }

    @Override
    public String getEVLAdFormat() {
        return "Appopen";
    }

    /**
     * Re-enables loading for the placement and drops this wrapper's references and listeners; the
     * cached SDK instance stays in MAXAdLoadHelper, so the next startLoad reuses it.
     */
    private void clear() {
        MAXAdLoadHelper.setShouldLoadNext(mAdPlacement.getPlacementId(), true);
        maxAppOpenAd = null;
        mEventListener = null;
        mLoadListener = null;
    }

    @Override
    public void onDestroy() {
        // Removing the cached instance first means a later startLoad builds a fresh MaxAppOpenAd.
        MAXAdLoadHelper.removeMAXAd(mAdPlacement.getPlacementId());
        clear();
    }

    @Override
    protected void render(Activity activity, String spaceId, int renderType) {
        super.render(activity, spaceId, renderType);

        mEventListener = getEventListener();
        if (maxAppOpenAd != null && maxAppOpenAd.isReady()) {
            maxAppOpenAd.showAd();
            // Loading is disabled for the placement while the ad is shown; onAdHidden turns it
            // back on through clear.
            MAXAdLoadHelper.setShouldLoadNext(mAdPlacement.getPlacementId(), false);
        } else {
            // A missing or not-ready instance is reported with the SDK's AD_NOT_READY code and
            // treated as a load failure.
            MaxAdapterError errorNotLoad = MaxAdapterError.AD_NOT_READY;
            onShowFailed(errorNotLoad.getErrorCode(), errorNotLoad.getErrorMessage(), true);
        }
    }

    @Override
    public void onShowFailed(int errorCode, @androidx.annotation.Nullable String msg, boolean isFailLoad) {
        super.onShowFailed(errorCode, msg, isFailLoad);
        // Only failures flagged as load failures tear down, by removing the response, clearing and
        // preloading; other failures go only to the base class.
        if (isFailLoad) {
            AppOpenAdUtils.getInstance().removeAdResponse();
            clear();
            AdPreLoadUtils.preloadSpaceAfterDisplaying(mRequest);
        }
    }

    @Override
    public void startLoad(@androidx.annotation.Nullable Activity activity) {
        String adUnitId = mAdPlacement.getPlacementId();

        maxAppOpenAd = (MaxAppOpenAd) MAXAdLoadHelper.getMAXAd(adUnitId);
        // When the helper reports that loading is blocked and a cached instance exists, the load
        // is rejected with the existing-ad error instead of loading again.
        if (MAXAdLoadHelper.cantLoadNextAd(adUnitId) && maxAppOpenAd != null) {
            notifyAdError(AdcError.ERROR_CODE_AD_MAX_EXISTING, AdcError.ERROR_MSG_AD_MAX_EXISTING, false);
            return;
        }

        try {
            MAXAdLoadHelper.setShouldLoadNext(adUnitId, false);

            if (maxAppOpenAd == null) {
                //No current ad, need to load a new one
                maxAppOpenAd = new MaxAppOpenAd(adUnitId, AppThread.getMainContext());
                MAXAdLoadHelper.putMAXAd(adUnitId, maxAppOpenAd);
            }

            // Listeners are attached on every call, including when the instance came from the
            // cache, so its callbacks report to this wrapper.
            maxAppOpenAd.setListener(new MaxAdListener() {
                @Override
                public void onAdLoaded(MaxAd ad) {
                    trackId = ad.getCreativeId();
                    updateMediationSource(ad);
                    ApplovinMaxOpenAd.this.adRevenue = ad.getRevenue();
                    notifyAdLoaded(AdResponse.success(ApplovinMaxOpenAd.this));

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
                    // Closing follows the same teardown as a show failure flagged as a load
                    // failure.
                    AppOpenAdUtils.getInstance().removeAdResponse();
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
                    // clear re-enables loading for the placement, so the next request can try
                    // again.
                    clear();
                }

                @Override
                public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                    onShowFailed(error.getCode(), error.toString(), true);
                }
            });

            maxAppOpenAd.setRevenueListener(new MaxAdRevenueListener() {
                @Override
                public void onAdRevenuePaid(MaxAd ad) {
                    GoAdPaidEventManager.onMaxAdRevenuePaid(ApplovinMaxOpenAd.this,ad);
                }
            });

            // Load ad
            maxAppOpenAd.loadAd();
        } catch (Exception e) {
            // Exceptions from creating or loading are reported with the generic load-failed code
            // and false as the third argument, and then the wrapper is cleared.
            notifyAdError(AdcError.ERROR_CODE_AD_LOAD_FAILED, e.getMessage(), false);
            clear();
        }
    }
}
