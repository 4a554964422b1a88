// Stand-in for the AppLovin MAX rewarded ad (one instance per ad unit): loads answer on the main thread, a show opens the SDK's ad screen.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.sdk.AppLovinStandIn;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd {

    private static final Map<String, MaxRewardedAd> instances = new HashMap<>();

    private final String adUnitId;
    private final Activity activity;
    private MaxRewardedAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd loadedAd;
    private boolean destroyed;

    private MaxRewardedAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
        this.activity = activity;
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        MaxRewardedAd ad = instances.get(adUnitId);
        if (ad == null) {
            ad = new MaxRewardedAd(adUnitId, activity);
            instances.put(adUnitId, ad);
        }
        return ad;
    }

    public void setListener(MaxRewardedAdListener listener) {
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
                    loadedAd = AppLovinStandIn.newAd(adUnitId, MaxAdFormat.REWARDED, null);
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
        synchronized (MaxRewardedAd.class) {
            instances.remove(adUnitId, this);
        }
        destroyed = true;
        loadedAd = null;
        listener = null;
        revenueListener = null;
    }
}
