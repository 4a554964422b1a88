/*
 * Keeps the application Context and a main-Looper Handler as statics. init sets each one only
 * while it is still null, so later calls change nothing, and both getters return null before init.
 */
package com.brarinex.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AppThread {
    private static Context appContext;
    private static Handler mainHandler;

    public static void init(Context context){
        if (appContext==null){
            appContext = context.getApplicationContext();
        }
        if (mainHandler==null){
            mainHandler = new Handler(Looper.getMainLooper());
        }
    }

    public static Context getMainContext(){
        return appContext;
    }

    public static Handler getMainHandler(){
        return mainHandler;
    }
}
