// Stand-in for the Cocos engine's SDKWrapper: holds the game activity the engine registers.
package com.cocos.service;

import android.app.Activity;

public class SDKWrapper {
    private static final SDKWrapper INSTANCE = new SDKWrapper();

    private volatile Activity activity;

    public static SDKWrapper shared() {
        return INSTANCE;
    }

    public void init(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }
}
