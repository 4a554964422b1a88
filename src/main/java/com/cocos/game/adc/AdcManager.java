/*
 * Single entry point for the ad layer. init hands the Application to AppThread and starts the
 * advertising-ID and utility setup, and initializeAd later reads its context from
 * AppThread.getMainContext(). initializeAd starts the GoAd and ApplovinAd SDKs at most once,
 * guarded by an atomic flag. Caching and displaying processes look up the AdSpace by the request's
 * space id in AdcManagerHelper and report failure through their callback when the space is
 * missing.
 */
package com.cocos.game.adc;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cocos.game.adc.bean.AdSpace;
import com.cocos.game.adc.listeners.AdCacheCallback;
import com.cocos.game.adc.listeners.OnInitializationListener;
import com.cocos.game.adc.listeners.OnThunderTrackListener;
import com.cocos.game.adc.platform.UniformAd;
import com.cocos.game.adc.platform.go.GoAd;
import com.cocos.game.adc.platform.max.ApplovinAd;
import com.cocos.game.adc.process.AdCachingProcessImpl;
import com.cocos.game.adc.process.AdCallback;
import com.cocos.game.adc.process.AdDisplayingProcess;
import com.cocos.game.adc.process.AdDisplayingProcessImpl;
import com.cocos.game.adc.request.MagnetRequest;
import com.cocos.game.adc.util.AdvertisingIdClientUtil;
import com.cocos.game.adc.util.AppAdUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class AdcManager {

    public static final String TAG = "AdcManager";

    private OnThunderTrackListener onThunderTrackListener;
    /**
     * Becomes true at the start of initializeAd, before the SDKs finish, and is reset only when
     * initSDK throws.
     */
    private final AtomicBoolean isInitialized = new AtomicBoolean(false);

    private AdcManager() {}

    private abstract static class AdcManagerHolder {
        private static final AdcManager instance = new AdcManager();
    }

    public static AdcManager getInstance() {
        return AdcManagerHolder.instance;
    }

    public void init(Application application) {
        AppThread.init(application);
        AdvertisingIdClientUtil.initGAID();
        AppAdUtils.getInstance().init();
    }

    /**
     * True once initialization has begun, which does not mean the SDKs are ready.
     */
    public boolean isInit() {
        return isInitialized.get();
    }

    private void initSDK(Context context, @Nullable OnInitializationListener onInitializationListener) {
        GoAd.initSDK(context);
        ApplovinAd.initSDK(context);
        // The listener is passed on, so on the normal path AdcManagerHelper decides when it is
        // told.
        AdcManagerHelper.getInstance().doAfterInitSDK(onInitializationListener);
    }

    public void initializeAd(@Nullable OnInitializationListener onInitializationListener) {
        // A second call reports success at once, even while the first is still running.
        if (isInitialized.get()) {
            if (onInitializationListener != null) {
                onInitializationListener.onInitialized(true, null);
            }
            return;
        }

        try {
            // The flag is set before initSDK so that calls made during setup do not start the SDKs
            // twice; on an exception it is cleared so a later call can retry.
            isInitialized.set(true);
            initSDK(AppThread.getMainContext(), onInitializationListener);
        } catch (Exception e) {
            if (onInitializationListener != null) {
                onInitializationListener.onInitialized(false, e.getMessage());
            }
            isInitialized.set(false);
        }
    }

    public void setOnThunderTrackListener(OnThunderTrackListener onThunderTrackListener) {
        this.onThunderTrackListener = onThunderTrackListener;
    }

    public OnThunderTrackListener getOnThunderTrackListener() {
        return onThunderTrackListener;
    }

    /**
     * This overload marks the process as user-manual and has no callback, so an unknown space just
     * returns silently.
     */
    public void startAdCachingProcess(@NonNull MagnetRequest magnetRequest, String condition, boolean fromRetry) {
        startAdCachingProcess(magnetRequest, condition, true, fromRetry, null);
    }

    /**
     * This overload is not user-manual, has no condition and is never a retry.
     */
    public void startAdCachingProcess(@NonNull MagnetRequest magnetRequest, AdCacheCallback adCacheCallback) {
        startAdCachingProcess(magnetRequest, null, false, false, adCacheCallback);
    }

    private void startAdCachingProcess(@NonNull MagnetRequest magnetRequest, String condition, boolean isUserManual, boolean fromRetry, AdCacheCallback adCacheCallback) {
        AdSpace adSpace = AdcManagerHelper.getInstance().getAdSpaceInfo().get(magnetRequest.getSpaceId());
        if (adSpace == null) {
            if (adCacheCallback != null) {
                // The arguments are success false, no result, code -1 and the reason.
                adCacheCallback.onCacheProcessFinished(false, null, -1, "No space config");
            }
            return;
        }
        AdCachingProcessImpl adCachingProcess = new AdCachingProcessImpl(adSpace, magnetRequest, isUserManual, adCacheCallback);
        adCachingProcess.setAdCondition(condition).setRetry(fromRetry).start();
    }

    /**
     * Returns null and calls onFail when the space id has no config; otherwise the process is
     * started before it is returned.
     */
    public AdDisplayingProcess startAdDisplayingProcess(Activity activity, MagnetRequest magnetRequest, AdCallback adCallback) {
        AdDisplayingProcess adDisplayingProcess;
        AdSpace adSpace = AdcManagerHelper.getInstance().getAdSpaceInfo().get(magnetRequest.getSpaceId());
        if (adSpace != null) {
            adDisplayingProcess = new AdDisplayingProcessImpl(adSpace, magnetRequest, adCallback);
        } else {
            adDisplayingProcess = null;
        }

        if (adDisplayingProcess != null) {
            adDisplayingProcess.start(activity);
        } else {
            if (adCallback != null) {
                adCallback.onFail();
            }
        }

        return adDisplayingProcess;
    }

    public void destroyAdDisplayingProcess(AdDisplayingProcess adDisplayingProcess) {
        if (adDisplayingProcess != null) {
            adDisplayingProcess.destroy();
        }
    }

    /**
     * Accepts null, so AdCache can pass any entry it evicts.
     */
    public void destroyUniformNativeAd(UniformAd uniformAd) {
        if (uniformAd != null) {
            uniformAd.onDestroy();
        }
    }

}
