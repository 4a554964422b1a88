/*
 * Base class for the Google Mobile Ads formats in this package. A static flag, set by initSDK,
 * gates every load. `load` records the start time and reports a not-initialized error until that
 * flag is set; otherwise it hands off to the subclass's `startLoad`. Subclasses supply the adapter
 * class name of their loaded ad, and for "GM" placements that name is mapped to a network label
 * for reporting. The class also forwards pause and resume to the shared container view and offers
 * a right-to-left layout adjustment for native ad views.
 */
package com.cocos.game.adc.platform.go;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.cocos.game.adc.bean.AdPlacement;
import com.cocos.game.adc.bean.AdSpace;
import com.cocos.game.adc.platform.UniformAd;
import com.cocos.game.adc.request.AdcError;
import com.cocos.game.adc.request.MagnetRequest;
import com.cocos.game.adc.ui.AdcView;
import com.cocos.game.adc.util.AdCommonUtil;
import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.mbridge.msdk.out.MBridgeSDKFactory;

import java.util.Map;
import java.util.Objects;

public abstract class GoAd extends UniformAd {


    /**
     * Process-wide flag, read by `load` and `isInit()`. It is volatile, so a value written on one
     * thread is seen by every other.
     */
    protected static volatile boolean isInit = false;

    public GoAd(AdSpace adSpace, AdPlacement adPlacement, MagnetRequest magnetRequest) {
        super(adSpace, adPlacement, magnetRequest);
    }

