// Stand-in for the Cocos engine's CocosHelper: device facts read from the running device.
package com.cocos.lib;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.cocos.service.SDKWrapper;

import java.util.Locale;

public class CocosHelper {
    private static final int NETWORK_TYPE_NONE = 0;
    private static final int NETWORK_TYPE_LAN = 1;
    private static final int NETWORK_TYPE_WWAN = 2;

    public static String getCurrentLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /** 0 when there is no connection or it cannot be known, 1 for Wi-Fi/Ethernet, 2 for mobile data. */
    @SuppressWarnings("deprecation")
    public static int getNetworkType() {
        Activity activity = SDKWrapper.shared().getActivity();
        if (activity == null) {
            return NETWORK_TYPE_NONE;
        }
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NETWORK_TYPE_NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
            case ConnectivityManager.TYPE_ETHERNET:
                return NETWORK_TYPE_LAN;
            case ConnectivityManager.TYPE_MOBILE:
                return NETWORK_TYPE_WWAN;
            default:
                return NETWORK_TYPE_NONE;
        }
    }
}
