/*
 * Loads a Google interstitial and shows it full screen. `startLoad` keeps the loaded ad in
 * `mInterstitialAd`, and `render` requires it. `render` installs the paid-event and full-screen
 * callbacks, then calls show. Dismissal and every show failure here end in `onDestroy`, which
 * drops the ad, so a loaded ad can be shown at most once and each show needs a new load.
 */
package com.cocos.game.adc.platform.go;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cocos.game.adc.AppThread;
import com.cocos.game.adc.bean.AdPlacement;
import com.cocos.game.adc.bean.AdSpace;
import com.cocos.game.adc.request.AdResponse;
import com.cocos.game.adc.request.MagnetRequest;
import com.cocos.game.adc.tachi.GoAdPaidEventManager;
import com.cocos.game.adc.util.AppAdUtils;
import com.cocos.game.util.Util;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class GoInterstitialAd extends GoAd {

    /**
     * Set only by a successful load. It is nulled by a failed load or by `onDestroy`.
     */
    private InterstitialAd mInterstitialAd;

    public GoInterstitialAd(AdSpace adSpace, AdPlacement adPlacement, MagnetRequest magnetRequest) {
        super(adSpace, adPlacement, magnetRequest);
    }

    @Override
    public String getEVLAdFormat() {
        return "Interstitial";
    }

    @Override
    protected String getMediationSource() {
        if (mInterstitialAd != null && mInterstitialAd.getResponseInfo() != null) {
            return mInterstitialAd.getResponseInfo().getMediationAdapterClassName();
        }
        return null;
    }


    @Override
    public String getTrackId() {
        if (mInterstitialAd != null && mInterstitialAd.getResponseInfo() != null) {
            return mInterstitialAd.getResponseInfo().getResponseId();
        }
        return null;
    }

    /**
     * The callbacks are detached before the reference is dropped, so the SDK's ad object no longer
     * calls back into this instance.
     */
    @Override
    public void onDestroy() {
        if (mInterstitialAd != null) {
            mInterstitialAd.setFullScreenContentCallback(null);
            mInterstitialAd.setOnPaidEventListener(null);
            mInterstitialAd = null;
        }

        mLoadListener = null;
        mEventListener = null;
    }

    // isStart 为 true 时手动释放资源
    @Override
    public void onShowFailed(int code, String msg, boolean isStart) {
        super.onShowFailed(code, msg, isStart);
        if (isStart) {
            onDestroy();
        }
    }

    @Override
    protected void render(Activity activity, String spaceId, int renderType) {
        // Rendering without a loaded ad reports a show failure, which also clears the listeners.
        if (mInterstitialAd == null) {
            onShowFailed(-1, "Go interstitial ad render failed", true);
            return;
        }

        // Captured here rather than at load, so the callbacks forward to the listener of the
        // current render.
        mEventListener = this.getEventListener();
        mInterstitialAd.setOnPaidEventListener(new OnPaidEventListener() {
            @Override
            public void onPaidEvent(@NonNull AdValue value) {
                GoAdPaidEventManager.onPaidEventImpl(GoInterstitialAd.this, value);
            }
        });

        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                if (mEventListener != null) {
                    mEventListener.onClick();
                }
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();
                if (mEventListener != null) {
                    mEventListener.onClose();
                }
                onDestroy();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);
                // The full error text is passed as the message, not just `getMessage()`.
                onShowFailed(adError.getCode(), adError.toString(), true);
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent();
                if (mEventListener != null) {
                    mEventListener.onShow();
                }
            }
        });

        // If `show` throws, the same failure path as a failed render runs.
        try {
            mInterstitialAd.show(activity);
        } catch (Exception e) {
            onShowFailed(-1, "Go interstitial ad render failed", true);
        }
    }


    @Override
    public void startLoad(@Nullable Activity context) {
        // A fresh plain request is built for each load.
        AdRequest adRequest = new AdRequest.Builder().build();
        Context loadCtx;

        AdPlacement adPlacement = mAdPlacement;
        // go admob 若广告源为 GM
        if ("GM".equals(adPlacement.getAdSource())) {
            Activity activity = AppAdUtils.getInstance().getMainActivity();
            // Same context choice as the banner: main activity, then the activity passed in, then
            // the main context.
            loadCtx = activity == null ? (context == null ? AppThread.getMainContext() : context) : activity;
        } else {
            loadCtx = AppThread.getMainContext();
        }

        InterstitialAd.load(loadCtx, mAdPlacement.getPlacementId(), adRequest,
                new InterstitialAdLoadCallback() {

                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        super.onAdLoaded(interstitialAd);
                        // Stored before notifying, so a listener that renders straight away finds
                        // the ad.
                        mInterstitialAd = interstitialAd;
                        notifyAdLoaded(AdResponse.success(GoInterstitialAd.this));
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        // A stale ad from an earlier load is cleared. The error code is stored
                        // before the error is reported.
                        mInterstitialAd = null;
                        lastErrorCode = loadAdError.getCode();
                        if (lastErrorCode == AdRequest.ERROR_CODE_NO_FILL) {
                            //设置广告上次请求结果为无填充
                            Util.setSecondsPassedAdNoFillin(mRawAdSpace.getSpaceName());
                        }
                        // Reported after the no-fill bookkeeping, so that state is in place when
                        // listeners react.
                        notifyAdError(loadAdError.getCode(), loadAdError.getMessage(), true);
                    }
                });
    }
}
