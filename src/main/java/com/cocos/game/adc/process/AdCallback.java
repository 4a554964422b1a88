/*
 * Two outcomes of an ad show flow: success with a response, or failure with nothing.
 */
package com.cocos.game.adc.process;

import com.cocos.game.adc.request.AdResponse;

/**
 * 广告展示流程的结果回调，在主线程回调，每个流程只回调一次。
 */
public interface AdCallback {

    void onSuccess(AdResponse response);

    void onFail();
}
