/*
 * Holds the application Context and a main-looper Handler for the ad code. init sets each only on
 * its first call, and later calls change nothing. Both getters return null until init has run.
 */
package com.cocos.game.adc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AppThread {

    private static Handler sMainHandler;
    private static Context sAppContext;

    public static Context getMainContext() {
        return sAppContext;
    }

    public static Handler getMainHandler() {
        return sMainHandler;
    }

    public static void init(Context context) {
        if (sAppContext == null) {
            sAppContext = context.getApplicationContext();
        }
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
    }
}
