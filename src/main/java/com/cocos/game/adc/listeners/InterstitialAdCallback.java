/*
 * Lets callers of interstitial ads handle a failed trigger, which they must do, and optionally
 * override show, click, close and show-failure events, each with a parameter map.
 */
package com.cocos.game.adc.listeners;

import java.util.HashMap;

/**
 * 插屏广告回调。只有 onTriggerFailed 必须实现，其他事件默认不处理。
 */
public abstract class InterstitialAdCallback {

    /**
     * 广告没有加载成功（或流程没有启动）
     */
    public abstract void onTriggerFailed();

    public void onAdShow(HashMap<String, Object> params) {
    }

    public void onAdClicked(HashMap<String, Object> params) {
    }

    public void onAdClosed(HashMap<String, Object> params) {
    }

    public void onAdShowFailed(HashMap<String, Object> params) {
    }
}
