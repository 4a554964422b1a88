// Stand-in for the AppLovin MAX interstitial: loads answer on the main thread, a show opens the SDK's ad screen.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.sdk.AppLovinStandIn;

public class MaxInterstitialAd {

    private final String adUnitId;
    private final Activity activity;
    private MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd loadedAd;
    private boolean destroyed;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
        this.activity = activity;
    }

    public void setListener(MaxAdListener listener) {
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
                    loadedAd = AppLovinStandIn.newAd(adUnitId, MaxAdFormat.INTERSTITIAL, null);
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
        AppLovinStandIn.showFullscreen(activity, ad, listener, revenueListener);
    }

    public void destroy() {
        destroyed = true;
        loadedAd = null;
        listener = null;
        revenueListener = null;
    }
}
