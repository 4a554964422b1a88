/*
 * Initializes the ad SDK for an app id and key pair and supplies bid request data to the mediation
 * layer. initSDK posts its work to the main thread, reads appid, appkey and an optional
 * wechat_app_id, and skips SDK init when the same pair already succeeded, reporting success either
 * way. A pair from a call flagged with anythink_local is remembered; when a later call brings a
 * different pair, it goes to checkToSaveInitData once and is then cleared. fetchBidRequestInfo
 * chains initialization with building a GTMBidRequestInfo on the thread pool. Consent, the
 * developer bundle name and per-unit custom info reach the SDK through separate setters.
 */
package com.anythink.network.gtm;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.anythink.core.api.ATBidRequestInfoListener;
import com.anythink.core.api.ATInitMediation;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.MediationInitCallback;
import com.mbridge.msdk.MBridgeConstans;
import com.mbridge.msdk.MBridgeSDK;
import com.mbridge.msdk.out.ChannelManager;
import com.mbridge.msdk.out.CustomInfoManager;
import com.mbridge.msdk.out.MBridgeSDKFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GTMATInitManager extends ATInitMediation {
    public static final String TAG = "GTMATInitManager";

    /**
     * Volatile for the double-checked lazy creation in getInstance.
     */
    private static volatile GTMATInitManager sInstance;
    /**
     * Only putExtra and removeExtra touch this map here; ConcurrentHashMap rejects null keys and
     * values.
     */
    private Map<String, Object> extras = new ConcurrentHashMap<>();
    /**
     * The last pair that finished SDK init without throwing; a call with the same pair skips init.
     */
    private String appId;
    private String appKey;
    /**
     * A pair from a call carrying anythink_local, held until a call with a different pair arrives.
     */
    private String localAppId;
    private String localAppKey;

    private GTMATInitManager() {
    }

    public static GTMATInitManager getInstance() {
        if (sInstance == null) {
            synchronized (GTMATInitManager.class) {
                if (sInstance == null) {
                    sInstance = new GTMATInitManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns "" for a null map, empty key, or missing or null value; other values go through
     * toString, so an Integer 5 becomes "5". Any exception also yields "".
     */
    public static String getStringByMap(Map<String, Object> map, String key) {
        try {
            if (map == null || TextUtils.isEmpty(key)) {
                return "";
            }
            Object object = map.get(key);
            if (object instanceof String) {
                return (String) object;
            } else if (object != null) {
                return object.toString();
            }
        } catch (Exception e) {
        }
        return "";
    }

    @Override
    public String getAdapterVersion() {
        return "UA_6.5.06";
    }

    /**
     * Each key is first set to false and then to true inside its own try block, so a key stays
     * false only if its block throws.
     */
    @Override
    public Map<String, Boolean> getPluginClassStatus() {
        Map<String, Boolean> classNameStatus = new HashMap<>();
        classNameStatus.put("mbridge_newinterstitial.aar", false);
        classNameStatus.put("mbridge_mbbanner.aar", false);
        classNameStatus.put("mbridge_mbbid.aar", false);
        classNameStatus.put("mbridge_mbjscommon.aar", false);
        classNameStatus.put("mbridge_mbnative.aar", false);
        classNameStatus.put("mbridge_nativeex.aar", false);
        classNameStatus.put("mbridge_playercommon.aar", false);
        classNameStatus.put("mbridge_reward.aar", false);
        classNameStatus.put("mbridge_videocommon.aar", false);
        classNameStatus.put("mbridge_videojs.aar", false);
        classNameStatus.put("mbridge_mbnativeadvanced.aar", false);
        classNameStatus.put("mbridge_mbsplash.aar", false);
        classNameStatus.put("recyclerview-*.aar", false);

        try {
            classNameStatus.put("mbridge_newinterstitial.aar", true);
        } catch (Throwable e) {
        }
        try {
            classNameStatus.put("mbridge_mbbanner.aar", true);
        } catch (Throwable e) {
        }
        try {
            classNameStatus.put("mbridge_mbbid.aar", true);
        } catch (Throwable e) {
        }
        try {
            classNameStatus.put("mbridge_mbjscommon.aar", true);
        } catch (Throwable e) {
        }
        try {
            classNameStatus.put("mbridge_mbnative.aar", true);
        } catch (Throwable e) {
        }
        try {
            classNameStatus.put("mbridge_nativeex.aar", true);
        } catch (Throwable e) {
        }
        try {
            classNameStatus.put("mbridge_playercommon.aar", true);
        } catch (Throwable e) {
        }
        try {
            classNameStatus.put("mbridge_reward.aar", true);
        } catch (Throwable e) {
        }
        try {
            classNameStatus.put("mbridge_videocommon.aar", true);
        } catch (Throwable e) {
        }
        try {
            classNameStatus.put("mbridge_videojs.aar", true);
        } catch (Throwable e) {
        }
        try {
            classNameStatus.put("mbridge_mbnativeadvanced.aar", true);
        } catch (Throwable e) {
        }
        try {
            classNameStatus.put("mbridge_mbsplash.aar", true);
        } catch (Throwable e) {
        }
        try {
            classNameStatus.put("recyclerview-*.aar", true);
        } catch (Throwable e) {
        }
        return classNameStatus;
    }

    public static void printLog(String message) {
        ATSDK.isNetworkLogDebug();
    }

    /**
     * Lists one resource name for the status check.
     */
    @Override
    public List getResourceStatus() {
        List<String> resourceStatus = new ArrayList<>();
        resourceStatus.add("mbridge_reward_activity_video_templete");
        return resourceStatus;
    }

    /**
     * Passes no callback, so the caller never learns whether init failed.
     */
    public synchronized void initSDK(Context context, Map<String, Object> map) {
        initSDK(context, map, null);
    }

    /**
     * Pushes tp_info to the SDK for the unit in unitid, but only when tp_info is non-empty; if
     * unitid is absent, an empty unit id is sent. Exceptions are swallowed.
     */
    public void setCustomInfo(int format, Map<String, Object> serverExtra) {
        try {
            String customData = getStringByMap(serverExtra, "tp_info");
            String unitId = getStringByMap(serverExtra, "unitid");
            printLog("setCustomInfo() >>> customData = " + customData + " unitId = "+unitId);
            if (!TextUtils.isEmpty(customData)) {
                CustomInfoManager.getInstance().setCustomInfo(unitId, format, customData);
            }
        } catch (Exception e) {
        }
    }

    /**
     * An empty name leaves the SDK's package constant as it was; a non-empty one overrides it for
     * the whole process.
     */
    @Override
    public void setDevBundleName(String devBundleName) {
        super.setDevBundleName(devBundleName);
        if (!TextUtils.isEmpty(devBundleName)) {
            MBridgeConstans.DEVELOPER_CUSTOM_PACKAGE = devBundleName;
        }
    }

    /**
     * Prepares a Looper on a thread that has none before the SDK call. The consent flag maps to 1
     * or 0 for "authority_all_info", and the method always returns true.
     */
    @Override
    public boolean setUserDataConsent(Context context, boolean isUserDataForConsent, boolean isUnderAgeOfConsent) {
        try {
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
        } catch (Throwable e) {
        }
        MBridgeSDKFactory.getMBridgeSDK().setUserPrivateInfoType(context, "authority_all_info", isUserDataForConsent ? 1 : 0);
        return true;
    }

    /**
     * The method is synchronized, but the work is posted to the main thread, so the lock covers
     * only setting the channel and posting, not the init itself. context must be non-null.
     */
    @Override
    public synchronized void initSDK(final Context context, final Map<String, Object> map,final MediationInitCallback callback) {

        ChannelManager.setChannel("Y+H6DFttYrPQYcIeicKwJQKQYrN=");
        // Passing the application context keeps the SDK from holding on to the caller's Activity
        // or other short-lived context.
        final Context applicationContext = context.getApplicationContext();
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                String appId = (String) map.get("appid");
                String appKey = (String) map.get("appkey");
                Object o = map.get("wechat_app_id");
                String weChatAppId = "";
                if (o != null) {
                    weChatAppId = o.toString();
                }
                // Example: a call flagged anythink_local with appid A stores A and its key. A
                // later unflagged call with appid B differs, so A's pair goes to
                // checkToSaveInitData and is cleared, and it is never reported twice.
                if (map.containsKey("anythink_local")) {
                    localAppId = appId;
                    localAppKey = appKey;
                } else if (localAppId != null && localAppKey != null
                        && (!TextUtils.equals(localAppId, appId) || !TextUtils.equals(localAppKey, appKey))) {
                    checkToSaveInitData(getNetworkName(), map, localAppId, localAppKey);
                    localAppId = null;
                    localAppKey = null;
                }
                // A missing app id or key ends the run here with a failure.
                if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
                    if (callback != null) {
                        callback.onFail("appid or appkey is empty");
                    }
                    return;
                }
                // Example: after a successful init with pair (A, K), a new call with (A, K) only
                // reports success. A call with (A, K2) differs in key, so the SDK is built and
                // initialized again.
                try {
                    if (TextUtils.isEmpty(GTMATInitManager.this.appId) || TextUtils.isEmpty(GTMATInitManager.this.appKey)
                            || !TextUtils.equals(GTMATInitManager.this.appId, appId)
                            || !TextUtils.equals(GTMATInitManager.this.appKey, appKey)) {
                        MBridgeSDK sdk = MBridgeSDKFactory.getMBridgeSDK();
                        Map<String, String> sdkMap;
                        if (!TextUtils.isEmpty(weChatAppId)) {
                            sdkMap = sdk.getMBConfigurationMap(appId, appKey, weChatAppId);
                        } else {
                            sdkMap = sdk.getMBConfigurationMap(appId, appKey);
                        }
                        sdk.init(sdkMap, applicationContext);

                        // The COPPA status is set only when the key is present; otherwise the SDK
                        // keeps its own default.
                        if (map.containsKey("app_coppa_switch")) {
                            boolean isCoppa = getBooleanFromMap(map, "app_coppa_switch");
                            sdk.setCoppaStatus(applicationContext, isCoppa);
                        }

                        // The pair is stored only after init and the COPPA call return without
                        // throwing, so a failed attempt is retried on the next call.
                        GTMATInitManager.this.appId = appId;
                        GTMATInitManager.this.appKey = appKey;
                        GTMATInitManager.this.appId = appId;
                        GTMATInitManager.this.appKey = appKey;

                        if (callback != null) {
                            callback.onSuccess();
                        }
                    } else {
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }
                } catch (Throwable e) {
                    if (callback != null) {
                        callback.onFail(e.getMessage());
                    }
                }
            }
        });
    }

    @Override
    public String getNetworkSDKClass() {
        return "com.mbridge.msdk.MBridgeSDK";
    }

    @Override
    public String getNetworkName() {
        return "GTM";
    }


    @Override
    public String getNetworkVersion() {
        return GTMATConst.getNetworkVersion();
    }

    protected final void putExtra(String key, Object value) {
        extras.put(key, value);
    }

    protected final void removeExtra(String key) {
        extras.remove(key);
    }

    /**
     * The server data serves as both the init map and the bid source. Format 2 adds banner data,
     * format 0 adds native-express data from both maps, and other formats add neither. An invalid
     * result is reported with onFailed; a null listener simply hears nothing.
     */
    final void fetchBidRequestInfo(final Context context, final Map<String, Object> serverData, final Map<String, Object> localData, final int format, final ATBidRequestInfoListener listener) {
        getInstance().initSDK(context, serverData, new MediationInitCallback() {

            @Override
            public void onFail(String msg) {
                if (listener != null) {
                    listener.onFailed(msg);
                }
            }

            @Override
            public void onSuccess() {

                // Built on the thread pool because the init callback is delivered from the
                // main-thread runnable in initSDK.
                runOnThreadPool(new Runnable() {
                    @Override
                    public void run() {

                        GTMBidRequestInfo bidRequestInfo = new GTMBidRequestInfo(context, serverData, getNetworkVersion());
                        if (format == 2) {
                            bidRequestInfo.fillBannerData(serverData);
                        }
                        if (format == 0) {
                            bidRequestInfo.fillNativeExpressData(serverData, localData);
                        }
                        if (!bidRequestInfo.isValid()) {
                            if (listener != null) {
                                listener.onFailed("Network BidToken or Custom bid info is Empty.");
                            }
                        } else if (listener != null) {
                            listener.onSuccess(bidRequestInfo);
                        }
                    }
                });
            }
        });
    }
}
