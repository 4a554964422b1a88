// Stand-in for Google Mobile Ads' InterstitialAd (com.google.android.gms.ads.interstitial.InterstitialAd).
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAdsStandIn;

/** load answers on the main thread; show opens AdActivity, which reports the display. */
public class InterstitialAd extends MobileAdsStandIn.FullScreenAdBase {
    private InterstitialAd(MobileAdsStandIn.FullScreenAd ad) {
        super(ad);
    }

    public static void load(@NonNull Context context, @NonNull String adUnitId, @NonNull AdRequest adRequest,
                            @NonNull InterstitialAdLoadCallback loadCallback) {
        MobileAdsStandIn.loadFullScreen(adUnitId, InterstitialAd::new, loadCallback);
    }

    public void show(@NonNull Activity activity) {
        ad.show(activity, null);
    }
}
