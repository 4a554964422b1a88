/*
 * Runs one cache-filling attempt per ad space, with static state shared by all instances: running
 * space ids, a priority queue of deferred spaces, retry counts and the callbacks waiting on each
 * space. start checks for an existing cache, SDK readiness and MAX instance reuse, then either
 * queues the space or marks it running and calls the subclass's run. The load result returns
 * through onLoaded or onError into stateChanged, which is expected to call notifyComplete and then
 * onCacheProcessFinished.
 */
package com.cocos.game.adc.process;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cocos.game.adc.AdCache;
import com.cocos.game.adc.bean.AdPlacement;
import com.cocos.game.adc.bean.AdSpace;
import com.cocos.game.adc.listeners.AdCacheCallback;
import com.cocos.game.adc.platform.UniformAd;
import com.cocos.game.adc.platform.go.GoAd;
import com.cocos.game.adc.platform.max.ApplovinAd;
import com.cocos.game.adc.platform.max.MAXAdLoadHelper;
import com.cocos.game.adc.request.AdLoadListener;
import com.cocos.game.adc.request.AdResponse;
import com.cocos.game.adc.request.AdcError;
import com.cocos.game.adc.request.MagnetRequest;
import com.cocos.game.adc.track.AdEvlUtils;
import com.cocos.game.adc.util.AdPreLoadUtils;
import com.google.android.gms.ads.AdRequest;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 *  * Description : 广告缓存流程
 */
public abstract class AdCachingProcess implements AdLoadListener {

	// 最同时执行的流程数量
	private static final int MAX_PROCESS_COUNT = 6;
	// 执行的过程中同时存在的流程
	protected static Set<String> runningProcesses = new HashSet<>();
	// 等待执行的流程
	private static final TreeSet<ProcessPriority> waitingProcesses = new TreeSet<>(new Comparator<ProcessPriority>() {
		@Override
		public int compare(ProcessPriority o1,ProcessPriority o2) {
			return compareByPriority(o1,o2);
		}

		public int compareByPriority(ProcessPriority processPriority, ProcessPriority processPriority1) {
			// 优先级相同时按广告位 id 排序，避免被 TreeSet 当作同一元素丢弃
			if (processPriority.priority != processPriority1.priority) {
				// Lower priority values sort first, so pollFirst in notifyComplete takes the
				// smallest number; with priorities 1 and 5, 1 - 5 = -4 and the priority-1 space is
				// taken first.
				return processPriority.priority - processPriority1.priority;
			}
			return processPriority.spaceId.compareTo(processPriority1.spaceId);
		}
	});
	// 按广告位记录的重试次数
	protected static Map<String, Integer> retryCountMap = new HashMap<>();
	// 流程缓存回调
	protected static Map<String, List<AdCacheCallback>> runningProcessCallbackMap = new HashMap<>();

	/**
	 * spaceId
	 */
	protected final String processKey;

	@NonNull
	protected MagnetRequest mRequest;

	@NonNull
	protected AdSpace mAdSpace;

	protected AdPlacement mAdPlacement;

	protected String adCondition;

	protected boolean isRetry;

	/**
	 * Stage: 0 not started, 1 loading, 2 cached, 3 failed; start only proceeds from 0, and
	 * notifyComplete only updates state from 1.
	 */
	protected int mStage = 0;

	private final boolean isAutoCachingAfterDisplay;

	public AdCachingProcess(@NonNull AdSpace adSpace, @NonNull MagnetRequest request, boolean isAutoCachingAfterDisplay, AdCacheCallback cacheCallback) {
		this.mAdSpace = adSpace;
		this.mRequest = request;
		this.isAutoCachingAfterDisplay = isAutoCachingAfterDisplay;
		this.processKey = adSpace.getSpaceId();
		// Callbacks are kept per space id in the shared map, so a second process for a space that
		// is already running still gets the running process's result, since onCacheProcessFinished
		// delivers to the whole list.
		if (null != cacheCallback) {
			List<AdCacheCallback> cacheCallbacks = runningProcessCallbackMap.get(processKey);
			if (null == cacheCallbacks) {
				cacheCallbacks = new ArrayList<>();
				runningProcessCallbackMap.put(processKey, cacheCallbacks);
			}
			cacheCallbacks.add(cacheCallback);
		}
	}

