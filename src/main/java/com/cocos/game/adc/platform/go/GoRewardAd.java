/*
 * Loads and shows one rewarded full-screen ad through the Google Mobile Ads SDK. startLoad picks a
 * context and stores the loaded RewardedAd; on failure it clears the ad and records the error
 * code. render attaches paid and full-screen callbacks and shows the ad, forwarding show, click,
 * close and earned-reward events to the event listener. Dismissal and every show failure call
 * onDestroy, which detaches the callbacks and drops the ad. After that, render reports a failure
 * until a new load succeeds.
 */
package com.cocos.game.adc.platform.go;

import android.app.Activity;
import android.content.Context;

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
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class GoRewardAd extends GoAd {

    /**
     * Set by a successful load and cleared by a failed load or by onDestroy; render treats null as
     * a show failure.
     */
    private RewardedAd mRewardedAd;

    public GoRewardAd(final AdSpace adSpace, final AdPlacement adPlacement, final MagnetRequest magnetRequest) {
        super(adSpace, adPlacement, magnetRequest);
    }

    @Override
    public String getTrackId() {
        if (this.mRewardedAd != null && this.mRewardedAd.getResponseInfo() != null) {
            return this.mRewardedAd.getResponseInfo().getResponseId();
        }
        return null;
    }

    @Override
    public String getEVLAdFormat() {
        return "Rewarded";
    }

    @Override
    protected String getMediationSource() {
        if (this.mRewardedAd != null && this.mRewardedAd.getResponseInfo() != null) {
            return this.mRewardedAd.getResponseInfo().getMediationAdapterClassName();
        }
        return null;
    }

    @Override
    public void onDestroy() {
        if (this.mRewardedAd != null) {
            // Both callbacks are detached before the reference is dropped.
            this.mRewardedAd.setFullScreenContentCallback(null);
            this.mRewardedAd.setOnPaidEventListener(null);
            this.mRewardedAd = null;
        }
        this.mLoadListener = null;
        this.mEventListener = null;
    }

    @Override
    public void onShowFailed(int errorCode, String detailsMessage, boolean hasDestroy) {
        super.onShowFailed(errorCode, detailsMessage, hasDestroy);
        // Every failure raised in this class passes true, so each one also destroys the ad.
        if (hasDestroy) {
            this.onDestroy();
        }
    }

    @Override
    protected void render(final Activity context, final String spaceId, final int renderType) {
        this.mEventListener = this.getEventListener();
        // A missing ad is reported with code -1 without any attempt to show.
        if (this.mRewardedAd == null) {
            this.onShowFailed(-1, "Go rewarded ad render failed", true);
            return;
        }
        this.mRewardedAd.setOnPaidEventListener(new OnPaidEventListener() {
            @Override
            public void onPaidEvent(AdValue adValue) {
                GoAdPaidEventManager.onPaidEventImpl(GoRewardAd.this, adValue);
            }
        });
        // The full-screen callbacks are set on each render, immediately before show.
        this.mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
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
                // Destroying on dismissal means the same ad cannot be shown again; a new load is
                // needed.
                onDestroy();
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
        try {
            // The reward event arrives through the listener passed to show, separate from the
            // full-screen callback above.
            this.mRewardedAd.show(context, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    if (mEventListener != null) {
                        mEventListener.onEarnReward();
                    }
                }
            });
        } catch (Exception e) {
            this.onShowFailed(-1, "Go rewarded ad render failed", true);
        }
    }

    @Override
    public void startLoad(@Nullable final Activity context) {
        AdRequest adRequest = new AdRequest.Builder().build();
        Context ctx;
        // For the "GM" source the context is the main activity from AppAdUtils, else the activity
        // passed in, else the main context; other sources always use the main context.
        if ("GM".equals(this.mAdPlacement.getAdSource())) {
            ctx = AppAdUtils.getInstance().getMainActivity();
            if (ctx == null) {
                ctx = context == null ? AppThread.getMainContext() : context;
            }
        } else {
            ctx = AppThread.getMainContext();
        }
        RewardedAd.load(ctx, this.mAdPlacement.getPlacementId(), adRequest, new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd rewardedAd) {
                super.onAdLoaded(rewardedAd);
                // Stored before success is notified, so a render reached from the notification
                // finds the ad.
                mRewardedAd = rewardedAd;
                notifyAdLoaded(AdResponse.success(GoRewardAd.this));
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                // A failed load discards any earlier ad and keeps the error code in lastErrorCode.
                mRewardedAd = null;
                lastErrorCode = loadAdError.getCode();
                // Only a no-fill error also records the space name through Util before the error
                // is passed on.
                if (lastErrorCode == AdRequest.ERROR_CODE_NO_FILL) {
                    Util.setSecondsPassedAdNoFillin(mRawAdSpace.getSpaceName());
                }
                notifyAdError(loadAdError.getCode(), loadAdError.getMessage(), true);
            }
        });
    }
}
