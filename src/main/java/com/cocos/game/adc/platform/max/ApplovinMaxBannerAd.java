/*
 * Banner ad built on a MaxAdView. startLoad creates the view at full width and fixed height with
 * auto-refresh paused, then loads an ad. The load callback keeps the revenue and mediation source
 * and reports success. render wraps the view in a freshly inflated AdcView, reports the show and
 * the stored revenue, and restarts auto-refresh; on its first call it also registers an attach
 * listener and a revenue listener. Attach and detach drive onResume and onPause, which start and
 * stop auto-refresh, and onDestroy tears down both views and drops the listeners.
 */
package com.cocos.game.adc.platform.max;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.cocos.game.adc.AppThread;
import com.cocos.game.adc.bean.AdPlacement;
import com.cocos.game.adc.bean.AdSpace;
import com.cocos.game.adc.request.AdResponse;
import com.cocos.game.adc.request.MagnetRequest;
import com.cocos.game.adc.tachi.GoAdPaidEventManager;
import com.cocos.game.adc.ui.AdcView;

import piano.tiles.pop.music.game.beat.tunes.master.R;

public class ApplovinMaxBannerAd extends ApplovinMAXAd {


    private MaxAdView maxAdView;
    /**
     * Makes sure the attach and revenue listeners are added only on the first render, even when
     * render runs again for the same view.
     */
    private boolean hasSetRevenueListener;
    /**
     * Kept so that onDestroy can unregister it from the MaxAdView.
     */
    private View.OnAttachStateChangeListener onAttachStateChangeListener;

    @Override
    public String getEVLAdFormat() {
        return "Banner";
    }

    public ApplovinMaxBannerAd(AdSpace rawAdSpace, AdPlacement adPlacement, MagnetRequest request) {
        super(rawAdSpace, adPlacement, request);
    }

    @Override
    public void onDestroy() {
        // The attach listener is removed before the view is destroyed and taken out of its parent,
        // so the detach caused by removeView does not call onPause on a destroyed view.
        if (maxAdView != null) {
            if (onAttachStateChangeListener != null) {
                maxAdView.removeOnAttachStateChangeListener(onAttachStateChangeListener);
                onAttachStateChangeListener = null;
            }
            maxAdView.setExtraParameter("allow_pause_auto_refresh_immediately", "true");
            maxAdView.stopAutoRefresh();
            maxAdView.destroy();
            ViewGroup maxAdViewParent = (ViewGroup) maxAdView.getParent();
            if (maxAdViewParent != null) {
                maxAdViewParent.removeView(maxAdView);
            }
            maxAdView = null;
        }
        if (mAdView != null) {
            mAdView.onDestroy();
            ViewGroup adViewParent = (ViewGroup) mAdView.getParent();
            if (adViewParent != null) {
                adViewParent.removeView(mAdView);
            }
            // With mAdView null, the base class's onPause and onResume no longer reach a view.
            mAdView = null;
        }
        mLoadListener = null;
        mEventListener = null;
        bannerNativeAdCallback = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (maxAdView != null) {
            maxAdView.setExtraParameter("allow_pause_auto_refresh_immediately", "true");
            maxAdView.stopAutoRefresh();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (maxAdView != null) {
            maxAdView.startAutoRefresh();
        }
    }

    @Override
    public void startLoad(@Nullable Activity activity) {
        // Falls back to the app's main context when no activity is given.
        Context loadCtx = activity == null ? AppThread.getMainContext() : activity;

        maxAdView = new MaxAdView(mAdPlacement.getPlacementId(), loadCtx);

        // The height comes from a dimension resource and the width is MATCH_PARENT, so the layout
        // size does not follow the loaded creative.
        int height = AppThread.getMainContext().getResources().getDimensionPixelSize(R.dimen.adc_max_banner_height);
        maxAdView.setExtraParameter("allow_pause_auto_refresh_immediately", "true");
        // Auto-refresh is stopped before the first load so that no refreshed ad arrives before
        // render, which starts it again.
        maxAdView.stopAutoRefresh();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        maxAdView.setLayoutParams(params);

        maxAdView.setBackgroundColor(Color.WHITE);

        maxAdView.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdExpanded(MaxAd ad) {

            }

            @Override
            public void onAdCollapsed(MaxAd ad) {

            }

            @Override
            public void onAdLoaded(MaxAd ad) {
                // Every refresh also lands here. Refresh is paused again only before the first
                // render, so a preloaded banner stays on one ad until it is shown.
                if (maxAdView != null && !isRendered()) {
                    maxAdView.setExtraParameter("allow_pause_auto_refresh_immediately", "true");
                    maxAdView.stopAutoRefresh();
                }
                // Resets the impression and revenue-tracked flags for the new fill, and keeps its
                // revenue for render to report.
                setAdImpressStatus(false);
                setRevenueTracked(false);
                adRevenue = ad.getRevenue();
                updateMediationSource(ad);
                // This also runs for each refreshed ad, so the load listener can be told of
                // success more than once.
                notifyAdLoaded(AdResponse.success(ApplovinMaxBannerAd.this));
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {

            }

            @Override
            public void onAdHidden(MaxAd ad) {
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                if (mEventListener != null) {
                    mEventListener.onClick();
                }
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                notifyAdError(error.getCode(), error.getMessage(), true);
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                if (mEventListener != null) {
                    // Display failures only go to the event listener; nothing is destroyed here.
                    mEventListener.onShowFailed(error.getCode(), error.toString());
                }
            }
        });

        // Load the ad
        maxAdView.loadAd();
    }

    @Override
    protected void render(Activity activity, String spaceId, int renderType) {
        super.render(activity, spaceId, renderType);
        // Set first, so that loads arriving after this point leave auto-refresh running.
        setRendered(true);
        mEventListener = getEventListener();
        if (!hasSetRevenueListener) {
            hasSetRevenueListener = true;
            onAttachStateChangeListener = new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    // Attaching the view resumes auto-refresh and detaching it pauses refresh, so
                    // refresh runs only while the banner is in a window.
                    onResume();
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    onPause();
                }
            };
            maxAdView.addOnAttachStateChangeListener(onAttachStateChangeListener);
            maxAdView.setRevenueListener(new MaxAdRevenueListener() {
                @Override
                public void onAdRevenuePaid(MaxAd ad) {
                    // Each paid revenue event, including those for refreshed ads, also reports a
                    // show to the event listener.
                    if (mEventListener != null) {
                        mEventListener.onShow();
                    }
                    GoAdPaidEventManager.onMaxAdRevenuePaid(ApplovinMaxBannerAd.this, ad);
                }
            });
        }
        // A new container is inflated on every render and tagged with the spaceId argument.
        mAdView = (AdcView) LayoutInflater.from(activity).inflate(R.layout.adc_ad_content_container, null);
        mAdView.setAdSource("AL-MAX");
        mAdView.setSpaceId(spaceId);
        // Taken out of the previous render's container first, as a view has only one parent.
        if (maxAdView.getParent() instanceof ViewGroup) {
            ((ViewGroup) maxAdView.getParent()).removeView(maxAdView);
        }
        mAdView.addView(maxAdView);
        // render itself reports a show and the revenue stored from the last load, in addition to
        // the later reports from the revenue listener.
        if (mEventListener != null) {
            mEventListener.onShow();
        }
        GoAdPaidEventManager.onMaxAdRevenuePaid(this, adRevenue);
        // Refresh resumes only once the view sits in its container; onPause, or detaching the
        // view, stops it again.
        maxAdView.startAutoRefresh();
    }
}
