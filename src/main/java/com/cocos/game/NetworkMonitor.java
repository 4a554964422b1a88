package com.cocos.game;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import com.cocos.game.util.NetworkDiagnosisHelper;

/**
 * Checks whether the device is really online (a connected network plus the HTTPS probe of
 * NetworkDiagnosisHelper) and tells the script through AppActivity:
 * event "onNetworkStatusChanged" with "connected" or "disconnected".
 */
public class NetworkMonitor {
    private static final String TAG = "NetworkMonitor";

    private static final String EVENT_NETWORK_STATUS_CHANGED = "onNetworkStatusChanged";
    private static final String STATUS_CONNECTED = "connected";
    private static final String STATUS_DISCONNECTED = "disconnected";

    private final AppActivity activity;
    private final NetworkStatusCallbackImpl callback = new NetworkStatusCallbackImpl();
    /**
     * Result of the last check; true until a check says otherwise.
     */
    private volatile boolean isConnected = true;

    public NetworkMonitor(AppActivity activity) {
        this.activity = activity;
    }

    /**
     * Starts a check; the result arrives on the main thread through NetworkStatusCallbackImpl.
     * A new check replaces one still running.
     */
    public void checkNetworkStatus() {
        NetworkDiagnosisHelper.startNetworkDiagnose(callback, hasNetwork());
    }

    public boolean isConnected() {
        return isConnected;
    }

    /**
     * A connected active network, no probe.
     */
    @SuppressWarnings("deprecation")
    private boolean hasNetwork() {
        try {
            ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return false;
            }
            NetworkCapabilities capabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());
            if (capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                return true;
            }
            // 部分系统/环境下能力信息不完整，再看一次连接状态
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            // 无法判断时按有网处理，交给探测请求决定
            return true;
        }
    }

    /**
     * Receives NetworkDiagnosisHelper's result, keeps it and reports it to the script.
     */
    public class NetworkStatusCallbackImpl {
        public void onConnected() {
            isConnected = true;
            activity.sendEventToCocosAtForeground(EVENT_NETWORK_STATUS_CHANGED, STATUS_CONNECTED);
        }

        public void onDisconnected() {
            isConnected = false;
            activity.sendEventToCocosAtForeground(EVENT_NETWORK_STATUS_CHANGED, STATUS_DISCONNECTED);
        }
    }
}
