// Stand-in for the AppLovin MAX native ad assets.
package com.applovin.mediation.nativeAds;

import android.graphics.drawable.Drawable;

/**
 * isExpired always gives false in this stub, whereas the real SDK reports true once a loaded ad
 * expires.
 */
public class MaxNativeAd {

    final String title;
    final String advertiser;
    final String body;
    final String callToAction;
    private final MaxNativeAdImage icon;
    private final float mediaContentAspectRatio;

    MaxNativeAd(String title, String advertiser, String body, String callToAction, MaxNativeAdImage icon, float mediaContentAspectRatio) {
        this.title = title;
        this.advertiser = advertiser;
        this.body = body;
        this.callToAction = callToAction;
        this.icon = icon;
        this.mediaContentAspectRatio = mediaContentAspectRatio;
    }

    public MaxNativeAdImage getIcon() {
        return icon;
    }

    public boolean isExpired() {
        return false;
    }

    public float getMediaContentAspectRatio() {
        return mediaContentAspectRatio;
    }

    public static class MaxNativeAdImage {
        private final Drawable drawable;

        MaxNativeAdImage(Drawable drawable) {
            this.drawable = drawable;
        }

        public Drawable getDrawable() {
            return drawable;
        }
    }
}
