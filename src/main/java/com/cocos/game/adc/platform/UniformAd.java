/*
 * Wraps one ad from one ad network behind a single interface, so callers can load, render and
 * track any ad the same way. A caller gets an instance from the static factory, which picks a Go
 * or AppLovin MAX subclass from the placement's source and type. The caller sets a load listener
 * and calls load; the subclass reports back once through notifyAdLoaded or notifyAdError, and the
 * result is posted on the main thread. Render and show events from the subclasses pass through one
 * shared event listener. That listener logs each event and forwards it to the rewarded,
 * interstitial or app-open helper, or to the banner/native callback.
 */
package com.cocos.game.adc.platform;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.SparseIntArray;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cocos.game.adc.bean.AdPlacement;
import com.cocos.game.adc.bean.AdSpace;
import com.cocos.game.adc.listeners.BannerNativeAdCallback;
import com.cocos.game.adc.platform.go.GoAnchoredAdaptiveBanner;
import com.cocos.game.adc.platform.go.GoBannerAd;
import com.cocos.game.adc.platform.go.GoCollapsibleBanner;
import com.cocos.game.adc.platform.go.GoInlineAdaptiveBanner;
import com.cocos.game.adc.platform.go.GoInterstitialAd;
import com.cocos.game.adc.platform.go.GoNativeAd;
import com.cocos.game.adc.platform.go.GoOpenAd;
import com.cocos.game.adc.platform.go.GoRewardAd;
import com.cocos.game.adc.platform.go.GoRewardedInterstitialAd;
import com.cocos.game.adc.platform.go.GoSplashBanner;
import com.cocos.game.adc.platform.max.ApplovinMaxBannerAd;
import com.cocos.game.adc.platform.max.ApplovinMaxInterstitialAd;
import com.cocos.game.adc.platform.max.ApplovinMaxMRECAd;
import com.cocos.game.adc.platform.max.ApplovinMaxNativeAd;
import com.cocos.game.adc.platform.max.ApplovinMaxOpenAd;
import com.cocos.game.adc.platform.max.ApplovinMaxRewardAd;
import com.cocos.game.adc.request.AdEventListener;
import com.cocos.game.adc.request.AdLoadListener;
import com.cocos.game.adc.request.AdResponse;
import com.cocos.game.adc.request.MagnetRequest;
import com.cocos.game.adc.track.AdEvlUtils;
import com.cocos.game.adc.ui.AdcRenderType;
import com.cocos.game.adc.ui.AdcView;
import com.cocos.game.adc.util.AppAdUtils;
import com.cocos.game.adc.util.AppInterstitialAdUtils;
import com.cocos.game.adc.util.AppOpenAdUtils;
import com.cocos.game.adc.util.AppRewardAdUtils;

import java.util.HashMap;

public abstract class UniformAd {
    /**
     * Bound to the main looper, so load results posted here reach listeners on the UI thread even
     * when the network SDK answers on another thread.
     */
    protected final Handler mDispatcher;
    protected AdSpace mRawAdSpace;
    protected AdPlacement mAdPlacement;
    protected MagnetRequest mRequest;
    protected AdLoadListener mLoadListener;
    protected AdEventListener mEventListener;
    protected AdcView mAdView;
    protected BannerNativeAdCallback bannerNativeAdCallback;
    /**
     * Set by subclasses when a load starts; getConsumingTime subtracts it from mAdLoadedTime.
     */
    protected long mAdStartLoadTime;
    /**
     * Stamped with SystemClock.elapsedRealtime() when a load succeeds and also when it fails, so
     * both expiry and load duration are measured from the outcome.
     */
    protected long mAdLoadedTime;
    protected int lastErrorCode = 0;
    /**
     * These flags are only stored and read through their accessors, except isAdClicked, which the
     * shared event listener also sets on every click.
     */
    private boolean isRendered;
    private boolean isRevenueTracked;
    private boolean isAdClicked;
    /**
     * Lets an ad whose own format is not app-open still be routed to the app-open helper for show,
     * click and close events.
     */
    private String parentFormat;

