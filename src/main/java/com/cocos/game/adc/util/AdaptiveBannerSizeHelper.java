/*
 * Keeps a process-wide map from space id to the last adaptive banner size recorded for it, and a
 * later put for the same id replaces the earlier size.
 */
package com.cocos.game.adc.util;

import androidx.annotation.Nullable;

import com.cocos.game.adc.request.BannerSize;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 记录每个广告位最近一次请求的自适应 banner 尺寸，缓存 key 需要带上这个尺寸。
 */
public class AdaptiveBannerSizeHelper {

    /**
     * ConcurrentHashMap throws on a null key or value, so both methods return early on null.
     */
    private static final Map<String, BannerSize> sBannerSizes = new ConcurrentHashMap<>();

    public static void putBannerSize(String spaceId, BannerSize bannerSize) {
        if (spaceId == null || bannerSize == null) {
            return;
        }
        sBannerSizes.put(spaceId, bannerSize);
    }

    /**
     * 该广告位还没有请求过自适应 banner 时返回 null
     */
    @Nullable
    public static BannerSize getBannerSize(String spaceId) {
        if (spaceId == null) {
            return null;
        }
        return sBannerSizes.get(spaceId);
    }
}
