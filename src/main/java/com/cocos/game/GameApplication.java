package com.cocos.game;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cocos.game.adc.AdcManagerHelper;
import com.cocos.game.adc.Magnet;
import com.cocos.game.fcm.FCMNotification;
import com.cocos.game.util.MagnetDefaultConfigHelper;
import com.facebook.FacebookSdk;

import java.util.ArrayList;
import java.util.List;

import piano.tiles.pop.music.game.beat.tunes.master.R;

/**
 * The manifest's application. It holds the process-wide state the rest of the code reads
 * (preferences, device id, consent flags, Facebook readiness) and starts the base libraries:
 * Magnet with the bundled mediation config, Facebook, and the notification close receiver.
 */
public class GameApplication extends Application {
    private static final String TAG = "GameApplication";
    private static final String PREFS_NAME = "RhythmRushPrefs";

    public static GameApplication instance;
    public static SharedPreferences sSharedPreferences;
    /**
     * Restored or chosen by AdsManager (stored under "RhythmRushDeviceId"), or replaced by
     * GoogleBillingManager; null until then.
     */
    public static String deviceID;
    /**
     * Google DMA flags written by SplashActivity: [0] eea, [1] ad_personalization,
     * [2] ad_user_data, each "0" or "1".
     */
    public static String[] umpEEAFlags = new String[3];
    /**
     * Set on the main thread once the Facebook SDK is initialised.
     */
    public static volatile boolean isFacebookInited = false;

    private static final List<Runnable> waitForFacebookInitedListeners = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        sSharedPreferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        // 广告聚合：基础库 + 本地默认配置
        Magnet.init(this);
        AdcManagerHelper.getInstance().updateMagnetConfig(MagnetDefaultConfigHelper.rawFileToJson(R.raw.magnet_config));

        FacebookSdk.sdkInitialize(this, new FacebookSdk.InitializeCallback() {
            @Override
            public void onInitialized() {
                onFacebookInited();
            }
        });

        FCMNotification.initNotificationBroadcast(this);
    }

    /**
     * Sets the flag, then runs every waiting listener once, on the main thread.
     */
    private static void onFacebookInited() {
        List<Runnable> listeners;
        synchronized (waitForFacebookInitedListeners) {
            isFacebookInited = true;
            listeners = new ArrayList<>(waitForFacebookInitedListeners);
            waitForFacebookInitedListeners.clear();
        }
        Log.e(TAG, "Facebook inited, waiting listeners: " + listeners.size());
        Handler mainHandler = new Handler(Looper.getMainLooper());
        for (Runnable listener : listeners) {
            mainHandler.post(listener);
        }
    }

    /**
     * Runs listener on the main thread once Facebook is initialised. If that already happened
     * (e.g. between the caller's check of isFacebookInited and this call), it is posted at once.
     */
    public static void addWaitForFacebookInitedListener(Runnable listener) {
        if (listener == null) {
            return;
        }
        synchronized (waitForFacebookInitedListeners) {
            if (!isFacebookInited) {
                waitForFacebookInitedListeners.add(listener);
                return;
            }
        }
        new Handler(Looper.getMainLooper()).post(listener);
    }

    /**
     * Base URL of the game server, no trailing slash (R.string.game_server_url).
     */
    public static String getGameServerUrl() {
        return instance.getString(R.string.game_server_url);
    }
}
