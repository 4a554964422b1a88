/*
 * Carries the outcome of one ad load as an ad plus an optional error, where success means no
 * error. Two factories build it, and two flags record whether it came from the cache and whether
 * it was picked. A successful ad that has not been rendered can be put back into AdCache under its
 * space's ad type.
 */
package com.cocos.game.adc.request;

import com.cocos.game.adc.AdCache;
import com.cocos.game.adc.bean.AdPlacement;
import com.cocos.game.adc.bean.AdSpace;
import com.cocos.game.adc.platform.UniformAd;

/**
 * 一次广告加载的结果：成功时带广告且没有错误，失败时带 AdcError（广告对象可能也在）。
 */
public class AdResponse {

    private final UniformAd uniformAd;
    private final AdcError adError;
    private boolean fromCache;
    private boolean picked;

    /**
     * Private, so only success and error create instances: success always passes a null error and
     * error always passes an AdcError, so a success never carries an error.
     */
    private AdResponse(UniformAd uniformAd, AdcError adError) {
        this.uniformAd = uniformAd;
        this.adError = adError;
    }

    public static AdResponse success(UniformAd uniformAd) {
        return new AdResponse(uniformAd, null);
    }

    public static AdResponse error(UniformAd uniformAd, int errorCode, String errorMsg) {
        return new AdResponse(uniformAd, new AdcError(errorCode, errorMsg));
    }

    /**
     * 没有错误即成功，与缓存流程判断 error == null 的方式一致。
     */
    public boolean isSuccess() {
        return adError == null;
    }

    public UniformAd getUniformAd() {
        return uniformAd;
    }

    /**
     * 成功时为 null
     */
    public AdcError getAdError() {
        return adError;
    }

    public AdPlacement getAdPlacement() {
        return uniformAd != null ? uniformAd.getAdPlacement() : null;
    }

    public void setFromCache(boolean fromCache) {
        this.fromCache = fromCache;
    }

    public boolean isPicked() {
        return picked;
    }

    public void setPicked(boolean picked) {
        this.picked = picked;
    }

    /**
     * 成功但还没有展示的广告放回缓存池，下次触发时可以直接使用。
     */
    public void cacheResponseWhenNotRendered() {
        // Only a successful response with an ad that reports not rendered goes on. Failures, a
        // null ad and rendered ads return without caching.
        if (!isSuccess() || uniformAd == null || uniformAd.isRendered()) {
            return;
        }
        AdSpace adSpace = uniformAd.getRawAdSpace();
        AdPlacement adPlacement = uniformAd.getAdPlacement();
        // Without the ad's space and placement the cache key cannot be formed, so the ad is not
        // cached.
        if (adSpace == null || adPlacement == null) {
            return;
        }
        // The entry is stored under the ad type that the space gives for this placement, together
        // with the placement itself.
        AdCache.getInstance().put(null, adSpace.getAdType(adPlacement), adPlacement, uniformAd);
    }
}