    protected double adRevenue;

    private boolean mAdImpressStatus;

    public UniformAd(AdSpace rawAdSpace, AdPlacement adPlacement, MagnetRequest request) {
        mRawAdSpace = rawAdSpace;
        mAdPlacement = adPlacement;
        mRequest = request;
        mDispatcher = new Handler(Looper.getMainLooper());
        // Revenue starts at -1, and getRevenue returns it as it stands until something assigns
        // adRevenue.
        adRevenue = -1;
    }

    /**
     * Chooses the subclass from the ad source first and the ad type second. "GO" and "GM" share
     * the same ten Go classes, while "AL-MAX" supports only six types. Any pair with no match
     * returns an ErrorUniformAd instead of null. For example, source "AL-MAX" with type
     * "reward_interstitial" falls through every MAX branch and yields an ErrorUniformAd.
     */
    public static UniformAd createUniformAd(AdSpace adSpace, AdPlacement adPlacement, MagnetRequest request) {
        String adType = adSpace.getAdType(adPlacement);
        String adSource = adPlacement.getAdSource();
        if ("GO".equals(adSource) || "GM".equals(adSource)) {
            if ("native".equals(adType)) {
                return new GoNativeAd(adSpace, adPlacement, request);
            }
            if ("interstitial".equals(adType)) {
                return new GoInterstitialAd(adSpace, adPlacement, request);
            }
            if ("reward".equals(adType)) {
                return new GoRewardAd(adSpace, adPlacement, request);
            }
            if ("reward_interstitial".equals(adType)) {
                return new GoRewardedInterstitialAd(adSpace, adPlacement, request);
            }
            if ("banner".equals(adType)) {
                return new GoBannerAd(adSpace, adPlacement, request);
            }
            if ("inline_adaptive_banner".equals(adType)) {
                return new GoInlineAdaptiveBanner(adSpace, adPlacement, request);
            }
            if ("anchor_adaptive_banner".equals(adType)) {
                return new GoAnchoredAdaptiveBanner(adSpace, adPlacement, request);
            }
            if ("collapsible_banner".equals(adType)) {
                return new GoCollapsibleBanner(adSpace, adPlacement, request);
            }
            if ("splash_banner".equals(adType)) {
                return new GoSplashBanner(adSpace, adPlacement, request);
            }
            if ("open".equals(adType)) {
                return new GoOpenAd(adSpace, adPlacement, request);
            }
        } else if ("AL-MAX".equals(adSource)) {
            if ("interstitial".equals(adType)) {
                return new ApplovinMaxInterstitialAd(adSpace, adPlacement, request);
            }
            if ("reward".equals(adType)) {
                return new ApplovinMaxRewardAd(adSpace, adPlacement, request);
            }
            if ("open".equals(adType)) {
                return new ApplovinMaxOpenAd(adSpace, adPlacement, request);
            }
            if ("banner".equals(adType)) {
                return new ApplovinMaxBannerAd(adSpace, adPlacement, request);
            }
            if ("native".equals(adType)) {
                return new ApplovinMaxNativeAd(adSpace, adPlacement, request);
            }
            if ("ad_type_mrec".equals(adType)) {
                return new ApplovinMaxMRECAd(adSpace, adPlacement, request);
            }
        }

        return new ErrorUniformAd(adSpace, adPlacement, request);
    }

    /**
     * Both sides are elapsedRealtime milliseconds, so the placement's cache time is read as
     * milliseconds. Example: loaded at 10000, now 70000, cache 60000 gives 60000 < 60000, which is
     * false, so the ad counts as expired exactly at the limit. If no outcome was ever stamped,
     * mAdLoadedTime is 0 and the whole device uptime is compared.
     */
    public boolean isNotExpired() {
        return SystemClock.elapsedRealtime() - mAdLoadedTime < mAdPlacement.getCacheTime();
    }

    /**
     * Covers both successful and failed loads, since both notify methods stamp mAdLoadedTime.
     */
    public long getConsumingTime() {
        return mAdLoadedTime - mAdStartLoadTime;
    }

