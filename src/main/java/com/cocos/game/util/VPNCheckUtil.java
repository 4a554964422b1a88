/*
 * Reports whether the device is on a VPN, computing the answer once and then keeping it current
 * through a network callback. The first isVPN call runs checkVPN and registers the callback.
 * checkVPN looks at the active network's transports and scans all networks only when the active
 * network has no capabilities. The callback rewrites the cached value, puts is_vpn into the
 * analytics SDK's super properties, and sends "onVpnChanged" with "yes" or "no" to the game
 * through AppActivity. The cache is volatile, so values written by the callback are visible to
 * isVPN callers.
 */
package com.cocos.game.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.cocos.game.AppActivity;
import com.cocos.service.SDKWrapper;
import com.brarinex.base.AppThread;

import org.json.JSONObject;

/*
检测当前系统是否是VPN状态
 */
public class VPNCheckUtil {
    @SuppressLint("MissingPermission")
    private static boolean checkVPN() {
        // Any exception, such as a missing connectivity service, gives false.
        try {
            ConnectivityManager cm = (ConnectivityManager) AppThread.getMainContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkCapabilities capabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());
            // When the active network has capabilities, its VPN transport alone decides the answer
            // and other networks are not checked.
            if(capabilities != null){
                return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
            }
            Network[] networks = cm.getAllNetworks();
            if(networks.length > 0) {
                for (Network network : networks) {
                    NetworkCapabilities c = cm.getNetworkCapabilities(network);
                    if (c != null && c.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                        return true;
                    }
                }
            }
        }catch (Exception e){

        }

        return false;
    }
    /**
     * null means not yet checked; after that the callback sets TRUE or FALSE.
     */
    private static volatile Boolean isVPN = null;
    /**
     * Being synchronized with the null check, this path runs checkVPN and registers the listener
     * only once. Calling registerVPNNetworkListener directly adds another callback.
     */
    public  static synchronized boolean isVPN() {
        if(isVPN == null) {
            isVPN = checkVPN();
            registerVPNNetworkListener(AppThread.getMainContext());
        }
        return isVPN;
    }
    public static void registerVPNNetworkListener(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                // The request asks for VPN transport and removes NOT_VPN, which the builder
                // includes by default and which would otherwise exclude VPN networks.
                connectivityManager.registerNetworkCallback(
                        new NetworkRequest.Builder()
                                .addTransportType(NetworkCapabilities.TRANSPORT_VPN)
                                .removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
                                .build(),
                        new ConnectivityManager.NetworkCallback() {
                            @Override
                            public void onAvailable(Network network) {
                                super.onAvailable(network);
                                // The cache is set before reporting, so a failure in the reporting
                                // block still leaves isVPN updated.
                                isVPN = Boolean.TRUE;
                                try {
                                    ThinkingAnalyticsSDK sdkInstance = AppActivity.sThinkingAnalyticsSDK;
                                    if (sdkInstance != null) {
                                        JSONObject superProperties = sdkInstance.getSuperProperties();
                                        superProperties.put("is_vpn", true);
                                        ((AppActivity) SDKWrapper.shared().getActivity()).sendEventToCocosAtForeground("onVpnChanged", "yes");
                                    }
                                } catch (Exception e) {
                                }
                            }

                            @Override
                            public void onLost(Network network) {
                                super.onLost(network);
                                // Mirrors onAvailable: the cache is set to false first, then
                                // is_vpn false and "no" are reported.
                                isVPN = Boolean.FALSE;
                                try {
                                    ThinkingAnalyticsSDK sdkInstance = AppActivity.sThinkingAnalyticsSDK;
                                    if (sdkInstance != null) {
                                        JSONObject superProperties = sdkInstance.getSuperProperties();
                                        superProperties.put("is_vpn", false);
                                        ((AppActivity) SDKWrapper.shared().getActivity()).sendEventToCocosAtForeground("onVpnChanged", "no");
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }
                );
            }
        } catch (Exception ignored) {
        }
    }
}
