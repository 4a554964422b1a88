/*
 * Adds show, click, close and show-failure hooks to AdCallback for open ads. Every method is an
 * empty default, so a subclass overrides only the events it needs.
 */
package com.cocos.game.adc.listeners;

import com.cocos.game.adc.process.AdCallback;
import com.cocos.game.adc.request.AdResponse;

import java.util.HashMap;

/**
 * 开屏广告回调。设置了回调时，加载成功的广告交给 onSuccess，由调用方自己展示。
 * 所有方法默认不处理。
 */
public abstract class OpenAdCallback implements AdCallback {

    @Override
    public void onSuccess(AdResponse response) {
    }

    @Override
    public void onFail() {
    }

    public void onAdShow(HashMap<String, Object> params) {
    }

    public void onAdClicked(HashMap<String, Object> params) {
    }

    public void onAdClosed(HashMap<String, Object> params) {
    }

    public void onAdShowFailed(HashMap<String, Object> params) {
    }
}
