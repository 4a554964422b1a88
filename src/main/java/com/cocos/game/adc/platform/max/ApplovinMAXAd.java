/*
 * Common layer for the MAX ad formats. It reports "AL-MAX" as the ad source and chooses the
 * activity to load with. It also turns the network name of a loaded MaxAd into a display name kept
 * in mediationSource, which getEVLAdMediationSource returns. Subclasses call updateMediationSource
 * from their load callbacks, as the banner does, so the name follows the latest fill.
 */
package com.cocos.game.adc.platform.max;

import android.app.Activity;
import android.text.TextUtils;

import com.applovin.mediation.MaxAd;
import com.cocos.game.adc.bean.AdPlacement;
import com.cocos.game.adc.bean.AdSpace;
import com.cocos.game.adc.request.MagnetRequest;
import com.cocos.game.adc.util.AppAdUtils;
import com.cocos.service.SDKWrapper;

public abstract class ApplovinMAXAd extends ApplovinAd {

    /**
     * Stays null until updateMediationSource sees a non-empty network name. A later ad with a null
     * or empty name leaves the previous value in place.
     */
    protected String mediationSource;


    @Override
    public String getEVLAdSource() {
        return "AL-MAX";
    }

    @Override
    public String getEVLAdMediationSource() {
        return mediationSource;
    }

    @Override
    public void load(Activity activity) {
        // The activity is chosen in this order: the main activity from AppAdUtils, then the
        // argument, then the activity held by SDKWrapper when the argument is null.
        Activity topActivity = AppAdUtils.getInstance().getMainActivity();
        if (topActivity == null) {
            topActivity = activity == null ? SDKWrapper.shared().getActivity() : activity;
        }
        super.load(topActivity);
    }

    public ApplovinMAXAd(AdSpace rawAdSpace, AdPlacement adPlacement, MagnetRequest request) {
        super(rawAdSpace, adPlacement, request);
    }

    protected void updateMediationSource(MaxAd maxAd) {
        if (maxAd != null) {
            String networkName = maxAd.getNetworkName();
            if (!TextUtils.isEmpty(networkName)) {
                // Matching is a case-insensitive substring test in the order written, and the
                // first hit wins. For example, "Google AdMob" lowercases to "google admob" and
                // maps to "Admob", while "Google Ad Manager" has no "admob" and falls through to
                // "manager", giving "Ad Manager".
                networkName = networkName.toLowerCase();
                if (networkName.contains("admob")) {
                    mediationSource = "Admob";
                } else if (networkName.contains("facebook")) {
                    mediationSource = "FAN";
                } else if (networkName.contains("unity")) {
                    mediationSource = "Unity";
                } else if (networkName.contains("applovin")) {
                    mediationSource = "Applovin";
                } else if (networkName.contains("mintegral")) {
                    mediationSource = "Mintegral";
                } else if (networkName.contains("chartboost")) {
                    mediationSource = "Chartboost";
                } else if (networkName.contains("ironsource")) {
                    mediationSource = "IronSource";
                } else if (networkName.contains("smaato")) {
                    mediationSource = "Smaato";
                } else if (networkName.contains("verve")) {
                    mediationSource = "Verve Group";
                } else if (networkName.contains("liftoff")) {
                    mediationSource = "Vungle";
                } else if (networkName.contains("adcolony")) {
                    mediationSource = "Adcolony";
                } else if (networkName.contains("pangle")) {
                    mediationSource = "Pangle";
                } else if (networkName.contains("exchange")) {
                    mediationSource = "DT Exchange";
                } else if (networkName.contains("manager")) {
                    mediationSource = "Ad Manager";
                } else if (networkName.contains("inmobi")) {
                    mediationSource = "Inmobi";
                } else if (networkName.contains("bidmachine")) {
                    mediationSource = "bidmachine";
                } else if (networkName.contains("mytarget")) {
                    mediationSource = "VK";
                } else if (networkName.contains("yandex")) {
                    mediationSource = "Yandex";
                } else if (networkName.contains("bigo")) {
                    mediationSource = "Bigo";
                } else if (networkName.contains("line")) {
                    mediationSource = "Line";
                } else if (networkName.contains("yso")) {
                    mediationSource = "YSO";
                } else {
                    // A network with no match keeps its original name with the original casing,
                    // not the lowercased copy.
                    mediationSource = maxAd.getNetworkName();
                }

            }
        }
    }
}
