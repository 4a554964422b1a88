// Stand-in for Google Mobile Ads' banner view (com.google.android.gms.ads.AdView).
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

/**
 * loadAd answers onAdLoaded (or onAdFailedToLoad) on the main thread and shows "Ad <adUnitId>" at
 * the ad size, in white on a solid dark blue block. Once attached, a loaded banner reports its impression and paid event once per fill;
 * a click reports onAdClicked.
 */
public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;
    private OnPaidEventListener paidListener;
    private ResponseInfo responseInfo;
    private boolean impressionReported;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
        setClickable(true);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setOnPaidEventListener(@Nullable OnPaidEventListener listener) {
        this.paidListener = listener;
    }

    @Nullable
    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    /**
     * The request is ignored; only the ad unit id, checked against
     * MobileAdsStandIn.failingAdUnits, decides the answer.
     */
    public void loadAd(AdRequest adRequest) {
        if (adSize == null || adUnitId == null) {
            throw new IllegalStateException("The ad size and ad unit ID must be set before loadAd is called.");
        }
        final String unitId = adUnitId;
        MobileAdsStandIn.answerLoad(unitId, () -> {
            if (destroyed) {
                return;
            }
            responseInfo = MobileAdsStandIn.newResponseInfo();
            impressionReported = false;
            removeAllViews();
            TextView content = new TextView(getContext());
            content.setText("Ad " + unitId);
            content.setTextColor(Color.WHITE);
            content.setGravity(Gravity.CENTER);
            content.setBackgroundColor(Color.rgb(0x0D, 0x47, 0xA1));
            addView(content, new LayoutParams(adSize.getWidthInPixels(getContext()), adSize.getHeightInPixels(getContext())));
            if (adListener != null) {
                adListener.onAdLoaded();
            }
            if (isAttachedToWindow()) {
                reportImpression();
            }
        }, error -> {
            if (!destroyed && adListener != null) {
                adListener.onAdFailedToLoad(error);
            }
        });
    }

    /** No automatic refresh runs in the stand-in, so there is nothing to pause. */
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        reportImpression();
    }

    /**
     * A click here only reports onAdClicked; it opens no landing page and never calls onAdOpened
     * or onAdClosed, which the SDK sends around the overlay that a banner click opens.
     */
    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (responseInfo != null && !destroyed && adListener != null) {
            adListener.onAdClicked();
        }
        return handled;
    }

    private void reportImpression() {
        if (responseInfo == null || destroyed || impressionReported) {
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
}
