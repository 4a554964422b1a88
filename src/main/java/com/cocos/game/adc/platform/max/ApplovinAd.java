/*
 * Base for AppLovin MAX ads that gates loading on SDK readiness. initSDK starts initialization,
 * and the static isInit flag is then set either by the init callback or by a one-minute polling
 * timer on the main thread that checks isInitialized every second. Both paths trigger the preload
 * of spaces queued under "AL-MAX". load records the start time and, while the SDK is not ready,
 * queues the space for that preload and reports a not-initialized error instead of calling
 * startLoad. Pause and resume forward to the shared mAdView.
 */
package com.cocos.game.adc.platform.max;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.os.Looper;
import android.os.SystemClock;

import com.applovin.adview.AppLovinFullscreenActivity;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.applovin.sdk.AppLovinWebViewActivity;
import com.cocos.game.adc.AppThread;
import com.cocos.game.adc.bean.AdPlacement;
import com.cocos.game.adc.bean.AdSpace;
import com.cocos.game.adc.platform.UniformAd;
import com.cocos.game.adc.request.AdcError;
import com.cocos.game.adc.request.MagnetRequest;
import com.cocos.game.adc.ui.AdcView;
import com.cocos.game.adc.util.AdPreLoadUtils;
import com.cocos.game.util.AppUtils;

/**
 * AppLovin MAX 平台的广告实现基类，包含 SDK 初始化逻辑。
 * {@link #load} 会检查 SDK 状态，若未完成则报错。
 */
public abstract class ApplovinAd extends UniformAd {

    /**
     * Shared by all instances. It is volatile so that writes from the init callback or the timer
     * become visible to threads calling load or isInit().
     */
    protected static volatile boolean isInit;
    protected String trackId;

    public ApplovinAd(AdSpace rawAdSpace, AdPlacement adPlacement, MagnetRequest request) {
        super(rawAdSpace, adPlacement, request);
    }

    private static void checkInitStatus() {
        // Runs for a 60-second window with a tick every second, and stops early once the flag is
        // set. If the SDK is still not ready after a minute, onFinish does nothing, and only the
        // init callback or a later load or isInit() check can set the flag.
        new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The flag was already set by the init callback, which triggered the preload
                // itself, so the timer stops without preloading.
                if (isInit) {
                    cancel();
                    return;
                }
                if (AppLovinSdk.getInstance(AppThread.getMainContext()).isInitialized()) {
                    isInit = true;
                    cancel();
                    AdPreLoadUtils.preloadSpaceWhenSDKInitialized("AL-MAX");
                }
            }

            @Override
            public void onFinish() {
            }
        }.start();
    }

    /**
     * 初始化 AppLovin MAX SDK
     */
    public static void initSDK(final Context context) {
        // An SDK that is already initialized only sets the flag; this path returns without
        // triggering the preload.
        if (AppLovinSdk.getInstance(AppThread.getMainContext()).isInitialized()) {
            isInit = true;
            return;
        }
        if (AppUtils.isDebug()) {
            AppLovinSdk.getInstance(context).getSettings().setVerboseLogging(true);
        }
        AppLovinSdkInitializationConfiguration initConfig = AppLovinSdkInitializationConfiguration.builder("YOUR_APPLOVIN_SDK_KEY", context)
                .setMediationProvider("max")
                .build();
        AppLovinSdk.getInstance(context).initialize(initConfig, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                isInit = true;
                AdPreLoadUtils.preloadSpaceWhenSDKInitialized("AL-MAX");
            }
        });
        // CountDownTimer delivers its ticks through a Handler on the Looper of the thread that
        // creates it, so the timer is always started on the main thread, even when initSDK runs
        // elsewhere.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            checkInitStatus();
        } else {
            AppThread.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    checkInitStatus();
                }
            });
        }
    }

    public static boolean isInit() {
        // The SDK is only queried again while the flag is false; once the flag is true it is never
        // reset.
        if (!isInit) {
            isInit = AppLovinSdk.getInstance(AppThread.getMainContext()).isInitialized();
        }
        return isInit;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Returns true only for AppLovin's own full-screen and web-view activities, so callers can
     * tell whether the current activity belongs to AppLovin.
     */
    public static boolean isTopApplovinAd(Activity curActivity) {
        if (curActivity instanceof AppLovinFullscreenActivity) {
            return true;
        }
        if (curActivity instanceof AppLovinWebViewActivity) {
            return true;
        }
        return false;
    }

    @Override
    public String getTrackId() {
        return trackId;
    }

    @Override
    public String getEVLAdMediationSource() {
        return null;
    }

    @Override
    public String getNativeAdTitle() {
        return null;
    }

    @Override
    public Drawable getNativeAdIcon() {
        return null;
    }

    @Override
    public void load(Activity activity) {
        // Recorded before the readiness check, so the start time is set even when the load then
        // fails for lack of initialization.
        mAdStartLoadTime = SystemClock.elapsedRealtime();
        if (!isInit) {
            boolean status = AppLovinSdk.getInstance(AppThread.getMainContext()).isInitialized();
            if (status) {
                isInit = true;
            } else {
                // The space is queued so that preloadSpaceWhenSDKInitialized can load it once the
                // SDK reports ready. Unlike the load errors in the Go and banner classes, this one
                // passes false as the last argument.
                AdPreLoadUtils.addPreloadSpace(mRawAdSpace.getSpaceId(), "AL-MAX");
                notifyAdError(AdcError.ERROR_CODE_AD_SDK_NOT_INIT, AdcError.ERROR_MSG_AD_SDK_NOT_INIT, false);
                return;
            }
        }
        startLoad(activity);
    }

    @Override
    public void onPause() {
        if (mAdView != null) {
            mAdView.onPause();
        }
    }

    @Override
    public void onResume() {
        if (mAdView != null) {
            mAdView.onResume();
        }
    }
}
