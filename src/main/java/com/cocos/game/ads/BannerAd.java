package com.cocos.game.ads;

import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cocos.game.AppActivity;
import com.cocos.game.adc.AdcManager;
import com.cocos.game.adc.Magnet;
import com.cocos.game.adc.listeners.BannerNativeAdCallback;
import com.cocos.game.adc.platform.UniformAd;
import com.cocos.game.adc.process.AdCallback;
import com.cocos.game.adc.process.AdDisplayingProcess;
import com.cocos.game.adc.request.AdResponse;
import com.cocos.game.adc.request.MagnetRequest;
import com.cocos.game.adc.ui.AdcView;
import com.cocos.game.adc.util.AppAdUtils;
import com.cocos.lib.JsbBridgeWrapper;
import com.cocos.service.SDKWrapper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import piano.tiles.pop.music.game.beat.tunes.master.R;

/**
 * Singleton that shows one banner at a time at the bottom of the game, the banner twin of
 * MRECAd. uniformAd holds the banner on screen and displayingProcess the pending request. A native
 * space is shown with the native-banner templates (key 1 for GO, key 4 for MAX).
 */
public class BannerAd {
    private static BannerAd bannerAd;
    private UniformAd uniformAd;
    private String requestId;
    private AdDisplayingProcess displayingProcess;

    // 原生banner模板类型
    private static final int NATIVE_BANNER_LAYOUT_TYPE_2 = 2;

    private BannerAd() {
    }

    /**
     * The bridge argument is never stored. Every call returns the same instance.
     */
    public static synchronized BannerAd getInstance(JsbBridgeWrapper jsbBridgeWrapper) {
        if (bannerAd == null) {
            bannerAd = new BannerAd();
        }
        return bannerAd;
    }

