package com.cocos.game.adc.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One ad source of a space: the network tag, its placement id and the cache and banner settings.
 */
public class AdPlacement implements Serializable {

    /**
     * A null array gives an empty list. Sources keep the order of the config; null elements are
     * skipped.
     */
    public static List<AdPlacement> fromJsonArray(JSONArray array) {
        List<AdPlacement> result = new ArrayList<>();
        if (array == null) {
            return result;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject jsonObject = array.optJSONObject(i);
            if (jsonObject != null) {
                result.add(fromJson(jsonObject));
            }
        }
        return result;
    }

    public static AdPlacement fromJson(JSONObject jsonObject) {
        AdPlacement placement = new AdPlacement();
        placement.adSource = jsonObject.optString("adSource");
        placement.placementId = jsonObject.optString("placementId");
        placement.bannerSize = jsonObject.optInt("bannerSize");
        placement.cacheTime = jsonObject.optLong("cacheTime");
        placement.adWidth = jsonObject.optInt("adWidth");
        placement.adHeight = jsonObject.optInt("adHeight");
        return placement;
    }

    /**
     * 广告源："GO"、"GM"、"AL-MAX"、"BP"
     */
    private String adSource;

    /**
     * 广告源版位 id
     */
    private String placementId;

    /**
     * banner尺寸类型：1 banner，2 inline adaptive，3 anchored adaptive，4 collapsible，5 splash
     */
    private int bannerSize;

    /**
     * 缓存有效时长（毫秒）
     */
    private long cacheTime;

    private int adWidth;

    private int adHeight;

    public String getAdSource() {
        return adSource;
    }

    public String getPlacementId() {
        return placementId;
    }

    public int getBannerSize() {
        return bannerSize;
    }

    public long getCacheTime() {
        return cacheTime;
    }

    public int getAdWidth() {
        return adWidth;
    }

    public int getAdHeight() {
        return adHeight;
    }
}
