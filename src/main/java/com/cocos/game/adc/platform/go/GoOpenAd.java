/*
 * Loads and shows one full-screen app-open ad through the Google Mobile Ads SDK. startLoad stores
 * the loaded AppOpenAd together with the time it arrived. render shows the ad only while it is
 * present and fresh, wiring the paid, show, click and dismissal callbacks to the event listener
 * just before calling show. A dismissal, or a show failure flagged as destroying, also removes the
 * stored response from the shared AppOpenAdUtils instance. onDestroy detaches the callback and
 * drops the ad.
 */
package com.cocos.game.adc.platform.go;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.cocos.game.adc.AppThread;
import com.cocos.game.adc.bean.AdPlacement;
import com.cocos.game.adc.bean.AdSpace;
import com.cocos.game.adc.request.AdResponse;
import com.cocos.game.adc.request.MagnetRequest;
import com.cocos.game.adc.tachi.GoAdPaidEventManager;
import com.cocos.game.adc.util.AppOpenAdUtils;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

public class GoOpenAd extends GoAd {

    /**
     * Wall-clock milliseconds of the last successful load; 0 until the first one.
     */
    private long loadTime = 0;
    /**
     * Set by the load callback; null means there is nothing to show.
     */
    private AppOpenAd appOpenAd = null;

    public GoOpenAd(final AdSpace adSpace, final AdPlacement adPlacement, final MagnetRequest magnetRequest) {
        super(adSpace, adPlacement, magnetRequest);
    }

    @Override
    public String getTrackId() {
        if (this.appOpenAd != null && this.appOpenAd.getResponseInfo() != null) {
            return this.appOpenAd.getResponseInfo().getResponseId();
        }
        return null;
    }

    @Override
    public String getEVLAdFormat() {
        return "Appopen";
    }

    @Override
    protected String getMediationSource() {
        if (this.appOpenAd != null && this.appOpenAd.getResponseInfo() != null) {
            return this.appOpenAd.getResponseInfo().getMediationAdapterClassName();
        }
        return null;
    }

    @Override
    public void onDestroy() {
        if (this.appOpenAd != null) {
            // The callback is detached before the reference is dropped, so the old ad no longer
            // calls back into this object.
            this.appOpenAd.setFullScreenContentCallback(null);
            this.appOpenAd = null;
        }
        this.mLoadListener = null;
        this.mEventListener = null;
    }

    @Override
    public void onShowFailed(int errorCode, String detailsMessage, boolean hasDestroy) {
        super.onShowFailed(errorCode, detailsMessage, hasDestroy);
        // Only a failure flagged as destroying removes the shared stored response; the ad field
        // itself is left for onDestroy.
        if (hasDestroy) {
            AppOpenAdUtils.getInstance().removeAdResponse();
        }
    }

    @Override
    protected void render(final Activity context, final String spaceId, final int renderType) {
        // The event listener is fetched before the availability check, so the show-state callbacks
        // below report to the current listener.
        this.mEventListener = this.getEventListener();
        // Rendering without a loaded ad, or one loaded more than four hours ago, is reported as a
        // show failure with code -1.
        if (!isAdAvailable()) {
            this.onShowFailed(-1, "Go open ad render failed", true);
            return;
        }
        // Listeners are attached on every render, just before show, replacing any set earlier.
        this.appOpenAd.setOnPaidEventListener(new OnPaidEventListener() {
            @Override
            public void onPaidEvent(AdValue adValue) {
                GoAdPaidEventManager.onPaidEventImpl(GoOpenAd.this, adValue);
            }
        });
        this.appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            /** Called when the ad failed to show full screen content. */
            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);
                onShowFailed(adError.getCode(), adError.toString(), true);
            }

            /** Called when ad is dismissed. */
            @Override
            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();
                if (mEventListener != null) {
                    mEventListener.onClose();
                }
                // After the close is reported, the shared stored response is removed, the same
                // cleanup a destroying show failure performs.
                AppOpenAdUtils.getInstance().removeAdResponse();
            }

            /** Called when ad is shown. */
            @Override
            public void onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent();
                if (mEventListener != null) {
                    mEventListener.onShow();
                }
            }

            /** Called when an impression is recorded for an ad. */
            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }

            /** Called when ad is clicked. */
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                if (mEventListener != null) {
                    mEventListener.onClick();
                }
            }
        });
        // An exception thrown by show is reported the same way as a missing ad, with code -1.
        try {
            this.appOpenAd.show(context);
        } catch (Exception e) {
            this.onShowFailed(-1, "Go open ad render failed", true);
        }
    }

    private boolean isAdAvailable() {
        return this.appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4);
    }

    private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
        // For example, an ad loaded 3 hours ago gives 10,800,000 ms, which is less than 4 ×
        // 3,600,000 = 14,400,000, so the result is true; at exactly 4 hours the strict comparison
        // gives false.
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * numHours));
    }

    @Override
    public void startLoad(@Nullable final Activity context) {
        AdRequest request = new AdRequest.Builder().build();
        // This loader always uses the main context and ignores the activity argument.
        AppOpenAd.load(AppThread.getMainContext(), this.mAdPlacement.getPlacementId(), request,
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        appOpenAd = ad;
                        // The load time is taken when the callback runs, before success is
                        // notified, so a render reached from the notification already sees a fresh
                        // ad.
                        loadTime = (new Date()).getTime();
                        notifyAdLoaded(AdResponse.success(GoOpenAd.this));
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        notifyAdError(loadAdError.getCode(), loadAdError.getMessage(), true);
                    }
                });
    }
}
