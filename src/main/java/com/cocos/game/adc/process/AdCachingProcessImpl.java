/*
 * Loads the space's chosen ad source and turns the result into cache state: a loaded ad goes into
 * the cache pool, both outcomes are tracked, then notifyComplete and the callbacks run.
 */
package com.cocos.game.adc.process;

import androidx.annotation.NonNull;

import com.cocos.game.adc.AdCache;
import com.cocos.game.adc.bean.AdSpace;
import com.cocos.game.adc.listeners.AdCacheCallback;
import com.cocos.game.adc.platform.UniformAd;
import com.cocos.game.adc.request.AdResponse;
import com.cocos.game.adc.request.MagnetRequest;
import com.cocos.game.adc.track.AdEvlUtils;

/**
 *  * Description : 广告缓存流程
 */

public class AdCachingProcessImpl extends AdCachingProcess {

	public AdCachingProcessImpl(AdSpace adSpace, @NonNull MagnetRequest request, boolean isAutoCachingAfterDisplay, AdCacheCallback cacheCallback) {
		super(adSpace, request, isAutoCachingAfterDisplay, cacheCallback);
	}

	@Override
	public void run() {
		loadAd(mAdSpace, mAdPlacement);
	}

	@Override
	public void stateChanged(@NonNull AdResponse response) {
		boolean success = response.isSuccess();
		UniformAd uniformAd = response.getUniformAd();
		if (success) {
			// 存入缓存池
			AdCache.getInstance().put(null, mAdSpace.getAdType(response.getAdPlacement()), response.getAdPlacement(), uniformAd);
			// 广告缓存成功上报
			AdEvlUtils.trackPreloadSuccess(uniformAd, adCondition, isRetry);
			// notifyComplete runs before the callbacks, so the space id is already out of the
			// running set and a queued space has been handed to the preloader when callers hear
			// the result.
			notifyComplete(null);
		} else {
			// 广告缓存失败上报
			AdEvlUtils.trackPreloadFailed(uniformAd, adCondition, response.getAdError(), isRetry);
			notifyComplete(response.getAdError());
		}
		onCacheProcessFinished(response.getUniformAd(), response.getAdError());
	}

}
