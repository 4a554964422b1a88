/*
 * Wraps a TopOn native ad. startLoad sends an ATNative request using a fallback chain of contexts,
 * and the loaded callback keeps the resulting NativeAd, records its mediation source and reports
 * success. renderNative then attaches revenue and event listeners, inflates an AdcView holding the
 * caller's layout, and binds the ad either as an express ad or through the layout's self-render
 * view. Nothing is cached in TopOnAdLoadHelper here; onDestroy releases the ad, the loader's
 * listeners and the view, and a closing show failure routes into it.
 */
package com.cocos.game.adc.platform.topon;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdRevenueListener;
import com.anythink.core.api.AdError;
import com.anythink.nativead.api.ATNative;
import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.nativead.api.ATNativeEventListener;
import com.anythink.nativead.api.ATNativeNetworkListener;
import com.anythink.nativead.api.ATNativePrepareInfo;
import com.anythink.nativead.api.ATNativeView;
import com.anythink.nativead.api.NativeAd;
import com.cocos.game.R;
import com.cocos.game.adc.AppThread;
import com.cocos.game.adc.bean.AdPlacement;
import com.cocos.game.adc.bean.AdSpace;
import com.cocos.game.adc.request.AdResponse;
import com.cocos.game.adc.request.AdcError;
import com.cocos.game.adc.request.MagnetRequest;
import com.cocos.game.adc.tachi.GoAdPaidEventManager;
import com.cocos.game.adc.ui.AdcView;
import com.cocos.game.adc.util.AppAdUtils;

public class TopOnNativeAd extends TopOnAd {

    private ATNative atNative;
    private NativeAd nativeAd;

    public TopOnNativeAd(AdSpace adSpace, AdPlacement adPlacement, MagnetRequest request) {
        super(adSpace, adPlacement, request);
    }

    @Override
    protected void renderNative(Activity activity, String spaceId, int layoutId, ViewGroup.LayoutParams params) {
        super.renderNative(activity, spaceId, layoutId, params);
        mEventListener = getEventListener();

        // nativeAd exists only after onNativeAdLoaded and is nulled by onDestroy; rendering
        // outside that window fails with the close flag, which destroys this wrapper.
        if (nativeAd == null) {
            onShowFailed(-1, "TopOn native ad is null", true);
            return;
        }

        nativeAd.setAdRevenueListener(new ATAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(ATAdInfo atAdInfo) {
                GoAdPaidEventManager.onTopOnRevenuePaid(TopOnNativeAd.this, atAdInfo);
            }
        });
        nativeAd.setNativeEventListener(new ATNativeEventListener() {
            @Override
            public void onAdImpressed(ATNativeAdView view, ATAdInfo atAdInfo) {
                // On impression the track id switches from the placement to the ad source, e.g.
                // "topon_native_" plus that id; a null info keeps the previous id.
                if (atAdInfo == null) {
                    return;
                }
                trackId = "topon_native_" + atAdInfo.getAdsourceId();
            }

            @Override
            public void onAdClicked(ATNativeAdView view, ATAdInfo atAdInfo) {
                if (mEventListener != null) {
                    mEventListener.onClick();
                }
            }

            @Override
            public void onAdVideoStart(ATNativeAdView view) {

            }

            @Override
            public void onAdVideoEnd(ATNativeAdView view) {

            }

            @Override
            public void onAdVideoProgress(ATNativeAdView view, int progress) {

            }
        });

