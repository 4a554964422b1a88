// Stand-in for Google Mobile Ads' native ad (com.google.android.gms.ads.nativead.NativeAd).
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.MobileAdsStandIn;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;

/** Assets made from the ad unit id; NativeAdView reports its impression and clicks through here. */
public class NativeAd {
    private final String adUnitId;
    private final ResponseInfo responseInfo;
    private final AdListener adListener;
    private final Image icon;
    private final MediaContent mediaContent = () -> false;
    private OnPaidEventListener paidListener;
    private boolean impressionReported;
    private boolean destroyed;

    /** Made by AdLoader; adListener is the loader's listener (impression, click). */
    public NativeAd(String adUnitId, ResponseInfo responseInfo, @Nullable AdListener adListener) {
        this.adUnitId = adUnitId;
        this.responseInfo = responseInfo;
        this.adListener = adListener;
        // A solid colour taken from the ad unit id's hash and made opaque by the alpha mask, so
        // the icon is never null here, while the library's getIcon may return null.
        final int color = 0xFF000000 | (adUnitId == null ? 0 : adUnitId.hashCode());
        this.icon = new Image() {
            @Override
            public Drawable getDrawable() {
                return new ColorDrawable(color);
            }
        };
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public Image getIcon() {
        return icon;
    }

    public String getHeadline() {
        return "Ad " + adUnitId;
    }

    public String getBody() {
        return "Body of ad " + adUnitId;
    }

    public String getCallToAction() {
        return "Learn more";
    }

    public String getAdvertiser() {
        return "Advertiser of " + adUnitId;
    }

    public MediaContent getMediaContent() {
        return mediaContent;
    }

    public void setOnPaidEventListener(@Nullable OnPaidEventListener listener) {
        this.paidListener = listener;
    }

    public void destroy() {
        // Only sets a flag that makes later reportImpression and reportClick calls do nothing,
        // while the library's destroy releases the ad's resources.
        destroyed = true;
    }

    /** Reports the impression (loader's AdListener) and the paid event, once. */
    void reportImpression() {
        if (destroyed || impressionReported) {
            return;
        }
        impressionReported = true;
        if (adListener != null) {
            adListener.onAdImpression();
        }
        if (paidListener != null) {
            paidListener.onPaidEvent(MobileAdsStandIn.paidValue());
        }
    }

    void reportClick() {
        if (!destroyed && adListener != null) {
            adListener.onAdClicked();
        }
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(@NonNull NativeAd nativeAd);
    }

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
