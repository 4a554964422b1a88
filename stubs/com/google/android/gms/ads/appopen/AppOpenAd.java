// Stand-in for Google Mobile Ads' AppOpenAd (com.google.android.gms.ads.appopen.AppOpenAd).
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAdsStandIn;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;

/** load answers on the main thread; show opens AdActivity, which reports the display. */
public class AppOpenAd {
    private final MobileAdsStandIn.FullScreenAd ad;

    private AppOpenAd(MobileAdsStandIn.FullScreenAd ad) {
        this.ad = ad;
    }

    public static void load(@NonNull Context context, @NonNull String adUnitId, @NonNull AdRequest adRequest,
                            @NonNull AppOpenAdLoadCallback loadCallback) {
        MobileAdsStandIn.answerLoad(adUnitId,
                () -> loadCallback.onAdLoaded(new AppOpenAd(new MobileAdsStandIn.FullScreenAd(adUnitId))),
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

    public void show(@NonNull Activity activity) {
        ad.show(activity, null);
    }

    public abstract static class AppOpenAdLoadCallback extends AdLoadCallback<AppOpenAd> {
    }
}
