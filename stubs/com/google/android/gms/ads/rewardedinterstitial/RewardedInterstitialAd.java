// Stand-in for Google Mobile Ads' RewardedInterstitialAd (com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd).
package com.google.android.gms.ads.rewardedinterstitial;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAdsStandIn;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;

/** load answers on the main thread; show opens AdActivity, which reports the display. */
public class RewardedInterstitialAd {
    private final MobileAdsStandIn.FullScreenAd ad;

    private RewardedInterstitialAd(MobileAdsStandIn.FullScreenAd ad) {
        this.ad = ad;
    }

    public static void load(@NonNull Context context, @NonNull String adUnitId, @NonNull AdRequest adRequest,
                            @NonNull RewardedInterstitialAdLoadCallback loadCallback) {
        MobileAdsStandIn.answerLoad(adUnitId,
                () -> loadCallback.onAdLoaded(new RewardedInterstitialAd(new MobileAdsStandIn.FullScreenAd(adUnitId))),
                loadCallback::onAdFailedToLoad);
    }

    @NonNull
    public ResponseInfo getResponseInfo() {
        return ad.responseInfo;
    }

    public void setFullScreenContentCallback(@Nullable FullScreenContentCallback callback) {
        ad.callback = callback;
    }

    public void setOnPaidEventListener(@Nullable OnPaidEventListener listener) {
        ad.paidListener = listener;
    }

    public void show(@NonNull Activity activity, @NonNull OnUserEarnedRewardListener listener) {
        ad.show(activity, listener);
    }
}