    /**
     * Does nothing when no banner is held, so hiding twice sends only one close event.
     */
    private void onBannerAdClosed(String requestId, UniformAd uniformAd) {
        if (uniformAd == null) {
            return;
        }
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.putOpt("requestId", requestId);
            jsonObj.putOpt("ad_source", uniformAd.getEVLAdSource());
            jsonObj.putOpt("mediation_source", uniformAd.getEVLAdMediationSource());
        } catch (Exception ignored) {
        }
        sendEventToCocos("onBannerAdClosed", jsonObj.toString());
    }

    /**
     * Clicks go only to analytics, as for MREC. ad_position comes from the "name" field of
     * extendData.
     */
    private void onBannerAdClicked(UniformAd uniformAd, String extendData) {
        if (uniformAd == null) {
            return;
        }
        try {
            JSONObject jsonObj = new JSONObject();
            JSONObject jsonObjSource = new JSONObject(extendData);
            jsonObj.putOpt("ad_format", uniformAd.getEVLAdFormat());
            jsonObj.putOpt("ad_source", uniformAd.getEVLAdSource());
            jsonObj.putOpt("mediation_source", uniformAd.getEVLAdMediationSource());
            jsonObj.putOpt("ad_unit_id", uniformAd.getRawAdSpace().getSpaceId());
            jsonObj.putOpt("ad_position", jsonObjSource.optString("name"));
            AppActivity.sThinkingAnalyticsSDK.track("ad_click", jsonObj);
        } catch (Exception ignored) {
        }
    }

    /**
     * Tracks an ad_impression, then tells the game. Banners refresh, so this runs on every show.
     * The game event is still sent if building the analytics record throws.
     */
    private void onBannerAdShow(UniformAd uniformAd, String requestId, String extendData) {
        if (uniformAd == null) {
            return;
        }
        try {
            JSONObject jsonObj = new JSONObject();
            JSONObject jsonObjSource = new JSONObject(extendData);
            jsonObj.putOpt("requestId", requestId);
            jsonObj.putOpt("ad_format", uniformAd.getEVLAdFormat());
            jsonObj.putOpt("ad_source", uniformAd.getEVLAdSource());
            jsonObj.putOpt("mediation_source", uniformAd.getEVLAdMediationSource());
            jsonObj.putOpt("ad_unit_id", uniformAd.getRawAdSpace().getSpaceId());
            jsonObj.putOpt("ad_position", jsonObjSource.optString("name"));
            AppActivity.sThinkingAnalyticsSDK.track("ad_impression", jsonObj);
        } catch (Exception ignored) {
        }

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.putOpt("requestId", requestId);
            jsonObj.putOpt("ad_source", uniformAd.getEVLAdSource());
            jsonObj.putOpt("mediation_source", uniformAd.getEVLAdMediationSource());
        } catch (Exception ignored) {
        }
        sendEventToCocos("onBannerAdShow", jsonObj.toString());
    }

    private void sendEventToCocos(String event, String data) {
        ((AppActivity) SDKWrapper.shared().getActivity()).sendEventToCocos(event, data);
    }

    /**
     * Takes the banner off the screen and releases it. The view is detached here because not
     * every ad type detaches its view in onDestroy.
     */
    private void destroyBanner() {
        if (uniformAd == null) {
            return;
        }
        AdcView view = uniformAd.getAdView();
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // Destroy the UniformAd instance once you finish using it.
        AdcManager.getInstance().destroyUniformNativeAd(uniformAd);
    }

    /**
     * A pending request is cancelled too, so a banner that loads after the hide is never shown.
     * The close event goes out after destroy but before the field is cleared, because
     * onBannerAdClosed reads the sources from uniformAd.
     */
    public void hideBannerAd() {
        if (displayingProcess != null) {
            Magnet.destroyAdDisplayingProcess(displayingProcess);
            displayingProcess = null;
        }
        destroyBanner();
        onBannerAdClosed(requestId, uniformAd);
        uniformAd = null;
    }

    /**
     * Returns true only when a banner is held and that banner consumed the back press.
     */
    public boolean onBackPressed() {
        return uniformAd != null && uniformAd.onBackPressed();
    }

    public void onDestroy() {
        if (uniformAd != null) {
            destroyBanner();
            uniformAd = null;
        }
        if (displayingProcess != null) {
            Magnet.destroyAdDisplayingProcess(displayingProcess);
            displayingProcess = null;
        }
    }

    /**
     * Used by AdsManager when the request cannot be made (no config, bad JSON).
     */
    public void onBannerAdFailed(String requestId) {
        onBannerAdFailed(requestId, "request");
    }

    public void onBannerAdFailed(String requestId, String failedType) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.putOpt("requestId", requestId);
            jsonObj.put("failedType", failedType);
        } catch (JSONException ignored) {
        }
        sendEventToCocos("onBannerAdFailed", jsonObj.toString());
    }

    public void onPause() {
        if (uniformAd != null) {
            uniformAd.onPause();
        }
    }

    public void onResume() {
        if (uniformAd != null) {
            uniformAd.onResume();
        }
    }

    /**
     * @param spaceId                广告位id
     * @param requestId              请求ID
     * @param nativeBannerLayoutType 原生banner模板类型，2 使用 _2 模板，其他值使用默认模板
     * @param extendData             扩展数据
     */
    public void triggerBannerAd(String spaceId, String requestId, int nativeBannerLayoutType, String extendData) {
        AppActivity activity = AppAdUtils.getInstance().getMainActivity();
        // A request still pending from an earlier trigger is destroyed before the new one starts.
        if (displayingProcess != null) {
            Magnet.destroyAdDisplayingProcess(displayingProcess);
            displayingProcess = null;
        }
        // When an ad activity is on top, the request fails with "other" and the current banner is
        // left untouched.
        if (AppAdUtils.getInstance().isTopActivityAd()) {
            onBannerAdFailed(requestId, "other");
            return;
        }

        // The previous banner is replaced without sending a close event for it.
        if (uniformAd != null) {
            destroyBanner();
            uniformAd = null;
        }
        // Stored so hideBannerAd reports the close under this id.
        this.requestId = requestId;
        // 创建请求
        MagnetRequest request = new MagnetRequest.Builder(spaceId)
                .extendData(extendData)
                .build();
        // 发起请求
        displayingProcess = Magnet.triggerNativeOrBannerAd(SDKWrapper.shared().getActivity(), request, new AdCallback() {
            @Override
            public void onSuccess(AdResponse adResponse) {
                displayingProcess = null;
                try {
                    uniformAd = adResponse.getUniformAd();
                    uniformAd.setBannerNativeAdCallback(new BannerNativeAdCallback() {
                        @Override
                        public void onAdShow(HashMap<String, Object> info) {
                            super.onAdShow(info);
                            // 展示回调走这里
                            onBannerAdShow(uniformAd, requestId, extendData);
                        }

                        @Override
                        public void onAdClick(HashMap<String, Object> info) {
                            onBannerAdClicked(uniformAd, extendData);
                        }
                    });

                    // 原生广告位使用原生banner模板，banner广告位忽略模板直接渲染
                    SparseIntArray layoutMap = new SparseIntArray();
                    if (nativeBannerLayoutType == NATIVE_BANNER_LAYOUT_TYPE_2) {
                        layoutMap.put(1, R.layout.adc_native_banner_go_custom_2);
                        layoutMap.put(4, R.layout.adc_native_banner_max_custom_2);
                    } else {
                        layoutMap.put(1, R.layout.adc_native_banner_go_custom);
                        layoutMap.put(4, R.layout.adc_native_banner_max_custom);
                    }
                    uniformAd.renderNative(activity, null, layoutMap);
                    AdcView view = uniformAd.getAdView();

                    ViewGroup contentView = activity.findViewById(android.R.id.content);
                    if (view != null && contentView instanceof FrameLayout) {
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                        contentView.addView(view, params);
                    } else {
                        onBannerAdFailed(requestId, "render");
                    }
                } catch (Exception e) {
                    // Any exception, including a null ad or no main activity, is reported as a
                    // "request" failure.
                    onFail();
                }
            }

            @Override
            public void onFail() {
                onBannerAdFailed(requestId, "request");
                displayingProcess = null;
            }
        });
    }
}
