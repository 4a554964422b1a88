/*
 * Keeps loaded ads for reuse, in lists keyed by source, type, placement, adaptive banner size and
 * an optional activity hash. put appends to a key's list and drops the oldest entry once five are
 * held. get takes the first unexpired ad off a list, destroying expired ones on the way.
 * getAdCacheResult reports cached ads without removing live ones, but it does remove and destroy
 * expired ones. All public methods are synchronized on the single instance, which guards the
 * ArrayLists inside the concurrent map.
 */
package com.cocos.game.adc;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cocos.game.adc.bean.AdPlacement;
import com.cocos.game.adc.bean.AdSpace;
import com.cocos.game.adc.platform.UniformAd;
import com.cocos.game.adc.process.AdCacheResult;
import com.cocos.game.adc.request.BannerSize;
import com.cocos.game.adc.util.AdaptiveBannerSizeHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AdCache {

    private final Map<String, ArrayList<UniformAd>> mUniformAds;
    /**
     * The limit applies to each key's list, not to the cache as a whole.
     */
    private final int MAX_CACHE_SIZE = 5;

    private AdCache() {
        mUniformAds = new ConcurrentHashMap<>();
    }

    private static abstract class AdCacheHolder {
        private static final AdCache instance = new AdCache();
    }

    public static AdCache getInstance() {
        return AdCache.AdCacheHolder.instance;
    }

    /**
     * For example, source "GO", type "banner" and placement "p1" give "GO_banner_p1". An adaptive
     * size of 320x50 adds "_320x50", and an activity adds "_" followed by its hashCode.
     */
    private String getKey(@Nullable Activity activity, String adType, AdSpace adSpace, AdPlacement adPlacement) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(adPlacement.getAdSource());
        stringBuilder.append("_");
        stringBuilder.append(adType);
        stringBuilder.append("_");
        stringBuilder.append(adPlacement.getPlacementId());
        int adFormat = adSpace.getFormat();
        if (adFormat == AdSpace.AD_FORMAT_BANNER) {
            int bannerSize = adPlacement.getBannerSize();
            // Only these four banner size values get a size suffix; other banner sizes and other
            // formats share one key per placement.
            if (bannerSize == 3 || bannerSize == 2
                    || bannerSize == 4
                    || bannerSize == 5) {
                // Adaptive banners are cached per computed size.
                BannerSize adaptiveBannerSize = AdaptiveBannerSizeHelper.getBannerSize(adSpace.getSpaceId());
                // A null size leaves the key without a size suffix.
                if (adaptiveBannerSize != null) {
                    stringBuilder.append("_");
                    stringBuilder.append(adaptiveBannerSize.getWidth());
                    stringBuilder.append("x");
                    stringBuilder.append(adaptiveBannerSize.getMaxHeight());
                }
            }
        }
        if (activity != null) {
            stringBuilder.append("_");
            stringBuilder.append(activity.hashCode());
        }
        return stringBuilder.toString();
    }

    @NonNull
    public synchronized AdCacheResult getAdCacheResult( String spaceID) {
        AdCacheResult adCacheResult = null;
        if (!mUniformAds.isEmpty()) {
            AdSpace adSpace = AdcManagerHelper.getInstance().getAdSpaceInfo().get(spaceID);
            if (adSpace != null) {
                adCacheResult = getAdCacheResult(adSpace, adSpace.getAdSources(), false);
            }
        }
        if (adCacheResult == null) {
            adCacheResult = new AdCacheResult();
        }
        return adCacheResult;
    }

    @Nullable
    public synchronized AdCacheResult getAdCacheResult(AdSpace adSpace, List<AdPlacement> adPlacements, boolean checkUntilOneIsCached) {
        if (adPlacements == null || adPlacements.isEmpty()) {
            return null;
        }
        AdCacheResult adCacheResult = null;
        List<UniformAd> uniformAdList = new ArrayList<>();
        for (AdPlacement adPlacement : adPlacements) {
            // With checkUntilOneIsCached, the scan stops at the first unexpired ad, both here and
            // inside the list loop.
            if (checkUntilOneIsCached && uniformAdList.size() > 0) {
                break;
            }

            String adType = adSpace.getAdType(adPlacement);
            String key = getKey(null, adType, adSpace, adPlacement);
            ArrayList<UniformAd> caches = mUniformAds.get(key);
            if (caches != null && !caches.isEmpty()) {
                if (adCacheResult == null) {
                    adCacheResult = new AdCacheResult();
                }
                Iterator<UniformAd> cacheIterator = caches.iterator();
                while (cacheIterator.hasNext()) {
                    UniformAd uniformAd = cacheIterator.next();
                    if (uniformAd.isNotExpired()) {
                        uniformAdList.add(uniformAd);
                        adCacheResult.setUniformAdList(uniformAdList);
                    } else {
                        // The code is set even when a later ad in the scan turns out to be live.
                        adCacheResult.setCode(AdCacheResult.AD_EXPIRED);
                        cacheIterator.remove();
                        AdcManager.getInstance().destroyUniformNativeAd(uniformAd);
                    }
                    if (checkUntilOneIsCached && uniformAdList.size() > 0) {
                        break;
                    }
                }
            }
        }
        if (uniformAdList.size() > 0) {
            adCacheResult.setHasAdCache(true);
        }
        return adCacheResult;
    }

    public synchronized UniformAd get(Activity activity, AdSpace adSpace, @NonNull AdPlacement adPlacement) {
        String adType = adSpace.getAdType(adPlacement);
        // The key without an activity is tried first; the activity-specific key is used only when
        // that list is missing or empty.
        String key = getKey(null, adType, adSpace, adPlacement);
        ArrayList<UniformAd> cacheList = mUniformAds.get(key);
        if (cacheList == null || cacheList.isEmpty()) {
            if (activity != null) {
                key = getKey(activity, adType, adSpace, adPlacement);
                cacheList = mUniformAds.get(key);
            }
        }
        if (cacheList == null || cacheList.isEmpty()) {
            return null;
        }

        Iterator<UniformAd> iterator = cacheList.iterator();
        while (iterator.hasNext()) {
            UniformAd uniformAd = iterator.next();
            // The ad is removed before its expiry is checked, so each ad is handed out at most
            // once and expired ones are discarded until a live one is found.
            iterator.remove();
            if (uniformAd.isNotExpired()) {
                return uniformAd;
            } else {
                AdcManager.getInstance().destroyUniformNativeAd(uniformAd);
            }
        }
        return null;
    }

    public synchronized void put(Activity activity, String adType, AdPlacement adPlacement, UniformAd uniformAd) {
        // The key is built from the ad's own raw space rather than one passed in by the caller.
        String key = getKey(activity, adType, uniformAd.getRawAdSpace(), adPlacement);
        ArrayList<UniformAd> caches = mUniformAds.get(key);
        if (caches == null) {
            caches = new ArrayList<>();
            mUniformAds.put(key, caches);
        }

        // For example, a sixth put under one key removes the first ad added and keeps the newest
        // five.
        if (caches.size() >= MAX_CACHE_SIZE) {
            caches.remove(0);
        }

        caches.add(uniformAd);
    }
}
