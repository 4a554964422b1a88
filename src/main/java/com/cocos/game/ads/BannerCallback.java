/*
 * Relays banner-style ad shows and clicks to the MRECAd held by its RenderCallback, passing along
 * that callback's request id and extend data.
 */
package com.cocos.game.ads;

import com.cocos.game.adc.listeners.BannerNativeAdCallback;

import java.util.HashMap;

// banner 回调关注点点击回调
class BannerCallback extends BannerNativeAdCallback {
    final RenderCallback renderCallback;

    BannerCallback(RenderCallback callback) {
        this.renderCallback = callback;
    }

    @Override
    public void onAdClick(HashMap info) {
        // A click is only tracked as analytics; no event goes to the game.
        renderCallback.mrecAd.onMrecAdClicked(renderCallback.mrecAd.uniformAd,renderCallback.extendData);
    }

    @Override
    public void onAdShow(HashMap info) {
        super.onAdShow(info);
        // 展示回调走这里
        renderCallback.mrecAd.onMrecAdShow( renderCallback.mrecAd.uniformAd,renderCallback.requestId,renderCallback.extendData);
    }
}
