/*
 * Drives a single ad request through numbered stages (0 idle, 1 started, 2 success delivered, 3
 * failure delivered, 4 caching triggered, 5 destroyed). start takes the first placement of the
 * space and tries the cache. If the cache misses, it falls back to a subclass network load, and
 * the result returns through onLoaded or onError into the abstract stateChanged. notifySuccess and
 * notifyFail act only in stage 1, so at most one outcome reaches the callback, posted on the main
 * thread. triggerCachingProcess then either returns an unused successful ad to the cache or posts
 * a preload for the request.
 */
package com.cocos.game.adc.process;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.cocos.game.adc.AdCache;
import com.cocos.game.adc.bean.AdPlacement;
import com.cocos.game.adc.bean.AdSpace;
import com.cocos.game.adc.platform.UniformAd;
import com.cocos.game.adc.platform.max.ApplovinMaxInterstitialAd;
import com.cocos.game.adc.platform.max.ApplovinMaxOpenAd;
import com.cocos.game.adc.platform.max.ApplovinMaxRewardAd;
import com.cocos.game.adc.request.AdLoadListener;
import com.cocos.game.adc.request.AdResponse;
import com.cocos.game.adc.request.MagnetRequest;
import com.cocos.game.adc.util.AdPreLoadUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class AdDisplayingProcess implements AdLoadListener {
    private static final boolean SUPPORT_FALLBACK_PROCESS = false;

    /**
     * Bound to the main looper; callbacks and preloads are posted here, which lets destroy cancel
     * any still queued.
     */
    protected Handler mDispatcher;
    protected int mStage = 0;

    protected AdSpace mAdSpace;
    protected AdPlacement mAdPlacement;
    protected @NonNull MagnetRequest mRequest;
    protected AdCallback mAdCallback;
    /**
     * Set in notifySuccess; while true, triggerCachingProcess skips the post-display preload.
     */
    protected boolean cantCacheWhenShow;
    protected WeakReference<Activity> activityWeakReference;
    protected AdResponse mAdResponse;

    public AdDisplayingProcess(AdSpace space,@NonNull MagnetRequest request, AdCallback callback) {
        this.mAdSpace = space;
        this.mRequest = request;
        this.mAdCallback = callback;
        mDispatcher = new Handler(Looper.getMainLooper());
    }

    /**
     * Releases the callback, activity and pending response and cancels queued callbacks.
     */
    public void destroy() {
        // Stage 5 makes setAdCallback refuse new callbacks and stops notifySuccess and notifyFail
        // from acting.
        mStage = 5;
        mAdCallback = null;
        activityWeakReference = null;
        mAdResponse = null;
        mDispatcher.removeCallbacksAndMessages(null);
    }

    /**
     * A cache hit is delivered and caching is triggered at once; mAdResponse is still null then,
     * so that call takes the preload branch. A cache-only miss fails, and otherwise the result
     * arrives later through onLoaded or onError.
     */
    private void load(Activity activity) {
        AdResponse response = loadFromCache(activity);
        if (response != null) {
            notifySuccess(response);
            triggerCachingProcess();
        } else {
            if (mRequest.isCacheOnly()) {
                notifyFail();
                triggerCachingProcess();
            } else {
                loadFromNetwork();
            }
        }
    }

    private AdResponse loadFromCache(Activity activity) {
        UniformAd cacheAd = AdCache.getInstance().get(activity,mAdSpace, mAdPlacement);
        // An expired cached ad is treated the same as a miss.
        if (cacheAd != null && cacheAd.isNotExpired()) {
            cacheAd.setMagnetRequest(mRequest);
            AdResponse response = AdResponse.success(cacheAd);
            response.setFromCache(true);
            return response;
        }
        return null;
    }

    protected abstract void loadFromNetwork();

    protected void loadAd(AdSpace adSpace, AdPlacement adPlacement) {
        // The activity is null if none was given to start or it has been collected; it is passed
        // on to load as is.
        Activity activity = activityWeakReference != null? activityWeakReference.get(): null;
        // This process is the load listener, so the outcome comes back through onLoaded or
        // onError.
        UniformAd.createUniformAd(adSpace,adPlacement, mRequest)
                .setLoadListener(this)
                .load(activity);
    }

    protected void triggerCachingProcess() {
        mStage = 4;
        // A successful response that was never picked, because no callback existed at
        // notifySuccess, goes back into the cache with a null activity.
        if (mAdResponse != null && mAdResponse.isSuccess() && !mAdResponse.isPicked()) {
            UniformAd uniformAd = mAdResponse.getUniformAd();
            AdCache.getInstance().put(null,mAdSpace.getAdType(mAdPlacement), mAdPlacement, uniformAd);
        } else if (!cantCacheWhenShow) {
            mDispatcher.post(() -> AdPreLoadUtils.preloadSpaceAfterDisplaying(mRequest));
        }

        // Dropping these here ends the process's hold on the response and the activity.
        mAdResponse = null;
        activityWeakReference = null;
    }

    public abstract void stateChanged(AdResponse adResponse);

    /**
     * Update ad processing status.
     */
    protected void notifySuccess(AdResponse response) {
        // Only the first outcome in stage 1 counts. Picked is set only when a callback exists, so
        // without one the response stays unpicked and is cached.
        if (mStage == 1) {
            mStage = 2;
            if (mAdCallback!=null) {
                response.setPicked(true);
                UniformAd uniformAd = response.getUniformAd();
                // AppLovin MAX full-screen ads suppress the preload after displaying
                cantCacheWhenShow = uniformAd instanceof ApplovinMaxInterstitialAd
                        || uniformAd instanceof ApplovinMaxRewardAd || uniformAd instanceof ApplovinMaxOpenAd;
                // Rechecks the callback because destroy may clear it before the post runs; nulling
                // it keeps the callback from firing twice.
                mDispatcher.post(() -> {
                    if (mAdCallback != null) {
                        mAdCallback.onSuccess(response);
                        mAdCallback = null;
                    }
                });
            }
        }
    }

    /**
     * Update ad processing status.
     */
    protected void notifyFail() {
        if (mStage == 1) {
            mStage = 3;
            if (mAdCallback!=null) {
                mDispatcher.post(() -> {
                    if (mAdCallback != null) {
                        mAdCallback.onFail();
                        mAdCallback = null;
                    }
                });
            }
        }
    }

    @Override
    public void onLoaded(@NonNull AdResponse response) {
        // Stored so triggerCachingProcess can cache or discard it after stateChanged decides the
        // outcome.
        mAdResponse = response;
        stateChanged(response);
    }

    @Override
    public void onError(@NonNull AdResponse response) {
        mAdResponse = response;
        stateChanged(response);
    }

    public boolean setAdCallback(AdCallback callback) {
        // The callback can be replaced only before an outcome, in stage 0 or 1.
        if (mStage <= 1) {
            mAdCallback = callback;
            return true;
        }
        return false;
    }

    public void start(Activity activity) {
        // Only the first call proceeds; later calls return without doing anything.
        if (mStage == 0) {
            mStage = 1;
            if (activity!=null && activityWeakReference == null) {
                activityWeakReference = new WeakReference<>(activity);
            }
        } else {
            return;
        }

        //Picks an ad placement.
        List<AdPlacement> adPlacementList = mAdSpace.getAdSources();
        // With no sources the process fails while still in stage 1, so the failure is delivered.
        if (adPlacementList == null || adPlacementList.isEmpty()) {
            notifyFail();
            return;
        }
        // Only the first placement is ever tried.
        mAdPlacement = adPlacementList.get(0);
        load(activity);
    }
}
