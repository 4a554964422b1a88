// Stand-in control for the AppLovin MAX stand-in (not part of the SDK): what the ads answer, and the
// shared helpers of the stand-in classes.
package com.applovin.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.applovin.adview.AppLovinFullscreenActivity;
import com.applovin.impl.mediation.MaxErrorImpl;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.nativeAds.MaxNativeAd;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicInteger;

public final class AppLovinStandIn {

    /** Revenue of each impression in USD (read when a load answers). */
    public static double revenue;

    /** A load for one of these ad unit ids fails with code 204 "No Fill". */
    public static final Set<String> failingAdUnits = new CopyOnWriteArraySet<>();

    /** The full-screen ad being shown and its listeners, read by AppLovinFullscreenActivity. */
    public static MaxAd shownAd;
    public static MaxAdListener shownListener;
    public static MaxAdRevenueListener shownRevenueListener;

    private static final AtomicInteger counter = new AtomicInteger();

    private AppLovinStandIn() {
    }

    /** Posts to the main thread. */
    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * The error a load of this ad unit gets, or null when it fills: -1009 "No Network" while the
     * device has no connected network, like the SDK.
     */
    @SuppressWarnings("deprecation")
    public static MaxError loadError(String adUnitId) {
        Context context = AppLovinSdk.appContext;
        ConnectivityManager cm = context == null ? null : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
        if (cm != null && (network == null || !network.isConnected())) {
            return new MaxErrorImpl(-1009, "No Network");
        }
        return failingAdUnits.contains(adUnitId) ? new MaxErrorImpl(204, "No Fill") : null;
    }

    /** A loaded ad of this unit and format (nativeAd only for native). */
    public static MaxAd newAd(String adUnitId, MaxAdFormat format, MaxNativeAd nativeAd) {
        return new LoadedAd(adUnitId, format, adUnitId + "-" + counter.incrementAndGet(), revenue, nativeAd);
    }

    /** Records the ad as the one being shown and opens the SDK's ad screen. */
    public static void showFullscreen(Context context, MaxAd ad, MaxAdListener listener, MaxAdRevenueListener revenueListener) {
        shownAd = ad;
        shownListener = listener;
        shownRevenueListener = revenueListener;
        Intent intent = new Intent(context, AppLovinFullscreenActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static final class LoadedAd implements MaxAd {
        private final String adUnitId;
        private final MaxAdFormat format;
        private final String creativeId;
        private final double revenue;
        private final MaxNativeAd nativeAd;

        LoadedAd(String adUnitId, MaxAdFormat format, String creativeId, double revenue, MaxNativeAd nativeAd) {
            this.adUnitId = adUnitId;
            this.format = format;
            this.creativeId = creativeId;
            this.revenue = revenue;
            this.nativeAd = nativeAd;
        }

        @Override
        public String getAdUnitId() {
            return adUnitId;
        }

        @Override
        public MaxAdFormat getFormat() {
            return format;
        }

        @Override
        public String getNetworkName() {
            return "AppLovin";
        }

        @Override
        public String getCreativeId() {
            return creativeId;
        }

        @Override
        public double getRevenue() {
            return revenue;
        }

        @Override
        public MaxNativeAd getNativeAd() {
            return nativeAd;
        }

        @Override
        public String toString() {
            return "MaxAd{" + format + ", " + adUnitId + ", " + creativeId + ", revenue=" + revenue + "}";
        }
    }
}
