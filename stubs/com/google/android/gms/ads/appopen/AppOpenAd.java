// Stand-in for Google Mobile Ads' AppOpenAd (com.google.android.gms.ads.appopen.AppOpenAd).
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAdsStandIn;

/** load answers on the main thread; show opens AdActivity, which reports the display. */
public class AppOpenAd extends MobileAdsStandIn.FullScreenAdBase {
    private AppOpenAd(MobileAdsStandIn.FullScreenAd ad) {
        super(ad);
    }

    public static void load(@NonNull Context context, @NonNull String adUnitId, @NonNull AdRequest adRequest,
                            @NonNull AppOpenAdLoadCallback loadCallback) {
        MobileAdsStandIn.loadFullScreen(adUnitId, AppOpenAd::new, loadCallback);
    }

    public void show(@NonNull Activity activity) {
        ad.show(activity, null);
    }

    public abstract static class AppOpenAdLoadCallback extends AdLoadCallback<AppOpenAd> {
    }
}
