// Stand-in for Google Mobile Ads' RewardedAd (com.google.android.gms.ads.rewarded.RewardedAd).
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAdsStandIn;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

/** load answers on the main thread; show opens AdActivity, which reports the display. */
public class RewardedAd extends MobileAdsStandIn.FullScreenAdBase {
    private RewardedAd(MobileAdsStandIn.FullScreenAd ad) {
        super(ad);
    }

    public static void load(@NonNull Context context, @NonNull String adUnitId, @NonNull AdRequest adRequest,
                            @NonNull RewardedAdLoadCallback loadCallback) {
        MobileAdsStandIn.loadFullScreen(adUnitId, RewardedAd::new, loadCallback);
    }

    public void show(@NonNull Activity activity, @NonNull OnUserEarnedRewardListener listener) {
        ad.show(activity, listener);
    }
}