    public MagnetRequest getRequest() {
        return mRequest;
    }

    public boolean isRendered() {
        return isRendered;
    }

    public void setRendered(boolean rendered) {
        isRendered = rendered;
    }

    public boolean isRevenueTracked() {
        return isRevenueTracked;
    }

    public void setRevenueTracked(boolean revenueTracked) {
        isRevenueTracked = revenueTracked;
    }

    public AdSpace getRawAdSpace() {
        return mRawAdSpace;
    }

    public AdPlacement getAdPlacement() {
        return mAdPlacement;
    }

    /**
     * Returns this so the listener can be chained before load; the listener is dropped after its
     * first callback.
     */
    public UniformAd setLoadListener(AdLoadListener requestListener) {
        this.mLoadListener = requestListener;
        return this;
    }

    /**
     * Creates the listener lazily and reuses it, so every event for this ad shares one
     * rewardEarned flag and one captured format.
     */
    public AdEventListener getEventListener() {
        if (mEventListener == null) {
            mEventListener = new AdEventListener() {
                // Captured once, when the listener is built, so later changes to what
                // getEVLAdFormat returns do not affect routing. parentFormat, by contrast, is read
                // at each event.
                private final String evlAdFormat = getEVLAdFormat();
                private boolean rewardEarned;

                @Override
                public void onShow() {
                    // Runs before the event is logged and before the null check below, so the
                    // full-screen reset happens even when no impression map is produced.
                    AppAdUtils.getInstance().resetFullScreenUniformAd(UniformAd.this);
                    HashMap<String, Object> evlMap = AdEvlUtils.adUserImpress(mRawAdSpace, mAdPlacement, UniformAd.this);
                    // A null map means no impression data came back; the show is then not
                    // forwarded to any helper or callback.
                    if (evlMap == null) {
                        return;
                    }
                    // Routing order matters: rewarded formats are checked first, then
                    // interstitial, then app-open by own or parent format. Only if none of these
                    // match does the banner/native callback receive the event, and only when one
                    // has been set.
                    if ("Rewarded".equals(this.evlAdFormat) || "Rewarded Interstitial".equals(this.evlAdFormat)) {
                        AppRewardAdUtils.getInstance().onRewardAdShow(evlMap);
                    } else if ("Interstitial".equals(this.evlAdFormat)) {
                        AppInterstitialAdUtils.getInstance().onInterstitialAdShow(evlMap);
                    } else if ("Appopen".equals(this.evlAdFormat) || "Appopen".equals(parentFormat)) {
                        AppOpenAdUtils.getInstance().onOpenAdShow(evlMap);
                    } else if (bannerNativeAdCallback != null) {
                        bannerNativeAdCallback.onAdShow(evlMap);
                    }
                }

                @Override
                public void onClick() {
                    // Marks the click before logging, so isAdClicked is already true by the time
                    // any helper handles the click.
                    isAdClicked = true;
                    // Unlike onShow, no null check is made, so the helpers and the callback
                    // receive whatever map the logger returns.
                    HashMap<String, Object> evlMap = AdEvlUtils.adUserClick(mRawAdSpace, mAdPlacement, UniformAd.this);
                    if ("Rewarded".equals(this.evlAdFormat) ||
                            "Rewarded Interstitial".equals(this.evlAdFormat)) {
                        AppRewardAdUtils.getInstance().onRewardAdClicked(evlMap);
                    } else if ("Interstitial".equals(this.evlAdFormat)) {
                        AppInterstitialAdUtils.getInstance().onInterstitialAdClicked(evlMap);
                    } else if ("Appopen".equals(this.evlAdFormat) || "Appopen".equals(parentFormat)) {
                        AppOpenAdUtils.getInstance().onOpenAdClicked(evlMap);
                    } else if (bannerNativeAdCallback != null) {
                        bannerNativeAdCallback.onAdClick(evlMap);
                    }
                }

                @Override
                public void onClose() {
                    // The close path has no banner/native branch, so banner and native ads only
                    // log the close.
                    AppAdUtils.getInstance().resetFullScreenUniformAd(UniformAd.this);
                    HashMap<String, Object> evlMap = AdEvlUtils.adUserClose(mRawAdSpace, mAdPlacement, UniformAd.this);
                    if ("Rewarded".equals(this.evlAdFormat) ||
                            "Rewarded Interstitial".equals(this.evlAdFormat)) {
                        // Closed before any reward was earned: continue without the reward
                        if (!rewardEarned) {
                            AppRewardAdUtils.getInstance().continueWorkAfterReward(true, false);
                        }
                        AppRewardAdUtils.getInstance().onRewardAdClosed(evlMap);
                    } else if ("Interstitial".equals(this.evlAdFormat)) {
                        AppInterstitialAdUtils.getInstance().onInterstitialAdClosed(evlMap);
                    } else if ("Appopen".equals(this.evlAdFormat) || "Appopen".equals(parentFormat)) {
                        AppOpenAdUtils.getInstance().onOpenAdClosed(evlMap);
                    }

                }

                @Override
                public void onEarnReward() {
                    // Recording the reward before notifying lets the later onClose skip its
                    // no-reward continuation.
                    rewardEarned = true;
                    AppRewardAdUtils.getInstance().continueWorkAfterReward(true, true);
                }

                @Override
                public void onShowFailed(int errCode, String msg) {
                    AppAdUtils.getInstance().resetFullScreenUniformAd(UniformAd.this);
                    HashMap<String, Object> evlMap = AdEvlUtils.adClientFilledFail(mRawAdSpace, mAdPlacement, UniformAd.this, errCode, msg);
                    if ("Rewarded".equals(this.evlAdFormat) ||
                            "Rewarded Interstitial".equals(this.evlAdFormat)) {
                        AppRewardAdUtils.getInstance().onRewardAdShowFailed(evlMap);
                    } else if ("Interstitial".equals(this.evlAdFormat)) {
                        AppInterstitialAdUtils.getInstance().onInterstitialAdShowFailed(evlMap);
                    } else if ("Appopen".equals(this.evlAdFormat)) {
                        AppOpenAdUtils.getInstance().onOpenAdShowFailed(evlMap);
                    }

                }
            };
        }
        return mEventListener;
    }

