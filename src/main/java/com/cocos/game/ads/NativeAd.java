/*
 * Requests a native ad through Magnet and, on success, hands the UniformAd to AdcNativeAdActivity,
 * launches that activity, and notifies the game with onNativeAdShow. Failures, including being
 * blocked by another ad activity on top, send onNativeAdFailed. The in-flight AdDisplayingProcess
 * is kept so a new trigger or onDestroy can destroy it; the callback clears it once the request
 * finishes.
 */
package com.cocos.game.ads;

import android.app.Activity;

import com.cocos.game.AppActivity;
import com.cocos.game.adc.Magnet;
import com.cocos.game.adc.process.AdCallback;
import com.cocos.game.adc.process.AdDisplayingProcess;
import com.cocos.game.adc.request.AdResponse;
import com.cocos.game.adc.request.MagnetRequest;
import com.cocos.game.adc.ui.activity.AdcNativeAdActivity;
import com.cocos.game.adc.util.AppAdUtils;
import com.cocos.lib.JsbBridgeWrapper;
import com.cocos.service.SDKWrapper;

import org.json.JSONObject;

public class NativeAd {
    private static NativeAd nativeAd;
    private final JsbBridgeWrapper jsbBridgeWrapper;

    // 原生调用类
    public static final int NATIVE_LAYOUT_TYPE_1 = 1;
    public static final int NATIVE_LAYOUT_TYPE_2 = 2;
    private AdDisplayingProcess displayingProcess;

    private NativeAd(JsbBridgeWrapper jsbBridgeWrapper) {
        this.jsbBridgeWrapper = jsbBridgeWrapper;
    }

    public static synchronized NativeAd getInstance(JsbBridgeWrapper jsbBridgeWrapper) {
        if (nativeAd == null) {
            nativeAd = new NativeAd(jsbBridgeWrapper);
        }
        return nativeAd;
    }

    private void sendEventToCocos(String event, String data) {
        ((AppActivity) SDKWrapper.shared().getActivity()).sendEventToCocos(event, data);
    }

    public void onDestroy() {
        if (displayingProcess != null) {
            Magnet.destroyAdDisplayingProcess(displayingProcess);
            displayingProcess = null;
        }
    }

    /**
     * The payload is the bare request id string, not a JSON object like the other events.
     */
    public void onNativeAdFailed(String requestId) {
        sendEventToCocos("onNativeAdFailed", requestId);
    }

    /**
     * @param spaceId      广告位id
     * @param requestId    请求ID
     * @param extendData   扩展数据
     * @param type         模板类型
     */

    public void triggerNativeAd(String spaceId, String requestId, String extendData, int type) {

        if (displayingProcess != null) {
            Magnet.destroyAdDisplayingProcess(displayingProcess);
        }
        // Blocked only when the top activity is an ad other than AdcNativeAdActivity, so a native
        // ad already on screen can be followed by another.
        if (!(AppAdUtils.getInstance().getCurrentActivity() instanceof AdcNativeAdActivity) && AppAdUtils.getInstance().isTopActivityAd()) {
            onNativeAdFailed(requestId);
            return;
        }
        NativeAd nativeAdManager = NativeAd.getInstance(jsbBridgeWrapper);
        MagnetRequest magnetRequest = new MagnetRequest.Builder(spaceId).extendData(extendData).build();

        final Activity activity = SDKWrapper.shared().getActivity();
        displayingProcess = Magnet.triggerNativeOrBannerAd(activity, magnetRequest, new AdCallback() {
            @Override
            public void onSuccess(AdResponse response) {
                // The ad is stored statically on AdcNativeAdActivity before that activity is
                // launched with the request id, extend data and layout type.
                AdcNativeAdActivity.setUniformAd(response.getUniformAd());

                AdcNativeAdActivity.startActivity(activity, requestId, extendData, type);
                displayingProcess = null;
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.putOpt("requestId", requestId);
                    jsonObj.putOpt("ad_source", response.getUniformAd().getEVLAdSource());
                    jsonObj.putOpt("mediation_source", response.getUniformAd().getEVLAdMediationSource());
                } catch (Exception ignored) {
                }
                // The show event goes out right after the launch call, before the activity is
                // drawn.
                nativeAdManager.sendEventToCocos("onNativeAdShow", jsonObj.toString());
            }

            @Override
            public void onFail() {
                onNativeAdFailed(requestId);
                displayingProcess = null;
            }
        });
    }
}
