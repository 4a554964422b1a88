/*
 * Keeps the Google advertising ID and the limit-ad-tracking state, and mirrors them into
 * MagCoreConfig.gaid and PreferencesHelper. initGAID restores the saved values, and
 * refreshGoogleAdvertisingId queries Play services and updates both the in-memory and the saved
 * copies.
 */
package com.cocos.game.adc.util;

import android.content.Context;
import android.text.TextUtils;

import com.cocos.game.adc.AppThread;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.brarinex.base.MagCoreConfig;
import com.brarinex.base.util.PreferencesHelper;

public class AdvertisingIdClientUtil {
    private static final String GAID = "gaid";
    private static final String LAT = "lat";
    private static String curGaid;
    /**
     * -1 means unknown, 1 means tracking is limited and 0 means it is not.
     */
    private static int isLimitAdTracking = -1;

    public static String getCurGaid() {
        return curGaid;
    }

    public static int getIsLimitAdTracking() {
        return isLimitAdTracking;
    }

    // 初始化GAID和LAT
    public static void initGAID() {
        isLimitAdTracking = PreferencesHelper.getInt(LAT, -1);
        Context context = AppThread.getMainContext();
        // The saved ID is restored only when MagCoreConfig.gaid is still empty, so a value that is
        // already set is kept.
        if (context != null && TextUtils.isEmpty(MagCoreConfig.gaid)) {
            MagCoreConfig.gaid = PreferencesHelper.getString(GAID, "");
        }
    }


    // 刷新Google广告ID
    public static void refreshGoogleAdvertisingId(Context context) {
        if (context == null) {
            return;
        }
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS) {
            return;
        }
        try {
            // This is a blocking call, and Play services rejects it on the main thread. Any
            // failure leaves every value unchanged.
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            if (!adInfo.isLimitAdTrackingEnabled() && !TextUtils.isEmpty(adInfo.getId())) {
                MagCoreConfig.gaid = adInfo.getId();
                PreferencesHelper.putString(GAID, adInfo.getId());
            } else {
                MagCoreConfig.gaid = "";
                PreferencesHelper.remove(GAID);
            }
            // curGaid keeps the returned ID even when tracking is limited, while
            // MagCoreConfig.gaid and the saved copy are cleared in that case.
            curGaid = adInfo.getId();
            isLimitAdTracking = adInfo.isLimitAdTrackingEnabled() ? 1 : 0;
            PreferencesHelper.putInt(LAT, isLimitAdTracking);
        } catch (Exception ignored) {
        }
    }

}
