/*
 * Banner ad that loads through an ATBannerView and shows it inside an inflated AdcView container.
 * startLoad builds the view, attaches revenue and banner listeners, and starts the load; the
 * listener then reports the result through notifyAdLoaded or notifyAdError. render, called after a
 * load, marks the ad rendered, captures the event listener and wraps the banner in the container.
 * Show, click and close callbacks reach that listener only after render has set it. onDestroy
 * releases both views and both listeners, and isNotExpired also requires the banner view to exist.
 */
package com.cocos.game.adc.platform.topon;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.anythink.banner.api.ATBannerListener;
import com.anythink.banner.api.ATBannerView;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdRevenueListener;
import com.anythink.core.api.AdError;
import com.cocos.game.adc.AppThread;
import com.cocos.game.adc.bean.AdPlacement;
import com.cocos.game.adc.bean.AdSpace;
import com.cocos.game.adc.request.AdResponse;
import com.cocos.game.adc.request.AdcError;
import com.cocos.game.adc.request.MagnetRequest;
import com.cocos.game.adc.tachi.GoAdPaidEventManager;
import com.cocos.game.adc.ui.AdcView;

public class TopOnBannerAd extends TopOnAd {
    /**
     * A new one is created by each startLoad and cleared by onDestroy; render and isNotExpired
     * read it.
     */
    private ATBannerView bannerView;

    /**
     * Set true in onBannerLoaded and reset to false in onDestroy.
     */
    private boolean isLoaded = false;

    public TopOnBannerAd(AdSpace space, AdPlacement placement, MagnetRequest request) {
        super(space, placement, request);
    }

    @Override
    public void onDestroy() {
        // Errors while destroying are swallowed, so the state reset below always runs.
        try {
            if (bannerView != null) {
                bannerView.destroy();
                bannerView = null;
            }
            if (mAdView != null) {
                mAdView.onDestroy();
                mAdView = null;
            }
        } catch (Exception ignored) {
        }
        isLoaded = false;
        // The banner callbacks check mEventListener for null, so after this they stop forwarding
        // show, click and close events.
        mEventListener = null;
        mLoadListener = null;
    }

    @Override
    protected void render(Activity activity, String spaceId, int renderType) {
        super.render(activity, spaceId, renderType);
        try {
            // Without a banner view there is nothing to show, so the failure is reported and the
            // ad is torn down.
            if (bannerView == null) {
                onShowFailed(-1, "TopOn banner ad is not ready", true);
                onDestroy();
                return;
            }

            setRendered(true);
            // Until this line runs, the banner's show, click and close callbacks are not forwarded
            // to anyone.
            mEventListener = getEventListener();

            // banner container layout
            mAdView = (AdcView) LayoutInflater.from(activity).inflate(2131492894, null);
            mAdView.setAdSource("TOPON");
            mAdView.setSpaceId(spaceId);
            mAdView.addView(bannerView);
        } catch (Exception e) {
            onShowFailed(-1, "TopOn banner render failed: " + e.getMessage(), true);
        }
    }

    @Override
    public void startLoad(@Nullable Activity activity) {
        // Falls back to the main context when no activity is given.
        Context context = activity != null ? activity : AppThread.getMainContext();
        final String placementId = mAdPlacement.getPlacementId();

        try {
            bannerView = new ATBannerView(context);
            bannerView.setPlacementId(placementId);
            // banner height dimension
            int height = AppThread.getMainContext().getResources().getDimensionPixelSize(2131165346);
            bannerView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            bannerView.setBackgroundColor(Color.WHITE);

            bannerView.setAdRevenueListener(new ATAdRevenueListener() {
                @Override
                public void onAdRevenuePaid(ATAdInfo atAdInfo) {
                    updateMediationSource(atAdInfo);
                    GoAdPaidEventManager.onTopOnRevenuePaid(TopOnBannerAd.this, atAdInfo);
                }
            });
            bannerView.setBannerAdListener(new ATBannerListener() {
                @Override
                public void onBannerAutoRefreshed(ATAdInfo entity) {
                    // Each auto refresh resets the impression status, just as onBannerLoaded does
                    // for the first load.
                    setAdImpressStatus(false);
                    updateMediationSource(entity);
                }

                @Override
                public void onBannerAutoRefreshFail(AdError adError) {
                }

                @Override
                public void onBannerLoaded() {
                    isLoaded = true;
                    // On load the track id is keyed by placement id; a click later replaces it
                    // with the clicked ad source id.
                    trackId = "topon_banner_" + placementId;
                    setAdImpressStatus(false);
                    notifyAdLoaded(AdResponse.success(TopOnBannerAd.this));
                }

                @Override
                public void onBannerFailed(AdError adError) {
                    try {
                        // SDK error codes arrive as strings. A numeric code such as "4001" passes
                        // through as is, while a non-numeric one makes parseInt throw and falls
                        // back to the generic load-failed code.
                        notifyAdError(Integer.parseInt(adError.getCode()), adError.getDesc(), true);
                    } catch (Exception e) {
                        notifyAdError(AdcError.ERROR_CODE_AD_LOAD_FAILED, AdcError.ERROR_MSG_AD_LOAD_FAILED, true);
                    }
                }

                @Override
                public void onBannerClicked(ATAdInfo entity) {
                    if (mEventListener != null) {
                        mEventListener.onClick();
                    }
                    trackId = "topon_banner_" + entity.getAdsourceId();
                }

                @Override
                public void onBannerShow(ATAdInfo entity) {
                    updateMediationSource(entity);
                    if (mEventListener != null) {
                        mEventListener.onShow();
                    }
                }

                @Override
                public void onBannerClose(ATAdInfo entity) {
                    if (mEventListener != null) {
                        mEventListener.onClose();
                    }
                }
            });
            // The outcome arrives in onBannerLoaded or onBannerFailed, not as a return value.
            bannerView.loadAd();
        } catch (Exception e) {
            // Exceptions thrown while building the view pass false as the last argument, whereas
            // the onBannerFailed path passes true.
            notifyAdError(AdcError.ERROR_CODE_AD_LOAD_FAILED, e.getMessage(), false);
        }
    }

    @Override
    public String getEVLAdFormat() {
        return "Banner";
    }

    @Override
    public boolean isNotExpired() {
        // The base check runs first. After onDestroy the banner view is null, so the ad counts as
        // expired.
        if (!super.isNotExpired()) {
            return false;
        }
        return bannerView != null;
    }
}
