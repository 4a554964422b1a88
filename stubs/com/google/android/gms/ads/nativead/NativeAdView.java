// Stand-in for Google Mobile Ads' native ad view (com.google.android.gms.ads.nativead.NativeAdView).
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * setNativeAd binds the headline and call-to-action texts into the registered views; once attached
 * the ad reports its impression and paid event; a click on the call-to-action view reports a click.
 */
public class NativeAdView extends FrameLayout {
    private View headlineView;
    private View callToActionView;
    /** Registered only: the stand-in fills the headline and call to action. */
    private View advertiserView;
    private MediaView mediaView;
    private NativeAd nativeAd;

    public NativeAdView(Context context) {
        super(context);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeadlineView(View view) {
        this.headlineView = view;
    }

    public void setMediaView(MediaView view) {
        this.mediaView = view;
    }

    public void setCallToActionView(View view) {
        this.callToActionView = view;
    }

    public void setAdvertiserView(View view) {
        this.advertiserView = view;
    }

    public void setNativeAd(NativeAd ad) {
        this.nativeAd = ad;
        if (ad == null) {
            return;
        }
        if (headlineView instanceof TextView) {
            ((TextView) headlineView).setText(ad.getHeadline());
        }
        if (callToActionView instanceof TextView) {
            ((TextView) callToActionView).setText(ad.getCallToAction());
        }
        if (callToActionView != null) {
            callToActionView.setOnClickListener(v -> ad.reportClick());
        }
        if (mediaView != null) {
            mediaView.setMediaContent(ad.getMediaContent());
        }
        if (isAttachedToWindow()) {
            ad.reportImpression();
        }
    }

    public void destroy() {
        if (callToActionView != null) {
            callToActionView.setOnClickListener(null);
        }
        nativeAd = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (nativeAd != null) {
            nativeAd.reportImpression();
        }
    }
}
