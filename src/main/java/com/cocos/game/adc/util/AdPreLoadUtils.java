/*
 * Starts ad caching for ad spaces by calling AdcManager.startAdCachingProcess after checking,
 * through AdcManagerHelper, that each space has its cache switch open. preloadAllSPaceAds goes
 * through every configured space and schedules banners first. Spaces of the "AL-MAX" source that
 * are registered with addPreloadSpace wait until preloadSpaceWhenSDKInitialized reports that
 * source, and are then scheduled and cleared. Retries pass through a main-looper handler whose
 * messages are keyed by the hash of the space id, and retries made in the background are capped
 * per space until they are reset.
 */
package com.cocos.game.adc.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cocos.game.adc.AdcManager;
import com.cocos.game.adc.AdcManagerHelper;
import com.cocos.game.adc.AppThread;
import com.cocos.game.adc.bean.AdSpace;
import com.cocos.game.adc.request.MagnetRequest;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AdPreLoadUtils {

    /**
     * Space ids of the "AL-MAX" source that are waiting for preloadApplovinSpaceWhenSDKOK, which
     * schedules them and then empties this set.
     */
    private static final Set<String> applovinPreloadSpaces = new HashSet<>();
    private static boolean isPreloaded = false;
    /**
     * Counts retries per space id made while the app is in the background;
     * sendRetryPreloadAdMessage drops a retry once the count reaches 3.
     */
    private static final HashMap<String, Integer> backPreloadTimesMap = new HashMap<>();
    private static final Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each message carries a space id in obj and is replayed as a preload with isAppInit
            // false and isReInit true.
            AdPreLoadUtils.preloadOneSpace((String) msg.obj, false, true);
        }
    };

    public static void addPreloadSpace(String spaceId, String adSource) {
        if ("AL-MAX".equals(adSource)) {
            applovinPreloadSpaces.add(spaceId);
        }
    }

    public static void preloadAllSPaceAds(boolean onlyOnce) {
        Map<String, AdSpace> adSpaceInfo = AdcManagerHelper.getInstance().getAdSpaceInfo();
        if (adSpaceInfo == null || adSpaceInfo.isEmpty()) {
            return;
        }

        // The flag is set before loading starts. Calls with onlyOnce false neither check nor set
        // it.
        if (onlyOnce) {
            // The flag is set before loading starts, so a second call with onlyOnce true returns
            // here even while the first call's delayed loads are still pending.
            if (isPreloaded) {
                return;
            } else {
                isPreloaded = true;
            }
        }
        // 优先开始预加载banner广告
        Set<String> priorityAdSpaces = new HashSet<>();
        Set<String> otherAdSpaces = new HashSet<>();
        // Banner priority holds only between the two groups; the order inside each group follows
        // HashSet iteration. Spaces with the cache switch closed land in otherAdSpaces, and
        // preloadOneSpace then skips them.
        for (String key : adSpaceInfo.keySet()) {
            AdSpace adSpace = adSpaceInfo.get(key);
            if (adSpace != null && adSpace.getCacheSwitch() == AdSpace.CACHE_SWITCH_OPEN && adSpace.getFormat() == AdSpace.AD_FORMAT_BANNER) {
                priorityAdSpaces.add(key);
            } else {
                otherAdSpaces.add(key);
            }
        }
        for (String priorityAdSpace : priorityAdSpaces) {
            // onlyOnce is passed on as isAppInit, so preloads from a once-only call are tagged
            // "init".
            preloadOneSpace(priorityAdSpace, onlyOnce, false);
        }
        for (String adSpace : otherAdSpaces) {
            preloadOneSpace(adSpace, onlyOnce, false);
        }
    }

    private static void preloadApplovinSpaceWhenSDKOK() {
        if (applovinPreloadSpaces.isEmpty()) {
            return;
        }
        //优先预加载banner，其次其他广告位
        Set<String> priorityAdSpaces = new HashSet<>();
        Set<String> otherAdSpaces = new HashSet<>();
        for (String key : applovinPreloadSpaces) {
            AdSpace adSpace = AdcManagerHelper.getInstance().getAdSpaceById(key);
            if (adSpace != null && adSpace.getCacheSwitch() == AdSpace.CACHE_SWITCH_OPEN && adSpace.getFormat() == AdSpace.AD_FORMAT_BANNER) {
                priorityAdSpaces.add(key);
            } else {
                otherAdSpaces.add(key);
            }
        }
        for (String priorityAdSpace : priorityAdSpaces) {
            // Every waiting space is tagged "init".
            preloadOneSpace(priorityAdSpace, true, false);
        }
        for (String otherAdSpace : otherAdSpaces) {
            preloadOneSpace(otherAdSpace, true, false);
        }
        // Because the set is cleared after scheduling, a later ready signal does nothing until
        // addPreloadSpace registers new ids.
        applovinPreloadSpaces.clear();
    }

    public static void preloadOneSpace(String spaceId, boolean isAppInit, boolean isReInit) {
        final AdSpace adSpace = AdcManagerHelper.getInstance().getAdSpaceById(spaceId);
        if (adSpace == null || adSpace.getCacheSwitch() != AdSpace.CACHE_SWITCH_OPEN) {
            return;
        }

        long delay = adSpace.getInitDelayMs();
        // For example, an initDelayMs of 1500 starts caching 1.5 s later on the main handler. Zero
        // or a negative value starts caching at once, on the calling thread. The space is read
        // once here, so changes made during the delay are not seen.
        if (delay > 0) {
            AppThread.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MagnetRequest magnetRequest = new MagnetRequest.Builder(adSpace.getSpaceId()).build();
                    AdcManager.getInstance().startAdCachingProcess(magnetRequest, isAppInit ? "init" : null, isReInit);
                }
            }, delay);
        } else {
            MagnetRequest magnetRequest = new MagnetRequest.Builder(adSpace.getSpaceId()).build();
            AdcManager.getInstance().startAdCachingProcess(magnetRequest, isAppInit ? "init" : null, isReInit);
        }
    }

    public static void preloadSpaceAfterDisplaying(MagnetRequest magnetRequest) {
        if (magnetRequest == null) {
            return;
        }
        AdSpace adSpace = AdcManagerHelper.getInstance().getAdSpaceById(magnetRequest.getSpaceId());
        if (adSpace == null || adSpace.getCacheSwitch() != AdSpace.CACHE_SWITCH_OPEN) {
            return;
        }
        // Reuses the caller's request instead of building a new one from the space id.
        AdcManager.getInstance().startAdCachingProcess(magnetRequest, null, false);
    }

    public static void preloadSpaceWhenSDKInitialized(String adSource) {
        // Preloading happens only for the "AL-MAX" source, and only on the UI thread. For that
        // source the post is skipped when no spaces are waiting.
        if (!"AL-MAX".equals(adSource) || !applovinPreloadSpaces.isEmpty()) {
            AdCommonUtil.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if ("AL-MAX".equals(adSource)) {
                        preloadApplovinSpaceWhenSDKOK();
                    }
                }
            });
        }
    }

    public static void resetBackPreloadTimes() {
        backPreloadTimesMap.clear();
    }

    public static void sendRetryPreloadAdMessage(String spaceId, int delay) {
        // Only background calls are counted. For example, the first two background calls for a
        // space record counts 1 and 2 and schedule a retry, and the third reaches 3 and is
        // dropped. This holds until resetBackPreloadTimes clears the count.
        if (!AppAdUtils.getInstance().isAppForeground()) {
            Integer count = backPreloadTimesMap.get(spaceId);
            if (count == null) {
                count = 0;
            }
            backPreloadTimesMap.put(spaceId, count + 1);
            if (backPreloadTimesMap.get(spaceId) >= 3) {
                return;
            }
        }

        int what = spaceId.hashCode();
        Message message = mHandler.obtainMessage();
        message.obj = spaceId;
        message.arg1 = delay;
        message.what = what;
        // what is the id's hash, so a pending retry for the same space (or for any id with an
        // equal hash) is replaced and only the latest delay stands. The delay is given in seconds.
        mHandler.removeMessages(what);
        mHandler.sendMessageDelayed(message, delay * 1000L);
    }

    public static void resetBackPreloadTimes(String spaceId) {
        backPreloadTimesMap.remove(spaceId);
    }
}
