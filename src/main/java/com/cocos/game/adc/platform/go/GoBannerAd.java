/*
 * Loads one Google `AdView` banner and, on render, puts it inside a freshly inflated `AdcView`
 * container. `startLoad` creates the `AdView` if none exists, installs a listener that reports
 * load results, clicks and impressions, and sends the request. `render` expects a loaded
 * `bannerAdView`. Subclasses change only the size (`getAdSize`) and the request (`getAdRequest`).
 * `onDestroy` tears down both views and drops the listeners.
 */
package com.cocos.game.adc.platform.go;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cocos.game.adc.AppThread;
import com.cocos.game.adc.bean.AdPlacement;
import com.cocos.game.adc.bean.AdSpace;
import com.cocos.game.adc.request.AdResponse;
import com.cocos.game.adc.request.MagnetRequest;
import com.cocos.game.adc.tachi.GoAdPaidEventManager;
import com.cocos.game.adc.ui.AdcView;
import com.cocos.game.adc.util.AppAdUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;

import piano.tiles.pop.music.game.beat.tunes.master.R;

public class GoBannerAd extends GoAd {

    /**
     * Created in `startLoad` and reused across loads. It is nulled after a failed load or in
     * `onDestroy`.
     */
    private AdView bannerAdView;

    public GoBannerAd(AdSpace adSpace, AdPlacement adPlacement, MagnetRequest magnetRequest) {
        super(adSpace, adPlacement, magnetRequest);
    }

    /**
     * A plain request with no extras. `GoCollapsibleBanner` overrides it to add network extras.
     */
    public AdRequest getAdRequest() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        return adRequest;
    }

    /**
     * 320x50, or any non-positive dimension, maps to the `AdSize.BANNER` constant. Any other pair
     * becomes a custom size; for example, 300x250 gives `new AdSize(300, 250)`. `spaceId` is not
     * used here; the adaptive subclasses use it.
     */
    public AdSize getAdSize(String spaceId) {
        int width = mAdPlacement.getAdWidth();
        int height = mAdPlacement.getAdHeight();

        if ((width == 320 && height == 50) || width <= 0 || height <= 0) {
            return AdSize.BANNER;
        } else {
            return new AdSize(width, height);
        }
    }

    @Override
    public String getEVLAdFormat() {
        return "Banner";
    }

    @Override
    protected String getMediationSource() {
        if (bannerAdView != null && bannerAdView.getResponseInfo() != null) {
            return bannerAdView.getResponseInfo().getMediationAdapterClassName();
        }
        return null;
    }

    @Override
    public String getTrackId() {
        if (bannerAdView != null && bannerAdView.getResponseInfo() != null) {
            return bannerAdView.getResponseInfo().getResponseId();
        }
        return null;
    }

    /**
     * Each view is destroyed, then removed from its parent, then dropped. Listeners are nulled as
     * well; the `AdListener` callbacks check `mEventListener` for null, so late SDK callbacks stop
     * forwarding.
     */
    @Override
    public void onDestroy() {
        if (this.bannerAdView != null) {
            bannerAdView.destroy();
            ViewGroup parent = (ViewGroup) bannerAdView.getParent();
            if (parent != null) {
                parent.removeView(bannerAdView);
            }
            bannerAdView = null;
        }

        if (this.mAdView != null) {
            this.mAdView.onDestroy();
            ViewGroup parent = (ViewGroup) this.mAdView.getParent();
            if (parent != null) {
                parent.removeView(this.mAdView);
            }
            this.mAdView = null;
        }

        mLoadListener = null;
        mEventListener = null;
        bannerNativeAdCallback = null;
    }

    /**
     * The base class pauses the container, and then the `AdView` itself is paused; `onResume`
     * mirrors this order.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (this.bannerAdView != null) {
            bannerAdView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.bannerAdView != null) {
            bannerAdView.resume();
        }
    }

    /**
     * Every render inflates a new container. If the banner is still attached to an earlier
     * container, that whole parent is emptied first, because a view can have only one parent and
     * `addView` would otherwise throw.
     */
    @Override
    protected void render(Activity activity, String spaceId, int renderType) {
        super.render(activity, spaceId, renderType);
        AdcView adcView = (AdcView) LayoutInflater.from(activity).inflate(R.layout.adc_ad_content_container, null);
        mAdView = adcView;
        adcView.setAdSource("GO");
        adcView.setSpaceId(spaceId);
        adcView.removeAllViews();

        if (bannerAdView != null && bannerAdView.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) bannerAdView.getParent();
            parent.removeAllViews();
        }

        adcView.addView(bannerAdView);

        // The event listener is captured only at render time, so clicks and impressions are
        // forwarded only after a render.
        mEventListener = this.getEventListener();
    }

    @Override
    public void startLoad(@Nullable Activity context) {
        Context loadCtx;

        AdPlacement adPlacement = mAdPlacement;
        // go admob 若广告源为 GM
        if ("GM".equals(adPlacement.getAdSource())) {
            Activity activity = AppAdUtils.getInstance().getMainActivity();
            // Prefers the main activity, then the activity passed in, then the app's main context.
            // Non-GM sources always use the main context.
            loadCtx = activity == null ? (context == null ? AppThread.getMainContext() : context) : activity;
        } else {
            loadCtx = AppThread.getMainContext();
        }

        // The size and unit id are set only when the AdView is created, because an AdView's ad
        // size and unit id can be set just once. A failed load nulls the view, so the next load
        // recomputes the size.
        if (bannerAdView == null) {
            bannerAdView = new AdView(loadCtx);
            AdSize adSize = getAdSize(mRawAdSpace.getSpaceId());
            bannerAdView.setAdSize(adSize);
            bannerAdView.setAdUnitId(mAdPlacement.getPlacementId());
        }

        // A new listener replaces the previous one on every load, so callbacks always refer to the
        // current load.
        bannerAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                if (mEventListener != null) {
                    mEventListener.onClick();
                }
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                // The error is reported before the view is destroyed, so code that handles the
                // error still sees this ad's `bannerAdView`.
                notifyAdError(loadAdError.getCode(), loadAdError.getMessage(), true);
                if (bannerAdView != null) {
                    bannerAdView.destroy();
                    bannerAdView = null;
                }
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                if (mEventListener != null) {
                    mEventListener.onShow();
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Impression and revenue flags are reset for each new fill, before the loaded
                // result goes out.
                setAdImpressStatus(false);
                setRevenueTracked(false);
                notifyAdLoaded(AdResponse.success(GoBannerAd.this));
                // The paid-event listener is attached only after a successful load and is replaced
                // on each one.
                bannerAdView.setOnPaidEventListener(new OnPaidEventListener() {
                    @Override
                    public void onPaidEvent(@NonNull AdValue adValue) {
                        GoAdPaidEventManager.onPaidEventImpl(GoBannerAd.this, adValue);
                    }
                });
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });

        bannerAdView.loadAd(getAdRequest());
    }
}