    public boolean getAdImpressStatus() {
        return mAdImpressStatus;
    }

    public void setAdImpressStatus(boolean status) {
        this.mAdImpressStatus = status;
    }

    public BannerNativeAdCallback getBannerNativeAdCallback() {
        return bannerNativeAdCallback;
    }

    public void setBannerNativeAdCallback(BannerNativeAdCallback bannerNativeAdCallback) {
        this.bannerNativeAdCallback = bannerNativeAdCallback;
    }

    public abstract String getTrackId();

    public abstract String getEVLAdSource();

    public abstract String getEVLAdMediationSource();

    public abstract String getEVLAdFormat();

    /**
     * Delivers at most one result per listener: the field is cleared before posting, so any later
     * error or success call finds it null and does nothing. The callback runs later on the main
     * thread, not within this call.
     */
    protected void notifyAdError(int errCode, String errMsg, boolean isBidding) {
        if (mLoadListener != null) {
            AdLoadListener listener = mLoadListener;
            mLoadListener = null;
            mAdLoadedTime = SystemClock.elapsedRealtime();
            mDispatcher.post(() -> listener.onError(AdResponse.error(this, errCode, errMsg)));
        }
    }

    /**
     * Follows the same one-shot rule as notifyAdError. Whichever of the two runs first consumes
     * the listener and stamps the loaded time.
     */
    protected void notifyAdLoaded(@NonNull AdResponse response) {
        if (mLoadListener != null) {
            AdLoadListener listener = mLoadListener;
            mLoadListener = null;
            mAdLoadedTime = SystemClock.elapsedRealtime();
            mDispatcher.post(() -> {
                if (listener != null) {
                    listener.onLoaded(response);
                }
            });
        }
    }

    public abstract void load(Activity activity);

    protected abstract void startLoad(@Nullable Activity activity);

