/*
 * Turns a mediation JSON string into app info, a CPA threshold, a map of AdSpace objects keyed by
 * spaceId, and an H5 render URL. The public fromJson never returns null: empty input or text that
 * is not a JSON object leaves every field at its default. The private overload turns the spaces
 * array into the map.
 */
package com.cocos.game.adc.bean;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.cocos.game.adc.tachi.TaichiThresholdCPA;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediationConfig implements Serializable {

    /**
     * @param data json字符串
     * @return 聚合配置信息
     */
    @NonNull
    public static MediationConfig fromJson(String data) {
        MediationConfig result = new MediationConfig();
        if (TextUtils.isEmpty(data)) {
            return result;
        }
        // Only the JSONObject constructor can throw here, since the opt methods do not. A parse
        // failure therefore sets nothing, and the empty object is returned.
        try {
            JSONObject config = new JSONObject(data);
            result.setApp(AppInfo.fromJson(config.optJSONObject("app")));
            result.setTaichiThresholdCPA(TaichiThresholdCPA.fromJson(config.optJSONObject("taichiThresholdCPA")));
            // The entries are put into the existing map rather than replacing it, so the field
            // keeps its non-null HashMap.
            result.getAdSpaceMap().putAll(fromJson(config.optJSONArray("spaces")));
            result.setH5RenderAdUrl(config.optString("h5RenderAdUrl"));
        } catch (JSONException ignored) {
        }
        return result;
    }

    private static Map<String, AdSpace> fromJson(JSONArray array) {
        if (array == null) return new HashMap<>();
        int count = array.length();
        Map<String, AdSpace> result = new HashMap<>();
        for (int i = 0; i < count; i++) {
            AdSpace space = AdSpace.fromJson(array.optJSONObject(i));
            if (space != null) {
                // Entries with the same spaceId overwrite earlier ones, so the last one wins. A
                // space without an id is keyed by "", so all such spaces collapse into a single
                // entry.
                result.put(space.getSpaceId(), space);
            }
        }
        return result;
    }


    /**
     * 聚合id
     */
    private AppInfo app;

    /**
     * 太极CPA大盘阈值
     */
    private TaichiThresholdCPA taichiThresholdCPA;

    /**
     * 广告位接口
     */
    @NonNull
    private Map<String, AdSpace> adSpaceMap = new HashMap<>();

    /**
     * h5广告链接
     */
    private String h5RenderAdUrl;

    @NonNull
    public Map<String, AdSpace> getAdSpaceMap() {
        return adSpaceMap;
    }

    public AppInfo getApp() {
        return app;
    }

    /**
     * Returns null when the JSON had no app object.
     */
    public String getAppName() {
        return app != null ? app.getAppName() : null;
    }

    public String getH5RenderAdUrl() {
        return h5RenderAdUrl;
    }

    public TaichiThresholdCPA getTaichiThresholdCPA() {
        return taichiThresholdCPA;
    }

    public void setAdSpaceMap(Map<String, AdSpace> adSpaceMap) {
        this.adSpaceMap = adSpaceMap;
    }

    public void setApp(AppInfo app) {
        this.app = app;
    }

    public void setH5RenderAdUrl(String h5RenderAdUrl) {
        this.h5RenderAdUrl = h5RenderAdUrl;
    }

    public void setTaichiThresholdCPA(TaichiThresholdCPA taichiThresholdCPA) {
        this.taichiThresholdCPA = taichiThresholdCPA;
    }
}
