// Stand-in for Google Mobile Ads' RewardedInterstitialAd (com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd).
package com.google.android.gms.ads.rewardedinterstitial;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAdsStandIn;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

/** load answers on the main thread; show opens AdActivity, which reports the display. */
public class RewardedInterstitialAd extends MobileAdsStandIn.FullScreenAdBase {
    private RewardedInterstitialAd(MobileAdsStandIn.FullScreenAd ad) {
        super(ad);
    }

    /**
     * The context and adRequest are ignored, unlike the library, which sends the request; only
     * adUnitId reaches MobileAdsStandIn.loadFullScreen.
     */
    public static void load(@NonNull Context context, @NonNull String adUnitId, @NonNull AdRequest adRequest,
                            @NonNull RewardedInterstitialAdLoadCallback loadCallback) {
        MobileAdsStandIn.loadFullScreen(adUnitId, RewardedInterstitialAd::new, loadCallback);
    }

    public void show(@NonNull Activity activity, @NonNull OnUserEarnedRewardListener listener) {
        ad.show(activity, listener);
    }
}
