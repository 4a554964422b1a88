// Stand-in control for the Google Mobile Ads stand-ins (not an SDK class): revenue per paid event,
// ad units whose loads fail, and the shared load/show plumbing of the stand-in ad classes.
package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.ads.mediation.admob.AdMobAdapter;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.Function;

public final class MobileAdsStandIn {
    /** Value in micros of each paid event (0 unless set). */
    public static long revenueMicros = 0;
    /** A load for one of these ad unit ids fails with ERROR_CODE_NO_FILL "No fill". */
    public static final Set<String> failingAdUnits = ConcurrentHashMap.newKeySet();
    /** The full-screen ad being shown (what AdActivity reports to), or null. */
    public static FullScreenAd showing;

    static final String DOMAIN = "com.google.android.gms.ads";

    private MobileAdsStandIn() {
    }

    /** Posts to the main thread. */
    public static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    /** Answers a load of adUnitId later on the main thread: loaded, or failed with "No fill". */
    public static void answerLoad(String adUnitId, Runnable loaded, Consumer<LoadAdError> failed) {
        post(() -> {
            if (adUnitId != null && failingAdUnits.contains(adUnitId)) {
                failed.accept(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill", DOMAIN));
            } else {
                loaded.run();
            }
        });
    }

    /** Answers a full-screen load: the ad that wrap makes of a fresh FullScreenAd, or the failure. */
    public static <T> void loadFullScreen(String adUnitId, Function<FullScreenAd, T> wrap, AdLoadCallback<T> callback) {
        answerLoad(adUnitId, () -> callback.onAdLoaded(wrap.apply(new FullScreenAd(adUnitId))), callback::onAdFailedToLoad);
    }

    /** The response of one fill: served by the AdMob network, with a fresh response id. */
    public static ResponseInfo newResponseInfo() {
        return new ResponseInfo(AdMobAdapter.class.getName(), UUID.randomUUID().toString());
    }

    /** The value of one paid event: revenueMicros in USD, precision ESTIMATED (1). */
    public static AdValue paidValue() {
        return new AdValue(1, "USD", revenueMicros);
    }

    /** State of one loaded full-screen ad (interstitial, rewarded, rewarded interstitial, app open). */
    public static final class FullScreenAd {
        public final String adUnitId;
        public final ResponseInfo responseInfo = newResponseInfo();
        public FullScreenContentCallback callback;
        public OnPaidEventListener paidListener;
        /** Set by a rewarded show; null for kinds without reward. */
        public OnUserEarnedRewardListener rewardListener;
        private boolean shown;

        public FullScreenAd(String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public String getHeadline() {
            return "Ad " + adUnitId;
        }

        /** Shows the ad once: records it as the one being shown and opens AdActivity. */
        public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
            if (shown) {
                if (callback != null) {
                    callback.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown.", DOMAIN));
                }
                return;
            }
            shown = true;
            this.rewardListener = rewardListener;
            showing = this;
            activity.startActivity(new Intent(activity, AdActivity.class));
        }
    }

    /**
     * What InterstitialAd, AppOpenAd, RewardedAd and RewardedInterstitialAd have in common: the loaded
     * ad's response and its callbacks. Each subclass adds its own load and show.
     */
    public abstract static class FullScreenAdBase {
        protected final FullScreenAd ad;

        protected FullScreenAdBase(FullScreenAd ad) {
            this.ad = ad;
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
    }
}
