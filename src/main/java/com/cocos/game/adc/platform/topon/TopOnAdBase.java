/*
 * Base class for TopOn ads that owns the process-wide SDK start-up and keeps loads from running
 * before it. initSDK first asks the SDK whether the traffic is from the EU. For EU traffic whose
 * GDPR data level is 2, a consent dialog is shown and doInit runs when it is dismissed; in every
 * other case, including a failed check, doInit runs at once. doInit sets the shared isInit flag
 * and then calls AdPreLoadUtils with "TOPON", the same key under which load records spaces that
 * arrive too early. While isInit is false, load reports a not-initialized error; once it is true,
 * load hands off to the subclass's startLoad.
 */
package com.cocos.game.adc.platform.topon;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import com.anythink.core.api.ATGDPRConsentDismissListener;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.NetTrafficeCallback;
import com.cocos.game.adc.bean.AdPlacement;
import com.cocos.game.adc.bean.AdSpace;
import com.cocos.game.adc.platform.UniformAd;
import com.cocos.game.adc.request.AdcError;
import com.cocos.game.adc.request.MagnetRequest;
import com.cocos.game.adc.ui.AdcView;
import com.cocos.game.adc.util.AdPreLoadUtils;
import com.cocos.game.util.AppUtils;
import com.cocos.service.SDKWrapper;

/**
 * TopOn 广告基类
 */
public abstract class TopOnAdBase extends UniformAd {
    /**
     * Subclasses assign this value, and getTrackId returns it, so it stays null until a subclass
     * sets it.
     */
    protected String trackId;
    private static final String APP_ID = "YOUR_TOPON_APP_ID";
    private static final String APP_KEY = "YOUR_TOPON_APP_KEY";
    /**
     * Declared volatile so that the write made in doInit is seen by load and isInit on any thread.
     */
    protected static volatile boolean isInit = false;

    public TopOnAdBase(AdSpace adSpace, AdPlacement adPlacement, MagnetRequest request) {
        super(adSpace, adPlacement, request);
    }

    public static boolean isInit() {
        return isInit;
    }

    private static void doInit(Context context) {
        ATSDK.init(context, APP_ID, APP_KEY);
        isInit = true;

        // The flag is set before the preload request, so any load that the preload triggers passes
        // the isInit check.
        AdPreLoadUtils.preloadSpaceWhenSDKInitialized("TOPON");
    }

    public static void initSDK(Context context) {
        // Once doInit has run, later calls skip both the EU check and the dialog.
        if (isInit) {
            return;
        }
        if (AppUtils.isDebug()) {
            ATSDK.setNetworkLogDebug(true);
        }

        // check GDPR
        ATSDK.checkIsEuTraffic(context, new NetTrafficeCallback() {
            @Override
            public void onResultCallback(boolean isEU) {
                // The GDPR level lookup and the dialog use the activity held by SDKWrapper, not
                // the context passed to initSDK.
                Activity activity = SDKWrapper.shared().getActivity();
                if (isEU && ATSDK.getGDPRDataLevel(activity) == 2) {
                    ATSDK.showGDPRConsentDialog(activity, new ATGDPRConsentDismissListener() {
                        @Override
                        public void onDismiss(ConsentDismissInfo consentDismissInfo) {
                            doInit(context);
                        }
                    });
                } else {
                    doInit(context);
                }
            }

            @Override
            public void onErrorCallback(String errMsg) {
                // Without an answer on EU traffic, the SDK starts as it does outside the EU.
                doInit(context);
            }
        });
    }

    @Override
    public void load(Activity activity) {
        // The start time is stamped even when the load is refused below.
        mAdStartLoadTime = SystemClock.elapsedRealtime();
        if (!isInit) {
            AdPreLoadUtils.addPreloadSpace(mRawAdSpace.getSpaceId(), "TOPON");
            // The space is queued before the error is reported, so it can be loaded once doInit
            // runs.
            notifyAdError(AdcError.ERROR_CODE_AD_SDK_NOT_INIT, AdcError.ERROR_MSG_AD_SDK_NOT_INIT, false);
            return;
        }

        startLoad(activity);
    }

    @Override
    public String getTrackId() {
        return trackId;
    }

    @Override
    public void onPause() {
        AdcView adView = mAdView;
        if (adView != null) {
            adView.onPause();
        }
    }

    @Override
    public void onResume() {
        AdcView adView = mAdView;
        if (adView != null) {
            adView.onResume();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returning false leaves back-press handling to the caller.
        return false;
    }

    //广告类型无关字段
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
}
