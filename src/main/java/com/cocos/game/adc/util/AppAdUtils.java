/*
 * Tracks which activity is on top and whether it belongs to an ad, by registering for per-activity
 * callbacks and process-wide start and stop events when the singleton is first built. Each
 * activity create or resume refreshes a weak reference to the current activity and the
 * isTopActivityAd flag, which the interstitial and open-ad helpers read before showing anything.
 * When a fullscreen ad has been registered through setFullscreenUniformAd and an ad activity
 * resumes, a five-second check closes that ad if it still reports no impression. A process start
 * logs a return from background and reschedules local notifications, except on cold start. A
 * process stop preloads ads, schedules delayed notifications and may finish a fullscreen ad that
 * was seen but not clicked.
 */
package com.cocos.game.adc.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.chartboost.sdk.view.CBImpressionActivity;
import com.cocos.game.AdsManager;
import com.cocos.game.AppActivity;
import com.cocos.game.SplashActivity;
import com.cocos.game.adc.AdcManagerHelper;
import com.cocos.game.adc.AppThread;
import com.cocos.game.adc.platform.UniformAd;
import com.cocos.game.adc.platform.go.GoAd;
import com.cocos.game.adc.platform.max.ApplovinAd;
import com.cocos.game.adc.ui.activity.AdcNativeAdActivity;
import com.cocos.game.adc.ui.activity.AdcOpenNativeAdActivity;
import com.cocos.game.fcm.ClientNotificationHelper;
import com.cocos.game.thinking.GameTrackUtil;
import com.facebook.CustomTabActivity;
import com.facebook.FacebookActivity;
import com.facebook.ads.AudienceNetworkActivity;
import com.ironsource.sdk.controller.ControllerActivity;
import com.ironsource.sdk.controller.OpenUrlActivity;
import com.mbridge.msdk.activity.MBCommonActivity;
import com.mbridge.msdk.reward.player.MBRewardVideoActivity;
import com.unity3d.services.ads.adunit.AdUnitActivity;
import com.vungle.ads.internal.ui.VungleActivity;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashSet;