	public abstract void run();

	/**
	 * 加载广告位的广告
	 */
	protected void loadAd(AdSpace adSpace, AdPlacement adPlacement) {
		UniformAd.createUniformAd(adSpace, adPlacement, mRequest)
				.setLoadListener(this)
				.load(null);
	}

	/**
	 * Description:  流程结束
	 *
	 */
	protected void notifyComplete(AdcError cause) {
		runningProcesses.remove(processKey);
		if (mStage != 1) {
			return;
		}
		String placementId = mAdPlacement.getPlacementId();
		// 流程状态更新
		if (cause == null) {
			// 缓存成功
			mStage = 2;
			retryCountMap.remove(placementId);
			// 重置广告预加载时的间隔
			AdPreLoadUtils.resetBackPreloadTimes(mAdSpace.getSpaceId());
		} else {
			mStage = 3;
			// Gives the retry delay in seconds. A value of 0 or less schedules no retry.
			int delaySeconds = AdcError.canTryLoad(cause.getErrorCode());
			// GO/GM 错误码为3时不重试
			if (("GM".equals(mAdPlacement.getAdSource()) || "GO".equals(mAdPlacement.getAdSource())) && cause.getErrorCode() == AdRequest.ERROR_CODE_NO_FILL) {
				delaySeconds = 0;
			}
			// For example, a delay of 30 schedules a retry preload for this space in 30 seconds,
			// while a GO or GM placement that failed with no fill was forced to 0 above and gets
			// none.
			if (delaySeconds > 0) {
				// 缓存失败，但是可以再次重试缓存
				AdPreLoadUtils.sendRetryPreloadAdMessage(mAdSpace.getSpaceId(), delaySeconds);
			}
		}
		// 继续等待的流程
		if(waitingProcesses.size() > 0){
			// One queued space per finished process, the one with the lowest priority value, is
			// removed from the queue and handed back to the preloader.
			ProcessPriority processPriority = waitingProcesses.pollFirst();
			if(processPriority != null) {
				AdPreLoadUtils.preloadOneSpace(processPriority.spaceId, "init".equals(processPriority.adCondition), false);
			}
		}
	}

	/**
	 * 整个缓存流程结束(最后一个广告源失败了或成功了)
	 */
	protected void onCacheProcessFinished(UniformAd uniformAd, AdcError error) {
		// Removing the list means each registered callback is answered at most once; callbacks
		// registered afterwards start a fresh list.
		List<AdCacheCallback> cacheCallbacks = runningProcessCallbackMap.remove(processKey);
		if (null == cacheCallbacks || cacheCallbacks.isEmpty()) {
			return;
		}
		for (AdCacheCallback cacheCallback : cacheCallbacks) {
			if (null == cacheCallback) {
				continue;
			}
			boolean success = error == null;
			int errorCode = 0;
			String errorMsg = null;
			if (!success) {
				errorCode = error.getErrorCode();
				errorMsg = error.getErrorMsg();
			}
			cacheCallback.onCacheProcessFinished(success, uniformAd, errorCode, errorMsg);
		}
	}

	@Override
	public void onError(@NonNull AdResponse response) {
		stateChanged(response);
	}

	@Override
	public void onLoaded(@NonNull AdResponse response) {
		stateChanged(response);
	}

	public abstract void stateChanged(@NonNull AdResponse response);

	protected void restart() {
		mStage = 0;
		start();
	}

	public AdCachingProcess setAdCondition(String adCondition) {
		this.adCondition = adCondition;
		return this;
	}

	public AdCachingProcess setRetry(boolean retry) {
		isRetry = retry;
		return this;
	}