    /**
     * Routes a show failure through the shared event listener, so it is logged and dispatched like
     * any listener-reported failure.
     */
    public void onShowFailed(int errCode, String errorMsg, boolean isBidding) {
        getEventListener().onShowFailed(errCode, errorMsg);
    }

    /**
     * Empty here; startRender calls it for every non-native format that maps to a template type,
     * so a subclass that does not override it renders nothing.
     */
    protected void render(Activity activity, String spaceId, int renderType) {

    }

    /**
     * Empty here; startRender calls it only for native ads that find a non-zero layout in the map.
     */
    protected void renderNative(Activity activity, String spaceId, @LayoutRes int layoutRes, ViewGroup.LayoutParams layoutParams) {

    }

    /**
     * Native ads take their layout from the map by subclass: key 1 for GoNativeAd and key 4 for
     * ApplovinMaxNativeAd. A missing key gives 0 from SparseIntArray, and 0 skips rendering. Other
     * formats are mapped to an AdcRenderType template instead, and the layout map is not read.
     */
    private void startRender(Activity activity, FrameLayout.LayoutParams layoutParams, SparseIntArray layoutResMap) {
        int adFormat = mRawAdSpace.getFormat();
        if (adFormat == AdSpace.AD_FORMAT_NATIVE) {
            int layoutRes = 0;
            if (this instanceof GoNativeAd) {
                layoutRes = layoutResMap.get(1);
            } else if (this instanceof ApplovinMaxNativeAd) {
                layoutRes = layoutResMap.get(4);
            }
            if (layoutRes != 0) {
                renderNative(activity, mRawAdSpace.getSpaceId(), layoutRes, layoutParams);
            }
        } else {

            // 5 marks a format without a template
            int templateType = 5;
            if (adFormat == AdSpace.AD_FORMAT_INTERSTITIAL) {
                templateType = AdcRenderType.INTERSTITIAL;
            } else if (adFormat == AdSpace.AD_FORMAT_REWARD) {
                templateType = AdcRenderType.REWARDED;
            } else if (adFormat == AdSpace.AD_FORMAT_OPEN) {
                templateType = AdcRenderType.OPEN;
            } else if (adFormat == AdSpace.AD_FORMAT_REWARD_INTERSTITIAL) {
                templateType = AdcRenderType.REWARDED_INTERSTITIAL;
            } else if (adFormat == AdSpace.AD_FORMAT_BANNER) {
                templateType = AdcRenderType.BANNER;
            } else if (adFormat == AdSpace.AD_FORMAT_MREC) {
                templateType = AdcRenderType.MREC;
            }
            if (templateType != 5) {
                render(activity, mRawAdSpace.getSpaceId(), templateType);
            }

        }
    }

    /**
     * Passes no layout params and no layout map, so this entry point suits template-rendered
     * formats.
     */
    public final void render(Activity activity) {
        startRender(activity, null, null);
    }

    /**
     * Entry point for native rendering; the map must hold the layout under the key the subclass's
     * branch in startRender reads.
     */
    public final void renderNative(Activity activity, FrameLayout.LayoutParams params, SparseIntArray layoutResMap) {
        startRender(activity, params, layoutResMap);
    }

    public abstract Drawable getNativeAdIcon();

    public abstract String getNativeAdTitle();

    /**
     * Used only by the app-open routing checks in the event listener.
     */
    public void setParentFormat(String parentFormat) {
        this.parentFormat = parentFormat;
    }


    public AdcView getAdView() {
        return mAdView;
    }

    public boolean isAdClicked() {
        return isAdClicked;
    }

    public void setAdClicked(boolean adClicked) {
        isAdClicked = adClicked;
    }


    /**
     * Defaults to false; subclasses may override it.
     */
    public boolean isVideoType() {
        return false;
    }

    public abstract boolean onBackPressed();

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onDestroy();

    /**
     * Replaces the request returned by getRequest.
     */
    public void setMagnetRequest(MagnetRequest magnetRequest) {
        this.mRequest = magnetRequest;
    }

    /**
     * Boxes the stored double into a Double.
     */
    public Double getRevenue() {
        return adRevenue;
    }
}
