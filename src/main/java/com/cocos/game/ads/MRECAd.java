/*
 * Manages one MREC/banner-style native ad at a time. triggerMrecAd tears down the previous request
 * and ad, then starts a Magnet request. Its RenderCallback places the rendered view, and a
 * BannerCallback forwards shows and clicks back here. The current UniformAd, its request id and
 * the in-flight AdDisplayingProcess are instance state shared with those package-level callbacks.
 * hideMRECAd and onDestroy release the ad, lifecycle and back-press calls are forwarded to it, and
 * shows, closes and failures reach the game as onMrecAd events.
 */
package com.cocos.game.ads;

import com.cocos.game.AppActivity;
import com.cocos.game.adc.AdcManager;
import com.cocos.game.adc.Magnet;
import com.cocos.game.adc.platform.UniformAd;
import com.cocos.game.adc.process.AdDisplayingProcess;
import com.cocos.game.adc.request.MagnetRequest;
import com.cocos.game.adc.util.AppAdUtils;
import com.cocos.lib.JsbBridgeWrapper;
import com.cocos.service.SDKWrapper;

import org.json.JSONException;
import org.json.JSONObject;

public class MRECAd {
    private static MRECAd mrecAd;
    /**
     * Set by RenderCallback on success and cleared by hide, destroy or a new trigger; null means
     * no ad is held.
     */
    UniformAd uniformAd;
    private String requestId;
    /**
     * Set while a request is in flight; RenderCallback clears it when the request finishes.
     */
    AdDisplayingProcess displayingProcess;


    private MRECAd() {
    }

    public static synchronized MRECAd getInstance(JsbBridgeWrapper jsbBridgeWrapper) {
        if (mrecAd == null) {
            mrecAd = new MRECAd();
        }
        return mrecAd;
    }

    /**
     * Returns early when no ad is held, so hiding with nothing shown sends no close event.
     */
    private void onMRECAdClosed(String requestId, UniformAd uniformAd) {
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
        sendEventToCocos("onMrecAdClosed", jsonObj.toString());
    }

    /**
     * The position comes from optString, so extendData without "name" gives an empty string; any
     * exception silently skips the click record.
     */
    final void onMrecAdClicked(UniformAd uniformAd, String extendData) {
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
     * Two separate try blocks: a failure while tracking the impression does not stop the game
     * event. With a null ad, the game event still goes out carrying only requestId.
     */
    final void onMrecAdShow(UniformAd uniformAd, String requestId, String extendData) {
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
        mrecAd.sendEventToCocos("onMrecAdShow", jsonObj.toString());
    }

    private void sendEventToCocos(String event, String data) {
        ((AppActivity) SDKWrapper.shared().getActivity()).sendEventToCocos(event, data);
    }

    /**
     * The close event is built before the field is cleared, because onMRECAdClosed returns early
     * on null.
     */
    public void hideMRECAd() {

        // Destroy the UniformAd instance once you finish using it.
        AdcManager.getInstance().destroyUniformNativeAd(uniformAd);
        onMRECAdClosed(requestId, uniformAd);
        uniformAd = null;
    }

    public boolean onBackPressed() {
        // Returns false when no ad is held, leaving back handling to the caller.
        return uniformAd != null && uniformAd.onBackPressed();
    }

    /**
     * Releases the ad and any in-flight request without sending a close event, unlike hideMRECAd.
     */
    public void onDestroy() {
        if (uniformAd != null) {
            // Destroy the UniformAd instance once you finish using it.
            AdcManager.getInstance().destroyUniformNativeAd(uniformAd);
            uniformAd = null;
        }
        if (displayingProcess != null) {
            Magnet.destroyAdDisplayingProcess(displayingProcess);
            displayingProcess = null;
        }
    }

    public void onMrecAdFailed(String requestId, String failedType) {

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.putOpt("requestId", requestId);
            jsonObj.put("failedType", failedType);
        } catch (JSONException ignored) {
        }
        sendEventToCocos("onMrecAdFailed", jsonObj.toString());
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
     * @param spaceId      广告位id
     * @param loadCache    广告是否只加载缓存
     * @param requestId    请求ID
     */

    public void triggerMrecAd(String spaceId, boolean loadCache, String requestId, int position, String extendData) {
        AppActivity activity = AppAdUtils.getInstance().getMainActivity();
        // Any earlier in-flight request is destroyed before the checks below run.
        if (displayingProcess != null) {
            Magnet.destroyAdDisplayingProcess(displayingProcess);
        }
        // While an ad activity is on top, the request fails with "other" and nothing is requested.
        if (AppAdUtils.getInstance().isTopActivityAd()) {
            onMrecAdFailed(requestId, "other");
            return;
        }

        if (uniformAd != null) {
            // Destroy the UniformAd instance once you finish using it.
            AdcManager.getInstance().destroyUniformNativeAd(uniformAd);
            uniformAd = null;
        }
        // Kept so that hideMRECAd can report the close under this id.
        this.requestId = requestId;
        // 创建请求
        MagnetRequest request = new MagnetRequest.Builder(spaceId)
                .cacheOnly(loadCache)
                .bannerPosition(position == 1 ? 2 : 1)
                .extendData(extendData)
                .build();
        // 发起请求
        RenderCallback renderCallback = new RenderCallback(this, extendData, requestId, activity, position);
        // The request maps position 1 to banner position 2 and any other value to 1, while
        // RenderCallback places position 1 at the bottom and others at the top. The returned
        // process is kept so a later trigger or onDestroy can destroy it.
        displayingProcess = Magnet.triggerNativeOrBannerAd(SDKWrapper.shared().getActivity(), request, renderCallback);
    }

}
