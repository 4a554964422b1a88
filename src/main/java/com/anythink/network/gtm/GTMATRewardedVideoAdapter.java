/*
 * Adapts a rewarded-video ad from the mbridge SDK to this mediation layer's custom rewarded-video
 * contract, and forwards the SDK's load, show, click, completion and close callbacks to the load
 * and impression listeners. A load first initialises the network through GTMATInitManager, then
 * picks a handler from GTMATHandlerManager and starts loading. A non-empty bid payload selects the
 * bid handler and an empty one selects the plain handler. Both managers are shared singletons
 * keyed by unitId, so this adapter registers itself there on load and show and removes itself on
 * destory. The handler fields, unitId and networkInfo are shared state that the SDK callbacks read
 * after load.
 */
package com.anythink.network.gtm;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.anythink.core.api.ATBaseAdAdapter;
import com.anythink.core.api.ATBidRequestInfoListener;
import com.anythink.core.api.ATInitMediation;
import com.anythink.core.api.MediationInitCallback;
import com.anythink.rewardvideo.unitgroup.api.CustomRewardVideoAdapter;
import com.mbridge.msdk.out.MBBidRewardVideoHandler;
import com.mbridge.msdk.out.MBRewardVideoHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;
import com.mbridge.msdk.out.RewardVideoListener;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class GTMATRewardedVideoAdapter extends CustomRewardVideoAdapter implements RewardVideoListener {
    private final String tag = GTMATRewardedVideoAdapter.class.getSimpleName();

    /**
     * Both start empty rather than null and are overwritten only when serviceExtras carries the
     * key. A value from an earlier call stays in place if a later call lacks that key.
     */
    String placementId = "";
    String unitId = "";
    /**
     * Stays null until a load supplies "payload". While it is empty, initHandlers builds the plain
     * handler instead of the bid handler.
     */
    String payload;

    /**
     * Only the strings "0" and "1" have any effect, through the switch in initHandlers. Any other
     * value leaves the handler's mute setting untouched.
     */
    String videoMuted;

    MBRewardVideoHandler rewardVideoHandler;
    MBBidRewardVideoHandler bidRewardVideoHandler;

    /**
     * Created lazily on the first onVideoLoadSuccess. Before that, getNetworkInfoMap returns null
     * and onAdClose cannot store reward info.
     */
    Map<String, Object> networkInfo;

    @Override
    public void destory() {

        // Each handler branch unregisters this adapter under the current unitId and clears its
        // field. After that, isAdReady and show do nothing.
        if (bidRewardVideoHandler != null) {
            GTMATHandlerManager.getInstance().removeAdapter(unitId, this);
            bidRewardVideoHandler = null;
        }

        if (rewardVideoHandler != null) {
            GTMATHandlerManager.getInstance().removeAdapter(unitId, this);
            rewardVideoHandler = null;
        }
    }


    @Override
    public boolean setUserDataConsent(Context context, boolean result, boolean isEUTraffic) {
        return GTMATInitManager.getInstance().setUserDataConsent(context, result, isEUTraffic);
    }

    @Override
    public void getBidRequestInfo(Context context, Map<String, Object> serviceExtras, Map<String, Object> localExtras, ATBidRequestInfoListener requestInfoListener) {
        // unitId is recorded before the bid request so that later manager calls keyed by unitId
        // use the same unit.
        unitId = GTMATInitManager.getStringByMap(serviceExtras, "unitid");
        GTMATInitManager.getInstance().fetchBidRequestInfo(context, serviceExtras, localExtras, 1, requestInfoListener);
    }


    @Override
    public Map<Integer, Class<? extends ATBaseAdAdapter>> getFormatAdapterMap() {
        Map<Integer, Class<? extends ATBaseAdAdapter>> formatAdapterMap = new HashMap<>();
        // The format key 3 is passed as is and is not interpreted here.
        formatAdapterMap.put(3, GTMATInterstitialAdapter.class);
        return formatAdapterMap;
    }

    @Override
    public boolean initNetworkObjectByPlacementId(Context context, Map<String, Object> serviceExtras, Map<String, Object> mediaExtras) {
        // All three keys must be present, but their values are not checked for emptiness here. A
        // present key with a null value would fail at toString.
        if (serviceExtras == null ||
                !serviceExtras.containsKey("appid")
                || !serviceExtras.containsKey("appkey")
                || !serviceExtras.containsKey("unitid")) {
            return false;
        }
        unitId = serviceExtras.get("unitid").toString();
        if (serviceExtras.containsKey("placement_id")) {
            placementId = serviceExtras.get("placement_id").toString();
        }
        // Builds the handlers right away without waiting for SDK initialisation. payload is not
        // read from these extras, so the plain handler is chosen unless an earlier load already
        // set payload.
        initHandlers(context);

        return true;
    }

    @Override
    public boolean isAdReady() {
        // The plain handler is checked first. If both handlers were somehow set, the bid handler's
        // readiness would never be consulted.
        if (rewardVideoHandler != null) {
            return rewardVideoHandler.isReady();
        }
        if (bidRewardVideoHandler != null) {
            return bidRewardVideoHandler.isBidReady();
        }
        return false;
    }

    @Override
    public void loadCustomNetworkAd(Context context, Map<String, Object> serviceExtras, Map<String, Object> localExtras) {
        final String appid = (String) serviceExtras.get("appid");
        final String appkey = (String) serviceExtras.get("appkey");
        unitId = (String) serviceExtras.get("unitid");

        // The load fails fast with an empty error code when any credential is empty. The SDK is
        // not touched in that case.
        if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(appkey) || TextUtils.isEmpty(unitId)) {
            if (mLoadListener != null) {
                mLoadListener.onAdLoadError("", "gtm appid, appkey or unitid is empty!");
            }
            return;
        }

        if (serviceExtras.containsKey("payload")) {
            payload = serviceExtras.get("payload").toString();
        }

        if (serviceExtras.containsKey("placement_id")) {
            placementId = serviceExtras.get("placement_id").toString();
        }

        if (serviceExtras.containsKey("video_muted")) {
            videoMuted = serviceExtras.get("video_muted").toString();
        }

        // Initialisation uses the application context. On success, initHandlers must run before
        // startLoad, because startLoad only acts on a handler that is already non-null.
        GTMATInitManager.getInstance().initSDK(context.getApplicationContext(), serviceExtras, new MediationInitCallback() {
            @Override
            public void onSuccess() {
                initHandlers(context);
                startLoad(serviceExtras);
            }

            @Override
            public void onFail(String message) {
                if (mLoadListener != null) {
                    mLoadListener.onAdLoadError("", message);
                }
            }
        });

    }

    @Override
    public String getNetworkSDKVersion() {
        return GTMATInitManager.getInstance().getNetworkVersion();
    }

    @Override
    public String getNetworkName() {
        return GTMATInitManager.getInstance().getNetworkName();
    }

    @Override
    public void onAdClose(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
        if (mImpressionListener != null) {

            // A reward is granted only when the SDK reports a complete view. A close without one
            // still reports the close.
            if (rewardInfo.isCompleteView()) {
                // Any Throwable while building the reward map is swallowed, including networkInfo
                // still being null. In every such case onReward still fires.
                try {
                    Map<String, Object> rewardInfoMap = new HashMap<>();
                    rewardInfoMap.put("gtm_reward_amount", rewardInfo.getRewardAmount());
                    rewardInfoMap.put("gtm_reward_name", rewardInfo.getRewardName());
                    rewardInfoMap.put("gtm_reward_alert_status", rewardInfo.getRewardAlertStatus());

                    networkInfo.put("at_reward_info", rewardInfoMap);

                } catch (Throwable e) {
                }

                mImpressionListener.onReward();
            }
            mImpressionListener.onRewardedVideoAdClosed();
        }
        try {
            // Drops the handler that onVideoLoadSuccess stored under getTrackingInfo().M().
            // Failures are ignored so they cannot affect the close callback.
            GTMATInitManager.getInstance().removeExtra(getTrackingInfo().M());
        } catch (Exception e) {
        }
    }

    @Override
    public void onAdShow(MBridgeIds mBridgeIds) {
        try {
            if (rewardVideoHandler != null) {
                // Stores the showing handler as a WeakReference under getTrackingInfo().z(). This
                // differs from the strong reference stored on load success.
                GTMATInitManager.getInstance().putExtra(getTrackingInfo().z(), new WeakReference<>(rewardVideoHandler));
            }
            if (bidRewardVideoHandler != null) {
                GTMATInitManager.getInstance().putExtra(getTrackingInfo().z(), new WeakReference<>(bidRewardVideoHandler));
            }
        } catch (Throwable e) {

        }
        if (mImpressionListener != null) {
            mImpressionListener.onRewardedVideoAdPlayStart();
        }
    }

    @Override
    public void onEndcardShow(MBridgeIds mBridgeIds) {

    }

    /**
     * The SDK reports loading in two stages. This first stage maps to onAdDataLoaded, and
     * onVideoLoadSuccess later maps to onAdCacheLoaded.
     */
    @Override
    public void onLoadSuccess(MBridgeIds mBridgeIds) {
        if (mLoadListener != null) {
            mLoadListener.onAdDataLoaded();
        }
    }

    @Override
    public void onShowFail(MBridgeIds mBridgeIds, String showFailed) {
        try {
            // A show already in progress leaves the cached handler unusable; drop it
            if (!TextUtils.isEmpty(showFailed) && showFailed.toLowerCase().contains("campaing is show progressing")) {
                if (rewardVideoHandler != null) {
                    GTMATHandlerManager.getInstance().removeMBRewardVideoHandler(unitId);
                }
                if (bidRewardVideoHandler != null) {
                    GTMATHandlerManager.getInstance().removeMBBidRewardVideoHandler(unitId);
                }
            }
        } catch (Throwable th) {

        }

        // The play-failed event is sent whether or not a handler was removed, always with an empty
        // error code.
        if (mImpressionListener != null) {
            mImpressionListener.onRewardedVideoAdPlayFailed("", showFailed);
        }
        try {
            GTMATInitManager.getInstance().removeExtra(getTrackingInfo().M());
        } catch (Exception e) {
        }
    }

    @Override
    public void onVideoAdClicked(MBridgeIds mBridgeIds) {
        if (mImpressionListener != null) {
            mImpressionListener.onRewardedVideoAdPlayClicked();
        }
    }

    @Override
    public void onVideoComplete(MBridgeIds mBridgeIds) {
        if (mImpressionListener != null) {
            mImpressionListener.onRewardedVideoAdPlayEnd();
        }
    }

    @Override
    public void onVideoLoadFail(MBridgeIds mBridgeIds, String s) {
        if (mLoadListener != null) {
            mLoadListener.onAdLoadError("", s);
        }
    }

    @Override
    public void onVideoLoadSuccess(MBridgeIds mBridgeIds) {
        try {

            // The loaded handler is stored under getTrackingInfo().M() so that onAdClose and
            // onShowFail can remove it later.
            if (rewardVideoHandler != null) {
                GTMATInitManager.getInstance().putExtra(getTrackingInfo().M(), rewardVideoHandler);
            }
            if (bidRewardVideoHandler != null) {
                GTMATInitManager.getInstance().putExtra(getTrackingInfo().M(), bidRewardVideoHandler);
            }
        } catch (Throwable e) {

        }

        // The map is created with a capacity of 3, enough for request_id plus the reward info
        // added on close.
        if (networkInfo == null) {
            networkInfo = new HashMap<>(3);
        }
        if (rewardVideoHandler != null) {
            networkInfo.put("request_id", rewardVideoHandler.getRequestId());
        }
        // If both handlers were set, the bid handler's request id would overwrite the plain one.
        if (bidRewardVideoHandler != null) {
            networkInfo.put("request_id", bidRewardVideoHandler.getRequestId());
        }

        if (mLoadListener != null) {
            mLoadListener.onAdCacheLoaded();
        }
    }

    @Override
    public void show(Activity activity) {
        // This adapter registers as the unit's show adapter before calling show, so the manager
        // can route callbacks for this unitId to it.
        if (rewardVideoHandler != null) {
            GTMATHandlerManager.getInstance().setShowAdapter(unitId, this);
            if (!TextUtils.isEmpty(mUserData)) {
                // The placeholder is replaced in mUserData itself. For example,
                // "uid={network_placement_id}" with unitId "u1" becomes "uid=u1" and stays that
                // way for any later show.
                if (mUserData.contains("{network_placement_id}")) {
                    mUserData = mUserData.replace("{network_placement_id}", unitId);
                }
            }
            rewardVideoHandler.show(mUserId, mUserData);
        }
        if (bidRewardVideoHandler != null) {
            GTMATHandlerManager.getInstance().setShowAdapter(unitId, this);
            if (!TextUtils.isEmpty(mUserData)) {
                if (mUserData.contains("{network_placement_id}")) {
                    mUserData = mUserData.replace("{network_placement_id}", unitId);
                }
            }
            bidRewardVideoHandler.showFromBid(mUserId, mUserData);
        }
    }

    /**
     * The custom-info codes 8 and 7 separate the plain path from the bid path. This adapter
     * registers as a load adapter before load starts, so callbacks that arrive during loading can
     * reach it.
     */
    public void startLoad(Map<String, Object> serviceExtras) {
        if (rewardVideoHandler != null) {
            GTMATInitManager.getInstance().setCustomInfo(8, serviceExtras);
            GTMATHandlerManager.getInstance().addLoadAdapter(unitId, this);
            rewardVideoHandler.load();
        }
        if (bidRewardVideoHandler != null) {
            GTMATInitManager.getInstance().setCustomInfo(7, serviceExtras);
            GTMATHandlerManager.getInstance().addLoadAdapter(unitId, this);
            bidRewardVideoHandler.loadFromBid(payload);
        }
    }

    /**
     * This method only fills the handler matching the current payload and never clears the other
     * field. The handler itself comes from GTMATHandlerManager, keyed by the InitParams built
     * here.
     */
    private void initHandlers(Context context) {
        GTMATHandlerManager.InitParams initParams = new GTMATHandlerManager.InitParams();
        initParams.context = context.getApplicationContext();
        initParams.placementId = placementId;
        initParams.unitId = unitId;
        if (TextUtils.isEmpty(payload)) {
            rewardVideoHandler = GTMATHandlerManager.getInstance()
                    .getMBRewardVideoHandler(initParams);

            if (!TextUtils.isEmpty(videoMuted)) {
                // "0" maps to playVideoMute(1) and "1" maps to playVideoMute(2). The same mapping
                // is repeated for the bid handler below.
                switch (videoMuted) {
                    case "0":
                        rewardVideoHandler.playVideoMute(1);
                        break;
                    case "1":
                        rewardVideoHandler.playVideoMute(2);
                        break;
                }
            }
        } else {
            bidRewardVideoHandler = GTMATHandlerManager.getInstance()
                    .getMBBidRewardVideoHandler(initParams);
            if (!TextUtils.isEmpty(videoMuted)) {
                switch (videoMuted) {
                    case "0":
                        bidRewardVideoHandler.playVideoMute(1);
                        break;
                    case "1":
                        bidRewardVideoHandler.playVideoMute(2);
                        break;
                }
            }
        }
    }
    @Override
    public ATInitMediation getMediationInitManager() {
        return GTMATInitManager.getInstance();
    }

    @Override
    public Map<String, Object> getNetworkInfoMap() {
        return networkInfo;
    }

    @Override
    public String getNetworkPlacementId() {
        // Returns unitId, not placementId, as the network placement id.
        return unitId;
    }
}