    /**
     * Repeat calls return at once. The consent status is handed to the Mintegral SDK before
     * `MobileAds.initialize` is called. The application context is passed, so initialization does
     * not hold on to the caller's activity or context.
     */
    public static void initSDK(Context context) {
        if (isInit) {
            return;
        }
        MBridgeSDKFactory.getMBridgeSDK().setConsentStatus(context, 1);
        MobileAds.initialize(context.getApplicationContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {
                Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
                if (statusMap != null && !statusMap.isEmpty()) {
                    for (String adapterClass : statusMap.keySet()) {
                        AdapterStatus status = statusMap.get(adapterClass);
                        if (status == null) {
                            continue;
                        }
                        Objects.toString(status.getInitializationState());
                    }
                }
                // The do-not-track status is set only inside the completion callback, so it is
                // applied after Google initialization finishes rather than when initSDK returns.
                MBridgeSDKFactory.getMBridgeSDK().setDoNotTrackStatus(false);
            }
        });
        // Set right after `initialize` is called, not in the callback, so loads may start before
        // adapter initialization has completed.
        isInit = true;
    }

    public static boolean isInit() {
        return isInit;
    }
    /**
     * True when the given activity is the Google SDK's full-screen `AdActivity`, which hosts shown
     * full-screen ads.
     */
    public static boolean isTopGoAd(Activity activity) {
        return activity instanceof AdActivity;
    }

    /**
     * Subclasses return the mediation adapter class name from their loaded ad's response info, or
     * null when no response exists yet.
     */
    protected abstract String getMediationSource();

    /**
     * Only "GM" placements get a label; other sources, and a null or empty adapter name, give
     * null. The checks are case-sensitive substring tests in order, and the first match wins. For
     * example, "a.b.unity.Adapter" skips the earlier checks and returns "Unity". A non-empty name
     * that matches nothing falls through to "Admob".
     */
    @Override
    public String getEVLAdMediationSource() {
        if ("GM".equals(this.mAdPlacement.getAdSource())) {
            String source = getMediationSource();
            if (!TextUtils.isEmpty(source)) {
                if (source.contains("admob")) {
                    return "Admob";
                }
                if (source.contains(".vungle")) {
                    return "Vungle";
                }
                if (source.contains(".adcolony")) {
                    return "Adcolony";
                }
                if (source.contains(".facebook")) {
                    return "FAN";
                }
                if (source.contains(".unity")) {
                    return "Unity";
                }
                if (source.contains(".mintegral")) {
                    return "Mintegral";
                }
                if (source.contains(".applovin")) {
                    return "Applovin";
                }
                if (source.contains(".chartboost")) {
                    return "Chartboost";
                }
                if (source.contains(".ironsource")) {
                    return "IronSource";
                }
                if (source.contains("smaato")) {
                    return "Smaato";
                }
                if (source.contains("verve")) {
                    return "Verve Group";
                }
                if (source.contains("pangle")) {
                    return "Pangle";
                }
                if (source.contains("fyber")) {
                    return "DT Exchange";
                }
                if (source.contains("inmobi")) {
                    return "Inmobi";
                }
                if (source.contains("bidmachine")) {
                    return "bidmachine";
                }
                if (source.contains("mytarget")) {
                    return "VK";
                }
                if (source.contains("yandex")) {
                    return "Yandex";
                }
                if (source.contains("bigo")) {
                    return "Bigo";
                }
                return "Admob";
            }
            return null;
        }
        return null;
    }

    @Override
    public String getEVLAdSource() {
        if ("GM".equals(this.mAdPlacement.getAdSource())) {
            return "Admob Mediation";
        }
        return "Admob";
    }

    /**
     * The start time is stamped before the init check, so a not-initialized error still carries a
     * load start time.
     */
    @Override
    public void load(Activity context) {
        mAdStartLoadTime = SystemClock.elapsedRealtime();
        if (!isInit) {
            notifyAdError(AdcError.ERROR_CODE_AD_SDK_NOT_INIT, AdcError.ERROR_MSG_AD_SDK_NOT_INIT, false);
            return;
        }
        startLoad(context);
    }

    /**
     * Returning false leaves the back press unconsumed.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Pauses only the shared container view. `GoBannerAd` extends this method to pause its
     * `AdView` as well.
     */
    @Override
    public void onPause() {
        if (this.mAdView != null) {
            this.mAdView.onPause();
        }
    }

    @Override
    public void onResume() {
        if (this.mAdView != null) {
            this.mAdView.onResume();
        }
    }


    @Override
    public Drawable getNativeAdIcon() {
        return null;
    }

    @Override
    public String getNativeAdTitle() {
        return null;
    }

    /**
     * Runs only for right-to-left layouts. It walks exactly three levels: the direct `FrameLayout`
     * children, their direct `RelativeLayout` children, and each child of those, which gets
     * ALIGN_PARENT_END. Other view types and deeper levels are left alone. Each child of such a
     * `RelativeLayout` must carry `RelativeLayout.LayoutParams`, or the cast throws.
     */
    protected void updateViewIfRTL(Activity a, NativeAdView nativeAdView) {
        if (!AdCommonUtil.isRtlDirection(a)) {
            return;
        }

        int count = nativeAdView.getChildCount();
        for (int i = 0; i < count; i++) {
            View childView = nativeAdView.getChildAt(i);
            if (!(childView instanceof FrameLayout)) {
                continue;
            }
            ViewGroup frameLayout = (FrameLayout) childView;

            int frameChildrenCount = frameLayout.getChildCount();
            for (int j = 0; j < frameChildrenCount; j++) {
                View flChild = frameLayout.getChildAt(j);
                if (!(flChild instanceof RelativeLayout)) {
                    continue;
                }
                ViewGroup relativeLayout = (RelativeLayout) flChild;
                int relativeChildCount = relativeLayout.getChildCount();
                for (int k = 0; k < relativeChildCount; k++) {
                    View rlChild = relativeLayout.getChildAt(k);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rlChild.getLayoutParams();
                    // -1 is `RelativeLayout.TRUE`, the anchor value used for parent-alignment
                    // rules.
                    params.addRule(RelativeLayout.ALIGN_PARENT_END, -1);
                    rlChild.setLayoutParams(params);
                }
            }
        }
    }
}
