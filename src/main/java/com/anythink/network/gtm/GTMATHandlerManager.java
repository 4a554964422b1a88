/*
 * Caches bid and non-bid reward video handlers and interstitial handlers by unit id, and routes
 * their callbacks to adapters registered under that same string. A get method builds each handler
 * on first use and attaches a forwarder bound to the unit id. The forwarder later looks up
 * adapters in two shared tables. Load-stage events go to every adapter in the load list for that
 * id. Show-stage events go only to the one adapter set for showing. Adapters must be registered
 * with addLoadAdapter or setShowAdapter under the exact unit id the handler was built with, or the
 * forwarders find nothing.
 */
package com.anythink.network.gtm;

import android.content.Context;
import android.text.TextUtils;

import com.anythink.core.api.ATBaseAdAdapter;
import com.mbridge.msdk.newinterstitial.out.MBBidInterstitialVideoHandler;
import com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler;
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener;
import com.mbridge.msdk.out.MBBidRewardVideoHandler;
import com.mbridge.msdk.out.MBInterstitialHandler;
import com.mbridge.msdk.out.MBRewardVideoHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;
import com.mbridge.msdk.out.RewardVideoListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GTMATHandlerManager {
    /**
     * Volatile is what makes the double-checked lazy creation in getInstance work: without it
     * another thread could see a reference to a partly constructed manager.
     */
    private static volatile GTMATHandlerManager sInstance;
    /**
     * Guards the ArrayLists stored in mLoadAdapters, which are not thread-safe themselves; the
     * ConcurrentHashMap only protects its own entries, so every add, remove and copy of a list
     * holds this lock.
     */
    private final Object mLock = new Object();

    /**
     * Handler caches, each keyed by the unit id a handler was built with; the capacity of 3 is
     * only a sizing hint.
     */
    private Map<String, MBRewardVideoHandler> mRewardVideoHandlers = new ConcurrentHashMap<>(3);
    private Map<String, MBBidRewardVideoHandler> mBidRewardVideoHandlers = new ConcurrentHashMap<>(3);
    private Map<String, MBInterstitialHandler> mInterstitialHandlers = new ConcurrentHashMap<>(3);
    private Map<String, MBNewInterstitialHandler> mNewInterstitialHandlers = new ConcurrentHashMap<>(3);
    private Map<String, MBBidInterstitialVideoHandler> mBidInterstitialVideoHandlers = new ConcurrentHashMap<>(3);
    /**
     * Per-key lists of adapters waiting for load results; several adapters can share a key and the
     * same adapter can be added twice, since nothing checks for duplicates.
     */
    private Map<String, List<ATBaseAdAdapter>> mLoadAdapters = new ConcurrentHashMap<>(3);
    /**
     * At most one show adapter per key; a later setShowAdapter call replaces the earlier one.
     */
    private Map<String, ATBaseAdAdapter> mShowAdapters = new ConcurrentHashMap<>(3);

    private GTMATHandlerManager() {
    }

    /**
     * The first null check skips the lock once the instance exists; the second, under the class
     * lock, stops two racing threads from each creating a manager.
     */
    public static GTMATHandlerManager getInstance() {
        if (sInstance == null) {
            synchronized (GTMATHandlerManager.class) {
                if (sInstance == null) {
                    sInstance = new GTMATHandlerManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Gets or creates the list and appends; the put is needed only for a new list but is harmless
     * otherwise. Doing all three steps under mLock keeps two concurrent first calls for one key
     * from each building a list and losing one adapter. A null placementId throws
     * NullPointerException from the ConcurrentHashMap.
     */
    public void addLoadAdapter(String placementId, ATBaseAdAdapter adapter) {
        synchronized (mLock) {
            List<ATBaseAdAdapter> adapters = mLoadAdapters.get(placementId);
            if (adapters == null) {
                adapters = new ArrayList<>(3);
            }
            adapters.add(adapter);
            mLoadAdapters.put(placementId, adapters);
        }
    }

    /**
     * Returns the cached handler for initParams.unitId, or builds one with the context, placement
     * id and unit id and caches it. The key is the unit id alone, so a second call with the same
     * unit id but a different placement id returns the first handler unchanged.
     */
    public MBBidInterstitialVideoHandler getMBBidInterstitialVideoHandler(InitParams initParams) {
        MBBidInterstitialVideoHandler mbBidInterstitialVideoHandler = mBidInterstitialVideoHandlers.get(initParams.unitId);
        if (mbBidInterstitialVideoHandler == null) {
            mbBidInterstitialVideoHandler = new MBBidInterstitialVideoHandler(initParams.context, initParams.placementId, initParams.unitId);
            // The forwarder is bound to the unit id, not to a caller's adapter, so one handler
            // serves every adapter later registered under that id.
            mbBidInterstitialVideoHandler.setInterstitialVideoListener(new NewInterstitialForwarder(initParams.unitId));
            mBidInterstitialVideoHandlers.put(initParams.unitId, mbBidInterstitialVideoHandler);
        }
        return mbBidInterstitialVideoHandler;
    }

    /**
     * Same lazy build-and-cache pattern, wiring a RewardVideoForwarder so reward callbacks reach
     * the adapters registered under this unit id.
     */
    public MBBidRewardVideoHandler getMBBidRewardVideoHandler(InitParams initParams) {
        MBBidRewardVideoHandler mbBidRewardVideoHandler = mBidRewardVideoHandlers.get(initParams.unitId);
        if (mbBidRewardVideoHandler == null) {
            mbBidRewardVideoHandler = new MBBidRewardVideoHandler(initParams.context, initParams.placementId, initParams.unitId);
            mbBidRewardVideoHandler.setRewardVideoListener(new RewardVideoForwarder(initParams.unitId));
            mBidRewardVideoHandlers.put(initParams.unitId, mbBidRewardVideoHandler);
        }
        return mbBidRewardVideoHandler;
    }

    /**
     * Shares NewInterstitialForwarder with the bid interstitial handler, so both interstitial
     * kinds deliver callbacks through the same adapter tables.
     */
    public MBNewInterstitialHandler getMBNewInterstitialHandler(InitParams initParams) {
        MBNewInterstitialHandler mbNewInterstitialHandler = mNewInterstitialHandlers.get(initParams.unitId);
        if (mbNewInterstitialHandler == null) {
            mbNewInterstitialHandler = new MBNewInterstitialHandler(initParams.context, initParams.placementId, initParams.unitId);
            mbNewInterstitialHandler.setInterstitialVideoListener(new NewInterstitialForwarder(initParams.unitId));
            mNewInterstitialHandlers.put(initParams.unitId, mbNewInterstitialHandler);
        }
        return mbNewInterstitialHandler;
    }

    /**
     * Non-bid reward handler; it uses its own cache, so a bid and a non-bid handler can coexist
     * for one unit id.
     */
    public MBRewardVideoHandler getMBRewardVideoHandler(InitParams initParams) {
        MBRewardVideoHandler mbRewardVideoHandler = mRewardVideoHandlers.get(initParams.unitId);
        if (mbRewardVideoHandler == null) {
            mbRewardVideoHandler = new MBRewardVideoHandler(initParams.context, initParams.placementId, initParams.unitId);
            mbRewardVideoHandler.setRewardVideoListener(new RewardVideoForwarder(initParams.unitId));
            mRewardVideoHandlers.put(initParams.unitId, mbRewardVideoHandler);
        }
        return mbRewardVideoHandler;
    }

    /**
     * Returning null for a null or empty key before the lookup matters because ConcurrentHashMap
     * throws on a null key.
     */
    public ATBaseAdAdapter getShowAdapter(String placementId) {
        if (TextUtils.isEmpty(placementId)) {
            return null;
        }
        return mShowAdapters.get(placementId);
    }

    /**
     * List.remove drops only the first element equal to adapter; an emptied list stays in the map,
     * and getLoadAdapters then returns an empty copy for that key.
     */
    public void removeAdapter(String placementId, ATBaseAdAdapter adapter) {
        synchronized (mLock) {
            List<ATBaseAdAdapter> adaptersList = mLoadAdapters.get(placementId);
            if (adaptersList != null) {
                adaptersList.remove(adapter);
            }
        }
    }

    /**
     * Removes only the entry whose key equals the given string, so the next getter call for that
     * unit id builds a fresh handler; a null or empty key does nothing.
     */
    public void removeMBBidInterstitialVideoHandler(String placementId) {
        if (!TextUtils.isEmpty(placementId)) {
            mBidInterstitialVideoHandlers.remove(placementId);
        }
    }

    public void removeMBBidRewardVideoHandler(String placementId) {
        if (!TextUtils.isEmpty(placementId)) {
            mBidRewardVideoHandlers.remove(placementId);
        }
    }

    public void removeMBNewInterstitialHandler(String placementId) {
        if (!TextUtils.isEmpty(placementId)) {
            mNewInterstitialHandlers.remove(placementId);
        }
    }

    public void removeMBRewardVideoHandler(String placementId) {
        if (!TextUtils.isEmpty(placementId)) {
            mRewardVideoHandlers.remove(placementId);
        }
    }

    /**
     * Copies the list under the lock and returns the copy. Forwarders can then loop and call
     * adapters without holding mLock, and an adapter that calls removeAdapter from its callback
     * causes no ConcurrentModificationException. Returns null for an empty key and an empty list
     * when nothing is registered.
     */
    private List<ATBaseAdAdapter> getLoadAdapters(String placementId) {
        if (TextUtils.isEmpty(placementId)) {
            return null;
        }
        List<ATBaseAdAdapter> adapters = new ArrayList<>(3);
        synchronized (mLock) {
            List<ATBaseAdAdapter> atBaseAdAdapters = mLoadAdapters.get(placementId);
            if (atBaseAdAdapters != null) {
                adapters.addAll(atBaseAdAdapters);
            }
        }
        return adapters;
    }

    /**
     * A null key or null adapter throws NullPointerException from the ConcurrentHashMap.
     */
    public void setShowAdapter(String placementId, ATBaseAdAdapter adapter) {
        mShowAdapters.put(placementId, adapter);
    }

    // 新插屏和竞价插屏回调转发
    private final class NewInterstitialForwarder implements NewInterstitialListener {

        /**
         * The one key used for both the show lookup and the load-list lookup.
         */
        String unitId;

        NewInterstitialForwarder(String unitId) {
            this.unitId = unitId;
        }

        /**
         * Show-stage event: only the current show adapter gets it, and only if it implements
         * NewInterstitialListener; otherwise the event is dropped.
         */
        @Override
        public final void onAdClicked(MBridgeIds mBridgeIds) {

            ATBaseAdAdapter atBaseAdAdapter = getShowAdapter(unitId);
            if (atBaseAdAdapter != null && atBaseAdAdapter instanceof NewInterstitialListener) {
                ((NewInterstitialListener) atBaseAdAdapter).onAdClicked(mBridgeIds);
            }
        }

        /**
         * The reward info is passed through unchanged to the show adapter.
         */
        @Override
        public final void onAdClose(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
            ATBaseAdAdapter atBaseAdAdapter = getShowAdapter(unitId);
            if (atBaseAdAdapter != null && atBaseAdAdapter instanceof NewInterstitialListener) {
                ((NewInterstitialListener) atBaseAdAdapter).onAdClose(mBridgeIds, rewardInfo);
            }
        }

        @Override
        public final void onAdShow(MBridgeIds mBridgeIds) {
            ATBaseAdAdapter atBaseAdAdapter = getShowAdapter(unitId);
            if (atBaseAdAdapter != null && atBaseAdAdapter instanceof NewInterstitialListener) {
                ((NewInterstitialListener) atBaseAdAdapter).onAdShow(mBridgeIds);
            }
        }

        /**
         * Not forwarded; adapters never receive end-card events from this forwarder.
         */
        @Override
        public final void onEndcardShow(MBridgeIds mBridgeIds) {
        }

        /**
         * Load-stage event: fans out to every adapter in the snapshot, in registration order,
         * skipping any that do not implement the listener.
         */
        @Override
        public final void onLoadCampaignSuccess(MBridgeIds mBridgeIds) {
            List<ATBaseAdAdapter> adapters = getLoadAdapters(unitId);
            if (adapters != null) {
                for (ATBaseAdAdapter atBaseAdAdapter : adapters) {
                    if (atBaseAdAdapter instanceof NewInterstitialListener) {
                        ((NewInterstitialListener) atBaseAdAdapter).onLoadCampaignSuccess(mBridgeIds);
                    }
                }
            }
        }

        /**
         * Every waiting adapter gets the same failure message.
         */
        @Override
        public final void onResourceLoadFail(MBridgeIds mBridgeIds, String errorMsg) {
            List<ATBaseAdAdapter> adapters = getLoadAdapters(unitId);
            if (adapters != null) {
                for (ATBaseAdAdapter atBaseAdAdapter : adapters) {
                    if (atBaseAdAdapter instanceof NewInterstitialListener) {
                        ((NewInterstitialListener) atBaseAdAdapter).onResourceLoadFail(mBridgeIds, errorMsg);
                    }
                }
            }
        }

        /**
         * Fans out like the other load events.
         */
        @Override
        public final void onResourceLoadSuccess(MBridgeIds mBridgeIds) {
            List<ATBaseAdAdapter> adapters = getLoadAdapters(unitId);
            if (adapters != null) {
                for (ATBaseAdAdapter atBaseAdAdapter : adapters) {
                    if (atBaseAdAdapter instanceof NewInterstitialListener) {
                        ((NewInterstitialListener) atBaseAdAdapter).onResourceLoadSuccess(mBridgeIds);
                    }
                }
            }
        }

        /**
         * A show failure concerns the displayed ad, so only the show adapter hears it.
         */
        @Override
        public final void onShowFail(MBridgeIds mBridgeIds, String errorMsg) {
            ATBaseAdAdapter atBaseAdAdapter = getShowAdapter(unitId);
            if (atBaseAdAdapter != null && atBaseAdAdapter instanceof NewInterstitialListener) {
                ((NewInterstitialListener) atBaseAdAdapter).onShowFail(mBridgeIds, errorMsg);
            }
        }

        /**
         * Forwarded to the show adapter like the other show-stage events.
         */
        @Override
        public final void onVideoComplete(MBridgeIds mBridgeIds) {
            ATBaseAdAdapter atBaseAdAdapter = getShowAdapter(unitId);
            if (atBaseAdAdapter != null && atBaseAdAdapter instanceof NewInterstitialListener) {
                ((NewInterstitialListener) atBaseAdAdapter).onVideoComplete(mBridgeIds);
            }
        }

        /**
         * Left empty, so this reward close variant never reaches an adapter.
         */
        @Override
        public final void onAdCloseWithNIReward(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
        }
    }

    // 激励视频回调转发
    private final class RewardVideoForwarder implements RewardVideoListener {
        /**
         * Key shared by the show and load lookups for reward callbacks.
         */
        String unitId;

        RewardVideoForwarder(String unitId) {
            this.unitId = unitId;
        }

        /**
         * Show-stage: only the current show adapter hears it, and only if it implements
         * RewardVideoListener.
         */
        @Override
        public final void onAdClose(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
            ATBaseAdAdapter atBaseAdAdapter = getShowAdapter(unitId);
            if (atBaseAdAdapter != null && atBaseAdAdapter instanceof RewardVideoListener) {
                ((RewardVideoListener) atBaseAdAdapter).onAdClose(mBridgeIds, rewardInfo);
            }
        }

        @Override
        public final void onAdShow(MBridgeIds mBridgeIds) {
            ATBaseAdAdapter atBaseAdAdapter = getShowAdapter(unitId);
            if (atBaseAdAdapter != null && atBaseAdAdapter instanceof RewardVideoListener) {
                ((RewardVideoListener) atBaseAdAdapter).onAdShow(mBridgeIds);
            }
        }

        /**
         * Not forwarded to any adapter.
         */
        @Override
        public final void onEndcardShow(MBridgeIds mBridgeIds) {
        }

        /**
         * Load-stage: every registered adapter for the unit id hears it.
         */
        @Override
        public final void onLoadSuccess(MBridgeIds mBridgeIds) {
            List<ATBaseAdAdapter> adapters = getLoadAdapters(unitId);
            if (adapters != null) {
                for (ATBaseAdAdapter atBaseAdAdapter : adapters) {
                    if (atBaseAdAdapter instanceof RewardVideoListener) {
                        ((RewardVideoListener) atBaseAdAdapter).onLoadSuccess(mBridgeIds);
                    }
                }
            }
        }

        @Override
        public final void onShowFail(MBridgeIds mBridgeIds, String errorMsg) {
            ATBaseAdAdapter atBaseAdAdapter = getShowAdapter(unitId);
            if (atBaseAdAdapter != null && atBaseAdAdapter instanceof RewardVideoListener) {
                ((RewardVideoListener) atBaseAdAdapter).onShowFail(mBridgeIds, errorMsg);
            }
        }

        @Override
        public final void onVideoAdClicked(MBridgeIds mBridgeIds) {
            ATBaseAdAdapter atBaseAdAdapter = getShowAdapter(unitId);
            if (atBaseAdAdapter != null && atBaseAdAdapter instanceof RewardVideoListener) {
                ((RewardVideoListener) atBaseAdAdapter).onVideoAdClicked(mBridgeIds);
            }
        }

        @Override
        public final void onVideoComplete(MBridgeIds mBridgeIds) {
            ATBaseAdAdapter atBaseAdAdapter = getShowAdapter(unitId);
            if (atBaseAdAdapter != null && atBaseAdAdapter instanceof RewardVideoListener) {
                ((RewardVideoListener) atBaseAdAdapter).onVideoComplete(mBridgeIds);
            }
        }

        /**
         * Each waiting adapter receives the same error message.
         */
        @Override
        public final void onVideoLoadFail(MBridgeIds mBridgeIds, String errorMsg) {
            List<ATBaseAdAdapter> adapters = getLoadAdapters(unitId);
            if (adapters != null) {
                for (ATBaseAdAdapter atBaseAdAdapter : adapters) {
                    if (atBaseAdAdapter instanceof RewardVideoListener) {
                        ((RewardVideoListener) atBaseAdAdapter).onVideoLoadFail(mBridgeIds, errorMsg);
                    }
                }
            }
        }

        /**
         * Fans out to the load list like the other load events.
         */
        @Override
        public final void onVideoLoadSuccess(MBridgeIds mBridgeIds) {
            List<ATBaseAdAdapter> adapters = getLoadAdapters(unitId);
            if (adapters != null) {
                for (ATBaseAdAdapter atBaseAdAdapter : adapters) {
                    if (atBaseAdAdapter instanceof RewardVideoListener) {
                        ((RewardVideoListener) atBaseAdAdapter).onVideoLoadSuccess(mBridgeIds);
                    }
                }
            }
        }
    }

    /**
     * Field holder the getters read; its fields are package-private, so code in this package fills
     * them in, and unitId doubles as the cache key.
     */
    public static class InitParams {
        Context context;
        String placementId;
        String unitId;
    }

}
