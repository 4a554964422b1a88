// Stand-in for the AppLovin MAX native ad loader: loads answer on the main thread; render binds the ad's
// assets into the view, reports revenue when the view is attached and clicks on the call-to-action.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinStandIn;

import java.util.HashSet;
import java.util.Set;

/**
 * A call-to-action click here only reports onNativeAdClicked and opens nothing, while the real SDK
 * also takes the user to the ad's destination; no ad here ever expires, so onNativeAdExpired is
 * never called.
 */
public class MaxNativeAdLoader {

    private final String adUnitId;
    private final Context context;
    private final Set<MaxAd> loadedAds = new HashSet<>();
    private MaxNativeAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private boolean destroyed;

    public MaxNativeAdLoader(String adUnitId, Context context) {
        this.adUnitId = adUnitId;
        this.context = context;
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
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
                if (error != null) {
                    if (listener != null) {
                        listener.onNativeAdLoadFailed(adUnitId, error);
                    }
                    return;
                }
                // The icon colour is taken from the unit id, so each unit looks the same every time.
                int color = 0xff000000 | adUnitId.hashCode();
                MaxNativeAd nativeAd = new MaxNativeAd("Ad " + adUnitId, "AppLovin", "Sponsored by " + adUnitId,
                        "Open " + adUnitId, new MaxNativeAd.MaxNativeAdImage(new ColorDrawable(color)), 16f / 9f);
                MaxAd ad = AppLovinStandIn.newAd(adUnitId, MaxAdFormat.NATIVE, nativeAd);
                loadedAds.add(ad);
                if (listener != null) {
                    listener.onNativeAdLoaded(null, ad);
                }
            }
        });
    }

    /**
     * Binds the ad's assets into the view. False for an ad this loader did not load or has destroyed.
     */
    public boolean render(MaxNativeAdView view, final MaxAd ad) {
        if (view == null || ad == null || !loadedAds.contains(ad)) {
            return false;
        }
        MaxNativeAd nativeAd = ad.getNativeAd();
        setText(view.getTitleTextView(), nativeAd.title);
        setText(view.getBodyTextView(), nativeAd.body);
        setText(view.getAdvertiserTextView(), nativeAd.advertiser);
        if (view.callToActionView instanceof TextView) {
            setText((TextView) view.callToActionView, nativeAd.callToAction);
        }
        if (view.getIconImageView() != null) {
            view.getIconImageView().setImageDrawable(nativeAd.getIcon().getDrawable());
            view.getIconImageView().setVisibility(View.VISIBLE);
        }
        if (view.callToActionView != null) {
            view.callToActionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onNativeAdClicked(ad);
                    }
                }
            });
        }
        // The impression (and its revenue) counts once, when the rendered view is on screen.
        View.OnAttachStateChangeListener onAttach = new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                if (revenueListener != null && loadedAds.contains(ad)) {
                    revenueListener.onAdRevenuePaid(ad);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        };
        if (view.isAttachedToWindow()) {
            onAttach.onViewAttachedToWindow(view);
        } else {
            view.addOnAttachStateChangeListener(onAttach);
        }
        return true;
    }

    private static void setText(TextView textView, String text) {
        if (textView != null) {
            textView.setText(text);
        }
    }

    public void destroy(MaxAd ad) {
        loadedAds.remove(ad);
    }

    public void destroy() {
        destroyed = true;
        loadedAds.clear();
        listener = null;
        revenueListener = null;
    }
}
