/*
 * Wraps a Google Mobile Ads rewarded interstitial for the ad framework. startLoad requests an ad,
 * keeps it, and attaches a full-screen callback that forwards click, show and close events to
 * mEventListener. It then reports success or error to the load listener through notifyAdLoaded or
 * notifyAdError. render expects a successful load first: it fetches the event listener, hooks paid
 * events, shows the ad and forwards reward earning. Dismissal and every show failure go through
 * onDestroy, which clears the held ad and both listeners, so the ad cannot be shown again without
 * a new load.
 */
package com.cocos.game.adc.platform.go;

import android.app.Activity;
import android.content.Context;

import com.cocos.game.adc.AppThread;
import com.cocos.game.adc.bean.AdPlacement;
import com.cocos.game.adc.bean.AdSpace;
import com.cocos.game.adc.request.AdResponse;
import com.cocos.game.adc.request.MagnetRequest;
import com.cocos.game.adc.tachi.GoAdPaidEventManager;
import com.cocos.game.adc.util.AppAdUtils;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;

/**
 * Go 平台的 RewardedInterstitialAd 实现
 */
public class GoRewardedInterstitialAd extends GoAd {

    /**
     * Holds the loaded ad between the load callback and render. It is null before a load, after a
     * load or show failure, and after onDestroy, and render treats null as a show failure.
     */
    private RewardedInterstitialAd rewardedInterstitialAd;

    @Override
    public String getEVLAdFormat() {
        return "Rewarded Interstitial";
    }

    @Override
    public String getMediationSource() {
        // The mediation adapter name is only available while a loaded ad is held; before a
        // successful load, or after onDestroy, this returns null.
        if (rewardedInterstitialAd != null) {
            return rewardedInterstitialAd.getResponseInfo().getMediationAdapterClassName();
        }
        return null;
    }

    @Override
    public String getTrackId() {
        // The response id of the loaded ad's response info serves as the track id, so it changes
        // with each new load.
        if (rewardedInterstitialAd != null) {
            return rewardedInterstitialAd.getResponseInfo().getResponseId();
        }
        return null;
    }

    public GoRewardedInterstitialAd(AdSpace rawAdSpace, AdPlacement adPlacement, MagnetRequest request) {
        super(rawAdSpace, adPlacement, request);
    }

    @Override
    protected void startLoad(Activity activity) {
        AdRequest adRequest = new AdRequest.Builder().build();

        // GM 来源优先使用 activity 上下文加载，其余使用主上下文
        Context loadContext;
        if ("GM".equals(mAdPlacement.getAdSource())) {
            Context topActivity = AppAdUtils.getInstance().getMainActivity();
            // Fallback order for the GM source is the main activity from AppAdUtils, then the
            // activity argument, then the app's main context when the argument is also null.
            if (topActivity == null) {
                topActivity = activity == null ? AppThread.getMainContext() : activity;
            }
            loadContext = topActivity;
        } else {
            loadContext = AppThread.getMainContext();
        }

        RewardedInterstitialAd.load(
            loadContext,
            mAdPlacement.getPlacementId(),
            adRequest,
            new RewardedInterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(RewardedInterstitialAd rewardedInterstitialAd) {
                    super.onAdLoaded(rewardedInterstitialAd);
                    // Storing the ad here is what lets render, getTrackId and getMediationSource
                    // see it. The content callback is set before notifyAdLoaded, so events are
                    // wired before any caller can show the ad.
                    GoRewardedInterstitialAd.this.rewardedInterstitialAd = rewardedInterstitialAd;
                    GoRewardedInterstitialAd.this.rewardedInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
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
                            // Dismissal ends the ad's life: onDestroy drops the ad and the
                            // listeners, so a later render reports a show failure unless a new
                            // load succeeds.
                            onDestroy();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            super.onAdFailedToShowFullScreenContent(adError);
                            GoRewardedInterstitialAd.this.rewardedInterstitialAd = null;
                            // 显示失败，进行报错与销毁处理
                            onShowFailed(adError.getCode(), adError.getMessage(), true);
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
                    // The success response carries this wrapper rather than the raw SDK ad, so
                    // callers show it through render.
                    notifyAdLoaded(AdResponse.success(GoRewardedInterstitialAd.this));
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    // This assigns the outer field, since the callback has no parameter of that
                    // name, so any previously held ad is dropped on a failed load.
                    rewardedInterstitialAd = null;
                    notifyAdError(loadAdError.getCode(), loadAdError.getMessage(), true);
                }

            }
        );
    }

    @Override
    protected void render(Activity activity, String spaceId, int renderType) {
        super.render(activity, spaceId, renderType);
        // The full-screen callbacks registered during load read this field, so their events go to
        // the listener current at render time.
        mEventListener = getEventListener();

        if (rewardedInterstitialAd == null) {
            // 显示失败，进行报错与销毁处理
            onShowFailed(-1, "Go RewardedInterstitial ad render failed", true);
            return;
        }

        // Each paid event is forwarded to GoAdPaidEventManager together with this wrapper.
        rewardedInterstitialAd.setOnPaidEventListener(adValue -> {
            GoAdPaidEventManager.onPaidEventImpl(GoRewardedInterstitialAd.this, adValue);
        });

        try {
            // Any exception thrown by show takes the same failure path as a missing ad, which also
            // destroys this instance.
            rewardedInterstitialAd.show(activity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    if (mEventListener != null) {
                        mEventListener.onEarnReward();
                    }
                }
            });
        } catch (Exception e) {
            // 显示失败，进行报错与销毁处理
            onShowFailed(-1, "Go RewardedInterstitial ad render failed", true);

        }
    }

    /**
     * Only clears references, so calling it again has no further effect.
     */
    @Override
    public void onDestroy() {
        rewardedInterstitialAd = null;
        mEventListener = null;
        mLoadListener = null;
    }

    @Override
    public void onShowFailed(int code, String errorMsg, boolean needDestroy) {
        super.onShowFailed(code, errorMsg, needDestroy);
        if (needDestroy) {
            onDestroy();
        }
    }

}
