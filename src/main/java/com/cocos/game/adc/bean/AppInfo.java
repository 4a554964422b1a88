/*
 * Parses and holds the app block of the mediation config: the app name and whether ads are
 * destroyed when the page pauses.
 */
package com.cocos.game.adc.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * The "app" block of the mediation config.
 */
public class AppInfo implements Serializable {

    /**
     * Returns null for a null object.
     */
    public static AppInfo fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        AppInfo appInfo = new AppInfo();
        // optString gives "" and optBoolean false for an absent key, so a block missing a field
        // still yields an object with those values.
        appInfo.appName = jsonObject.optString("appName");
        appInfo.destroyOnPause = jsonObject.optBoolean("destroyOnPause");
        return appInfo;
    }

    /**
     * 聚合应用名
     */
    private String appName;

    /**
     * 页面暂停时是否销毁广告
     */
    private boolean destroyOnPause;

    public String getAppName() {
        return appName;
    }

    public boolean getDestroyOnPause() {
        return destroyOnPause;
    }
}
