/*
 * Static registry of loaded TopOn ad objects keyed by placement id, plus per-placement flags that
 * say whether a next ad may be loaded. The ad map is a ConcurrentHashMap, which rejects null
 * values, so putTopOnAd silently drops a null ad. On removal, only splash ads are destroyed.
 */
package com.cocos.game.adc.platform.topon;

import com.anythink.core.api.ATAdInfo;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.splashad.api.ATSplashAd;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TopOnAdLoadHelper {
    private static final Map<String, Object> topOnAdMap = new ConcurrentHashMap<>();
    private static final Map<String, Boolean> shouldLoadNextMap = new HashMap<>();

    public static Object getTopOnAd(String placementId) {
        return topOnAdMap.get(placementId);
    }

    public static void putTopOnAd(String placementId, Object nextAd) {
        if (nextAd != null) {
            topOnAdMap.put(placementId, nextAd);
        }
    }

    public static void removeTopOnAd(String placementId) {
        // The removed object is returned whatever its type, but only an ATSplashAd gets onDestory
        // called on it.
        Object remove = topOnAdMap.remove(placementId);
        if (remove instanceof ATRewardVideoAd) {
            // nothing to release
        } else if (remove instanceof ATInterstitial) {
            // nothing to release
        } else if (remove instanceof ATSplashAd) {
            ((ATSplashAd) remove).onDestory();
        }
    }

    public static String getNetworkName(ATAdInfo atAdInfo) {
        // Null-safe, so callers may pass ad info straight from an SDK callback.
        return atAdInfo != null ? atAdInfo.getNetworkName() : null;
    }

    public static void setShouldLoadNext(String placementId, boolean shouldLoadNext) {
        shouldLoadNextMap.put(placementId, shouldLoadNext);
    }

    /**
     * Returns true only when the flag was explicitly set to false. With no entry it returns false;
     * after setShouldLoadNext(id, false) it returns true.
     */
    public static boolean cantLoadNextAd(String placementId) {
        Boolean shouldLoadNext = shouldLoadNextMap.get(placementId);
        return shouldLoadNext != null && !shouldLoadNext;
    }
}