        // 获取 mAdView 和 ATNativeView
        try {
            LayoutInflater layoutInflater = LayoutInflater.from(activity);
            // mAdView is the outer container handed to the ad layer, tagged with the source and
            // space id.
            mAdView = (AdcView) layoutInflater.inflate(R.layout.layout_adc_view, null);
            mAdView.setAdSource("TOPON");
            mAdView.setSpaceId(spaceId);

            View parentView = layoutInflater.inflate(layoutId, null);
            // The caller's layout must contain a view with id atnative_adview; without it
            // removeAllViews throws and the catch below reports a closing show failure.
            ATNativeView nativeView = parentView.findViewById(R.id.atnative_adview);
            View selfRenderView = parentView.findViewById(R.id.atnative_layout_self_render);
            // The container is emptied before the ad's views are rendered into it.
            nativeView.removeAllViews();

            // Express ads draw their own content, so neither a self-render view nor prepare info
            // is passed. Otherwise SelfRenderViewUtil fills the self-render view from the ad
            // material and records the views in atNativePrepareInfo, which prepare then uses.
            if (nativeAd.isNativeExpress()) {
                nativeAd.renderAdContainer(nativeView, null);
                nativeAd.prepare(nativeView, null);
            } else {
                ATNativePrepareInfo atNativePrepareInfo = new ATNativePrepareInfo();
                SelfRenderViewUtil.bindSelfRenderView(activity, nativeAd.getAdMaterial(), selfRenderView, atNativePrepareInfo, layoutId);
                nativeAd.renderAdContainer(nativeView, selfRenderView);
                nativeAd.prepare(nativeView, atNativePrepareInfo);
            }

            if (params != null) {
                mAdView.addView(parentView, params);
            } else {
                mAdView.addView(parentView);
            }
        } catch (Exception e) {
            onShowFailed(-1, "TopOn native render failed: " + e.getMessage(), true);
        }
    }

    @Override
    public void startLoad(@Nullable Activity activity) {
        // The context falls back from the given activity to the main activity and then to the main
        // context, so unlike the interstitial and reward wrappers a load proceeds without an
        // activity.
        Context context = activity;
        if (activity == null) {
            context = AppAdUtils.getInstance().getMainActivity();
        }
        if (context == null) {
            context = AppThread.getMainContext();
        }

        // topon native
        String placementId = mAdPlacement.getPlacementId();
        try {
            atNative = new ATNative(context, placementId, new ATNativeNetworkListener() {
                @Override
                public void onNativeAdLoaded() {
                    // The ad is read from the loader once it reports success; a null result is
                    // reported as a load error instead of success.
                    nativeAd = atNative.getNativeAd();
                    if (nativeAd == null) {
                        notifyAdError(-1, "TopOn native ad is null", true);
                        return;
                    }

                    // 获取广告的媒体源
                    ATAdInfo adInfo = nativeAd.getAdInfo();
                    updateMediationSource(adInfo);

                    trackId = "topon_native_" + placementId;
                    notifyAdLoaded(AdResponse.success(TopOnNativeAd.this));
                }

                @Override
                public void onNativeAdLoadFail(AdError adError) {
                    try {
                        // Error codes arrive as strings; a non-numeric code makes parseInt throw,
                        // and the generic load-failed code and message are reported instead.
                        notifyAdError(Integer.parseInt(adError.getCode()), adError.getDesc(), true);
                    } catch (Exception ex) {
                        notifyAdError(AdcError.ERROR_CODE_AD_LOAD_FAILED, AdcError.ERROR_MSG_AD_LOAD_FAILED, true);
                    }
                }
            });
            atNative.makeAdRequest();
        } catch (Exception e) {
            // Errors thrown while building the loader or sending the request are reported without
            // the close flag.
            notifyAdError(AdcError.ERROR_CODE_AD_LOAD_FAILED, e.getMessage(), false);
        }
    }

    @Override
    public void onDestroy() {
        // Any step here may throw; the exception is swallowed so the listener fields below are
        // still cleared. Each reference is nulled after release, so a repeated call only clears
        // the listeners.
        try {
            if (nativeAd != null) {
                nativeAd.destory();
                nativeAd = null;
            }
            if (atNative != null) {
                atNative.setAdListener(null);
                atNative.setAdSourceStatusListener(null);
                atNative.setAdMultipleLoadedListener(null);
                atNative = null;
            }
            if (mAdView != null) {
                mAdView.onDestroy();
                mAdView = null;
            }
        } catch (Exception ignored) {
        }
        mLoadListener = null;
        mEventListener = null;
    }

    @Override
    public void onShowFailed(int code, String errMsg, boolean isNotifyClose) {
        super.onShowFailed(code, errMsg, isNotifyClose);
        // A closing show failure destroys the ad and its view, so this wrapper needs a new
        // startLoad before it can render again.
        if (isNotifyClose) {
            onDestroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Lifecycle calls reach the ad only while one is loaded.
        if (nativeAd != null) {
            nativeAd.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (nativeAd != null) {
            nativeAd.onResume();
        }
    }

    @Override
    public String getEVLAdFormat() {
        return "Native";
    }

    @Override
    public boolean isVideoType() {
        // The null checks guard the material lookup; the result is true only when the material's
        // ad type equals "1".
        return nativeAd != null && nativeAd.getAdMaterial() != null
                && "1".equals(nativeAd.getAdMaterial().getAdType());
    }
}
