/*
 * Holds one ad slot's settings, built from JSON by fromJson, which reads every field once and
 * passes the adSources array to AdPlacement. The numeric format code drives two mappings:
 * getAdType returns a type string, and getEVLAdFormat returns an EVLAdFormat constant. For
 * banners, getAdType also reads the given placement's source and banner size. All fields stay
 * mutable through public setters.
 */
package com.cocos.game.adc.bean;

import com.cocos.game.adc.platform.EVLAdFormat;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

public class AdSpace implements Serializable {

    /**
     * 0：关，1：开
     */
    public static final int CACHE_SWITCH_OPEN = 1;

    /**
     * Format codes 1 to 5 are compared by getAdType and getEVLAdFormat; any other code (besides 10
     * and 11) gives "" from getAdType and null from getEVLAdFormat.
     */
    public static final int AD_FORMAT_NATIVE = 1;
    public static final int AD_FORMAT_INTERSTITIAL = 2;
    public static final int AD_FORMAT_REWARD = 3;
    public static final int AD_FORMAT_BANNER = 4;
    public static final int AD_FORMAT_OPEN = 5;

    /**
     * Codes 10 and 11 fall outside the 1-5 block. getAdType and getEVLAdFormat handle both.
     */
    public static final int AD_FORMAT_REWARD_INTERSTITIAL = 10;
    public static final int AD_FORMAT_MREC = 11;

    /**
     * @param jsonObject 广告位信息json
     * @return 对应对象
     */
    public static AdSpace fromJson(JSONObject jsonObject) {
        // A null object gives null rather than an empty AdSpace; MediationConfig skips such
        // results.
        if (jsonObject == null) {
            return null;
        }
        AdSpace adSpace = new AdSpace();
        // The org.json opt methods return defaults for missing keys ("" for strings, 0 for
        // numbers). So a missing cacheSwitch becomes 0 and overrides the field's default of 1, and
        // a missing format becomes 0, which neither mapping recognises.
        adSpace.setSpaceId(jsonObject.optString("spaceId"));
        adSpace.setSpaceName(jsonObject.optString("spaceName"));
        adSpace.setFormat(jsonObject.optInt("format"));
        adSpace.setCacheSwitch(jsonObject.optInt("cacheSwitch"));
        adSpace.setPriority(jsonObject.optInt("priority"));
        adSpace.setInitDelayMs(jsonObject.optLong("initDelayMs"));
        adSpace.setAdSources(AdPlacement.fromJsonArray(jsonObject.optJSONArray("adSources")));
        return adSpace;
    }

    /**
     * 广告位 id
     */
    private String spaceId;

    /**
     * 广告位名称
     */
    private String spaceName;

    /**
     * 广告类型
     */
    private int format;

    /**
     * 广告位缓存开关
     */
    private int cacheSwitch = CACHE_SWITCH_OPEN;

    /**
     * 广告位优先级
     */
    private int priority;


    /**
     * 初始化延迟
     */
    private long initDelayMs;

    /**
     * 添加来源版位集合
     */
    private List<AdPlacement> adSources;

    public List<AdPlacement> getAdSources() {
        return adSources;
    }

    /**
     * The placement is read only when the format is banner, and then it must not be null. Example:
     * format 4 with source "BP" gives "native_banner" whatever the size; size 3 gives
     * "anchor_adaptive_banner"; size 0 or 6 falls through to "banner".
     */
    public String getAdType(AdPlacement place) {
        if (format == AD_FORMAT_NATIVE) return "native";
        if (format == AD_FORMAT_INTERSTITIAL) return "interstitial";
        if (format == AD_FORMAT_REWARD) return "reward";
        if (format == AD_FORMAT_REWARD_INTERSTITIAL) return "reward_interstitial";
        if (format == AD_FORMAT_OPEN) return "open";
        if (format == AD_FORMAT_MREC) return "ad_type_mrec";
        if (format == AD_FORMAT_BANNER) {
            if ("BP".equals(place.getAdSource())) {
                return "native_banner";
            }
            int size = place.getBannerSize();
            if (size == 1) {
                return "banner";
            } else if (size == 2) {
                return "inline_adaptive_banner";
            } else if (size == 3) {
                return "anchor_adaptive_banner";
            } else if (size == 4) {
                return "collapsible_banner";
            } else if (size == 5) {
                return "splash_banner";
            }
            return "banner";
        }
        return "";
    }

    /**
     * Compare with CACHE_SWITCH_OPEN (1); parsed JSON without the key yields 0 here.
     */
    public int getCacheSwitch() {
        return cacheSwitch;
    }

    /**
     * Unknown codes return null here, unlike getAdType, which returns "".
     */
    public String getEVLAdFormat() {
        if (format == AD_FORMAT_NATIVE) return EVLAdFormat.NATIVE;
        if (format == AD_FORMAT_INTERSTITIAL) return EVLAdFormat.INTERSTITIAL;
        if (format == AD_FORMAT_REWARD) return EVLAdFormat.REWARDED;
        if (format == AD_FORMAT_REWARD_INTERSTITIAL) return EVLAdFormat.REWARDED_INTERSTITIAL;
        if (format == AD_FORMAT_OPEN) return EVLAdFormat.APP_OPEN;
        if (format == AD_FORMAT_BANNER) return EVLAdFormat.BANNER;
        if (format == AD_FORMAT_MREC) return EVLAdFormat.MREC;
        return null;
    }

    public int getFormat() {
        return format;
    }

    public long getInitDelayMs() {
        return initDelayMs;
    }

    public int getPriority() {
        return priority;
    }

    public String getSpaceId() {
        return spaceId;
    }

    public String getSpaceName() {
        return spaceName;
    }

    public void setAdSources(List<AdPlacement> adSources) {
        this.adSources = adSources;
    }

    public void setCacheSwitch(int cacheSwitch) {
        this.cacheSwitch = cacheSwitch;
    }

    public void setFormat(int format) {
        this.format = format;
    }

    public void setInitDelayMs(long initDelayMs) {
        this.initDelayMs = initDelayMs;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setSpaceId(String spaceId) {
        this.spaceId = spaceId;
    }

    public void setSpaceName(String spaceName) {
        this.spaceName = spaceName;
    }
}