public class AppAdUtils implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
    private AppActivity mainActivity;
    /**
     * Weak so that tracking the top activity never keeps a finished activity alive;
     * onActivityDestroyed clears it only when it still points at the destroyed activity.
     */
    private WeakReference<Activity> mActivityWeakRef;
    /**
     * Cached result of isTopActivityAd(Activity) for the last created or resumed activity;
     * finishCurrentAdActivity also resets it.
     */
    private boolean isTopActivityAd;
    /**
     * True until the first process ON_START, so the first start after launch is not logged as a
     * return from background.
     */
    private boolean isColdStart = true;
    /**
     * Matched in onStart by exact getClass() equality, so subclasses of an excluded class are not
     * excluded.
     */
    private final HashSet<Class<?>> excludeActivities = new HashSet<>();
    /**
     * The fullscreen ad the delayed impression check watches; every activity destroy clears it.
     */
    private UniformAd fullscreenUniformAd;
    private Runnable checkNoImpressRunnable;
    /**
     * Set by jumpToOtherProcess; cleared when a non-ad activity resumes and on every process
     * start.
     */
    private boolean isOtherProcessBack;

    private abstract static class SingletonHolder {
        private static final AppAdUtils instance = new AppAdUtils();
    }

    /**
     * Built lazily on the first getInstance call through the holder class; the cast requires
     * AppThread's main context to be the Application at that moment.
     */
    private AppAdUtils() {
        ((Application) AppThread.getMainContext()).registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    public void init() {
    }

    public static AppAdUtils getInstance() {
        return AppAdUtils.SingletonHolder.instance;
    }

    /**
     * A null or empty argument clears the whole exclusion set instead of adding; repeated classes
     * collapse because the set holds each class once.
     */
    public void excludeActivity(@Nullable Class<?>... activities) {
        if (activities != null && activities.length > 0) {
            excludeActivities.addAll(Arrays.asList(activities));
        } else {
            excludeActivities.clear();
        }
    }

    /**
     * Returns true only when the current activity exists and is an ad activity, after finishing
     * it.
     */
    public boolean finishCurrentAdActivity() {
        Activity activity = getCurrentActivity();
        if (activity != null && isTopActivityAd(activity)) {
            activity.finish();
            // Cleared at once because the ad activity is going away; the next resume recomputes
            // the flag.
            isTopActivityAd = false;
            return true;
        }
        return false;
    }

    public Activity getCurrentActivity() {
        return mActivityWeakRef != null ? mActivityWeakRef.get() : null;
    }

    public AppActivity getMainActivity() {
        return mainActivity;
    }

    /**
     * Uses the process lifecycle, so this is true only while some activity of the process is
     * resumed, independent of the cached top-activity flag.
     */
    public boolean isAppForeground() {
        Lifecycle lifecycle = ProcessLifecycleOwner.get().getLifecycle();
        return lifecycle.getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
    }

    public boolean isTopActivityAd() {
        return isTopActivityAd;
    }

    public void jumpToOtherProcess() {
        isOtherProcessBack = true;
    }

    /**
     * Every created activity becomes current; the last created AppActivity is kept as the main
     * activity.
     */
    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        activityRef(activity);
        if (activity instanceof AppActivity) {
            mainActivity = (AppActivity) activity;
        }
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {

    }

    /**
     * Recomputes the top-activity flag before the impression check reads it; resuming a non-ad
     * activity ends any trip to another process.
     */
    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        activityRef(activity);
        checkNoImpressAfterAdShow();
        if (!isTopActivityAd) {
            isOtherProcessBack = false;
        }
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {

    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

    }

    /**
     * Clears the fullscreen ad on every destroy, whatever the activity, which also cancels a
     * pending impression check; the references are dropped only when they match.
     */
    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        setFullscreenUniformAd(null);
        if (mActivityWeakRef != null && mActivityWeakRef.get() == activity) {
            mActivityWeakRef = null;
        }
        if (mainActivity == activity) {
            mainActivity = null;
        }
    }

    /**
     * A new weak reference is made only when the activity changed, so repeated resumes of one
     * activity reuse it.
     */
    private void activityRef(Activity activity) {
        if (this.mActivityWeakRef == null || this.mActivityWeakRef.get() != activity) {
            this.mActivityWeakRef = new WeakReference<>(activity);
        }
        isTopActivityAd = isTopActivityAd(activity);
    }

    /**
     * Because && binds tighter than ||, this is true for any activity whose class name lacks
     * "cocos" and is not one of the two login pages, and also for any listed ad activity or one
     * recognised by the GoAd or ApplovinAd checks; for example AppActivity, in a package
     * containing "cocos", is false unless one of those checks matches.
     */
    private boolean isTopActivityAd(Activity activity) {
        // 非本应用（cocos）及Facebook登录页面，或已知的各广告平台页面
        return !activity.getClass().getName().contains("cocos")
                && !(activity instanceof FacebookActivity)
                && !(activity instanceof CustomTabActivity)
                || activity instanceof AdcNativeAdActivity
                || activity instanceof AdcOpenNativeAdActivity
                || GoAd.isTopGoAd(activity)
                || ApplovinAd.isTopApplovinAd(activity)
                || activity instanceof AudienceNetworkActivity
                || activity instanceof MBCommonActivity
                || activity instanceof MBRewardVideoActivity
                || activity instanceof AdUnitActivity
                || activity instanceof CBImpressionActivity
                || activity instanceof ControllerActivity
                || activity instanceof OpenUrlActivity
                || activity instanceof VungleActivity;
    }

    /**
     * Acts only when the just-resumed activity is an ad and a fullscreen ad is registered.
     */
    private void checkNoImpressAfterAdShow() {
        if (isTopActivityAd && fullscreenUniformAd != null) {
            // Only one check is pending at a time, so setFullscreenUniformAd(null) can cancel it.
            if (checkNoImpressRunnable != null) {
                AppThread.getMainHandler().removeCallbacks(checkNoImpressRunnable);
            }
            // The runnable re-reads state when it fires: if an ad is still on top after 5000 ms
            // and the ad reports no impression, it sends the listener's close event and finishes
            // the ad activity.
            checkNoImpressRunnable = new Runnable() {
                @Override
                public void run() {
                    if (isTopActivityAd && fullscreenUniformAd != null && !fullscreenUniformAd.getAdImpressStatus()) {
                        fullscreenUniformAd.getEventListener().onClose();
                        finishCurrentAdActivity();
                    }
                }
            };
            AppThread.getMainHandler().postDelayed(checkNoImpressRunnable, 5000);
        }
    }

    /**
     * Fires when the process moves to started; getCurrentActivity here is whichever activity was
     * last created or resumed.
     */
    @OnLifecycleEvent(value = Lifecycle.Event.ON_START)
    public void onStart() {
        Activity activity = getCurrentActivity();
        // An excluded activity coming to the front is no return from the background.
        if (activity != null && excludeActivities.contains(activity.getClass())) {
            return;
        }
        // 非冷启动且非SplashActivity，视为从后台启动
        if (!isColdStart && !(activity instanceof SplashActivity)) {
            GameTrackUtil.launchApp("recent_task", null);
            // 移除待弹出的延迟本地推送
            ClientNotificationHelper.getInstance().removeDelayedClientNotification();
            ClientNotificationHelper.getInstance().checkAndStartAlarmClientNotifications();
        }
        // ad preload options reset
        AdPreLoadUtils.resetBackPreloadTimes();
        // After the first start every later start counts as a return from background unless
        // excluded or the splash screen.
        isColdStart = false;
        isOtherProcessBack = false;
    }

    /**
     * Fires when the process moves to stopped, that is, its last started activity stops.
     */
    @OnLifecycleEvent(value = Lifecycle.Event.ON_STOP)
    public void onStop() {
        // 切换到后台时，统一准备好各广告所有可加载点的广告
        AdPreLoadUtils.preloadAllSPaceAds(false);
        ClientNotificationHelper.getInstance().startDelayedClientNotification();
        try {
            // The ad activity is finished only when destroy-on-pause is on, a fullscreen
            // impression id is recorded with a revenue entry, and that id differs from the last
            // clicked id, so a viewed but unclicked ad closes when the app goes to background.
            if (AdcManagerHelper.getInstance().isDestroyOnPause()) {
                if (AdsManager.recentlyImpressionFullScreenAdRequestID != null && !AdsManager.recentlyImpressionFullScreenAdRequestID.isEmpty()) {
                    if (AdsManager.revenueMap.get(AdsManager.recentlyImpressionFullScreenAdRequestID) != null) {
                        if (!AdsManager.recentlyImpressionFullScreenAdRequestID.equals(AdsManager.recentlyClickFullScreenAdRequestID)) {
                            finishCurrentAdActivity();
                        }
                    }
                }
            }
        } catch (Exception exception) {
        } finally {
            // Cleared on every stop, so a click keeps its ad open through only the one background
            // transition that follows it.
            AdsManager.recentlyClickFullScreenAdRequestID = "";
        }
    }

    /**
     * Passing null also cancels and drops any pending impression check; passing a new ad keeps an
     * old pending check, which then tests the new ad.
     */
    public void setFullscreenUniformAd(UniformAd uniformAd) {
        this.fullscreenUniformAd = uniformAd;
        if (checkNoImpressRunnable != null && uniformAd == null) {
            AppThread.getMainHandler().removeCallbacks(checkNoImpressRunnable);
            checkNoImpressRunnable = null;
        }
    }

    /**
     * Clears only when the given ad is the registered one, so a late event from an older ad cannot
     * clear a newer one.
     */
    public void resetFullScreenUniformAd(UniformAd uniformAd) {
        if (uniformAd != null && uniformAd == fullscreenUniformAd) {
            setFullscreenUniformAd(null);
        }
    }
}
