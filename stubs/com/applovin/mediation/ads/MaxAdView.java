// Stand-in for the AppLovin MAX banner / MREC view: loads answer on the main thread and show "Ad <unit id>"
// in white on a solid dark green block; the impression and its revenue are reported once per load when
// the loaded view is attached to a window.
package com.applovin.mediation.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinStandIn;

import java.util.HashMap;
import java.util.Map;

public class MaxAdView extends FrameLayout {

    private final String adUnitId;
    private final MaxAdFormat format;
    private final Map<String, String> extraParameters = new HashMap<>();
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd loadedAd;
    private boolean displayed;
    private boolean autoRefresh = true;
    private boolean destroyed;

    public MaxAdView(String adUnitId, Context context) {
        this(adUnitId, MaxAdFormat.BANNER, context);
    }

    public MaxAdView(String adUnitId, MaxAdFormat format, Context context) {
        super(context);
        this.adUnitId = adUnitId;
        this.format = format;
        setClickable(true);
    }

    /**
     * This stub stores the parameter but never reads it, whereas the SDK acts on documented keys
     * such as adaptive_banner.
     */
    public void setExtraParameter(String key, String value) {
        extraParameters.put(key, value);
    }

    /**
     * This only sets the flag; nothing in this stub reloads on its own, unlike the SDK view, which
     * reloads the ad on a timer while auto-refresh is on.
     */
    public void startAutoRefresh() {
        autoRefresh = true;
    }

    public void stopAutoRefresh() {
        autoRefresh = false;
    }

    public void setListener(MaxAdViewAdListener listener) {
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
                        listener.onAdLoadFailed(adUnitId, error);
                    }
                    return;
                }
                loadedAd = AppLovinStandIn.newAd(adUnitId, format, null);
                displayed = false;
                removeAllViews();
                TextView content = new TextView(getContext());
                content.setText("Ad " + adUnitId);
                content.setTextColor(Color.WHITE);
                content.setGravity(Gravity.CENTER);
                content.setBackgroundColor(Color.rgb(0x1B, 0x5E, 0x20));
                addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                if (listener != null) {
                    listener.onAdLoaded(loadedAd);
                }
                if (isAttachedToWindow()) {
                    reportDisplayed();
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
        loadedAd = null;
        removeAllViews();
        listener = null;
        revenueListener = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        reportDisplayed();
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (loadedAd != null && listener != null) {
            listener.onAdClicked(loadedAd);
        }
        return handled;
    }

    private void reportDisplayed() {
        if (loadedAd == null || displayed) {
            return;
        }
        displayed = true;
        if (listener != null) {
            listener.onAdDisplayed(loadedAd);
        }
        if (revenueListener != null) {
            revenueListener.onAdRevenuePaid(loadedAd);
        }
    }
}
