/*
 * Reports one load either as a loaded or as an error AdResponse, both marked non-null.
 */
package com.cocos.game.adc.request;

import androidx.annotation.NonNull;

/**
 * 广告加载结果回调，由 UniformAd 在主线程回调，每次加载只回调一次。
 */
public interface AdLoadListener {

    void onLoaded(@NonNull AdResponse response);

    void onError(@NonNull AdResponse response);
}
