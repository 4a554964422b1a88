// Stand-in helper (not an SDK class): the shared part of the AppLovin MAX full-screen ad stand-ins
// (interstitial, app open, rewarded): loads answer on the main thread, a show opens the SDK's ad screen.
package com.applovin.mediation.ads;

import android.content.Context;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.sdk.AppLovinStandIn;

abstract class FullscreenAd<L extends MaxAdListener> {

    final String adUnitId;
    private final MaxAdFormat format;
    private final Context context;
    private L listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd loadedAd;
    private boolean destroyed;

    FullscreenAd(String adUnitId, MaxAdFormat format, Context context) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.context = context;
    }

    public void setListener(L listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void loadAd() {
        AppLovinStandIn.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                MaxError error = AppLovinStandIn.loadError(adUnitId);
                if (error == null) {
                    loadedAd = AppLovinStandIn.newAd(adUnitId, format, null);
                }
                if (listener == null) {
                    return;
                }
                if (error == null) {
                    listener.onAdLoaded(loadedAd);
                } else {
                    listener.onAdLoadFailed(adUnitId, error);
                }
            }
        });
    }

    public boolean isReady() {
        return loadedAd != null && !destroyed;
    }

    /**
     * Opens the ad screen; the loaded ad is used up, so isReady() is false until the next load.
     */
    public void showAd() {
        if (!isReady()) {
            if (listener != null) {
                listener.onAdDisplayFailed(null, MaxAdapterError.AD_NOT_READY);
            }
            return;
        }
        MaxAd ad = loadedAd;
        loadedAd = null;
        AppLovinStandIn.showFullscreen(context, ad, listener, revenueListener);
    }

    public void destroy() {
        destroyed = true;
        loadedAd = null;
        listener = null;
        revenueListener = null;
    }
}
