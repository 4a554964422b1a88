package com.cocos.game.adc.listeners;

import com.cocos.game.adc.platform.UniformAd;

/**
 * 缓存流程结束回调。成功时 errorCode 为 0、errorMessage 为 null；失败时 uniformAd 可能为 null。
 */
public interface AdCacheCallback {

    void onCacheProcessFinished(boolean success, UniformAd uniformAd, int errorCode, String errorMessage);
}
