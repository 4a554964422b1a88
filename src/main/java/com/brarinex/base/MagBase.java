package com.brarinex.base;

import android.app.Application;

/**
 * Entry of the base library: must run first in Application.onCreate, before the ad layer reads
 * AppThread or PreferencesHelper.
 */
public class MagBase {
    private static boolean isInitialized = false;

    /**
     * Only the first call takes effect.
     *
     * @param extra reserved, the app passes null
     */
    public static synchronized void initialize(Application application, String appName, String channel, Object extra) {
        if (isInitialized) {
            return;
        }
        // 基础库的上下文（VPNCheckUtil、PreferencesHelper 依赖它）
        AppThread.init(application);
        isInitialized = true;
    }
}