	/**
	 * 开始缓存流程
	 */
	public void start() {
		List<AdPlacement> adPlacements = mAdSpace.getAdSources();
		if (adPlacements == null || adPlacements.isEmpty()) {
			// With no ad sources the callbacks get error -1 at once and nothing is marked running.
			onCacheProcessFinished(null, new AdcError(-1, "placements are empty!"));
			return;
		}
		// A duplicate start for a running space returns without reporting; its callback, already
		// in the shared list, is answered when the running process finishes.
		if (runningProcesses.contains(processKey)) {
			// 不能同时存在相同广告位的流程
			return;
		}
		AdCacheResult cacheResult = AdCache.getInstance().getAdCacheResult(mAdSpace, adPlacements, isAutoCachingAfterDisplay);
		// 已有可用缓存，直接返回缓存池的广告
		if (null != cacheResult && cacheResult.hasAdCache()) {
			// Only the first cached ad is reported; an empty list still reports success, with a
			// null ad.
			List<UniformAd> adList = cacheResult.getUniformAdList();
			UniformAd adCached = null;
			if (!adList.isEmpty()) {
				adCached = adList.get(0);
			}
			onCacheProcessFinished(adCached, null);
			return;
		}
		// A condition set through setAdCondition is kept; otherwise AD_EXPIRED gives cache_expired
		// and any other code, or a null result, gives no_cache.
		if (TextUtils.isEmpty(adCondition)) {
			// 缓存条件
			if (null != cacheResult && cacheResult.getCode() == AdCacheResult.AD_EXPIRED) {
				adCondition = "cache_expired";
			} else {
				adCondition = "no_cache";
			}
		}
		if (mStage != 0) {
			onCacheProcessFinished(null, new AdcError(-1, "AdCachingProcess state error"));
			return;
		}
		// Only the first listed ad source is used by this process.
		mAdPlacement = adPlacements.get(0);
		// SDK 未初始化完成时加入预加载列表
		if (("AL-MAX".equals(mAdPlacement.getAdSource()) && !ApplovinAd.isInit()) ||
				(("GO".equals(mAdPlacement.getAdSource()) || "GM".equals(mAdPlacement.getAdSource())) && !GoAd.isInit())) {
			// The space is remembered for preloading, and the callbacks get the
			// SDK-not-initialised error right away.
			AdPreLoadUtils.addPreloadSpace(mAdSpace.getSpaceId(), mAdPlacement.getAdSource());
			onCacheProcessFinished(null, new AdcError(AdcError.ERROR_CODE_AD_SDK_NOT_INIT, AdcError.ERROR_MSG_AD_SDK_NOT_INIT));
			return;
		}
		// 使用MAX时防止重复创建广告实例
		if ("AL-MAX".equals(mAdPlacement.getAdSource())
				&& null != MAXAdLoadHelper.getMAXAd(mAdPlacement.getPlacementId())
				&& MAXAdLoadHelper.cantLoadNextAd(mAdPlacement.getPlacementId())) {
			// Blocks only when a MAX instance exists for this placement and setShouldLoadNext was
			// given false; a placement with no flag set is not blocked.
			onCacheProcessFinished(null, new AdcError(AdcError.ERROR_CODE_AD_MAX_EXISTING, AdcError.ERROR_MSG_AD_MAX_EXISTING));
			return;
		}
		// 正在执行的流程超过一定数量了
		if (runningProcesses.size() >= MAX_PROCESS_COUNT) {
			// With six processes running the space is only queued; its stage stays 0 and its
			// callbacks wait for a later process for this space id to finish.
			ProcessPriority processPriority = new ProcessPriority(mAdSpace.getSpaceId(), mAdSpace.getPriority(), adCondition);
			waitingProcesses.add(processPriority);
			return;
		}
		AdEvlUtils.trackPreload(mAdSpace.getSpaceId(), mAdSpace.getEVLAdFormat(), adCondition, isRetry, mAdPlacement.getAdSource());
		mStage = 1;
		runningProcesses.add(processKey);
		run();
	}

	/**
	 * Queue entry for a deferred space; the TreeSet orders and deduplicates with the comparator,
	 * so entries with equal priority and space id count as one.
	 */
	public static class ProcessPriority {
		String spaceId;
		int priority;
		String adCondition;

		ProcessPriority(String spaceId, int priority, String adCondition) {
			this.spaceId = spaceId;
			this.priority = priority;
			this.adCondition = adCondition;
		}

		@Override
		public boolean equals(@Nullable Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof ProcessPriority)) {
				return false;
			} else {
				// Equality looks only at the space id, ignoring priority and condition.
				return TextUtils.equals(this.spaceId, ((ProcessPriority) obj).spaceId);
			}
		}
	}

}
