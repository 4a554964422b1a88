/*
 * Collects analytics event fields in a string-keyed map under fixed snake_case keys, optionally
 * seeded with a request's extend data parsed as a JSON object. Each setter writes one key and
 * overwrites any earlier value. setAfterRenderParams fills the placement, space, format, source,
 * mediation source and track id from the rendered ad in one call. Callers read the result through
 * getEvtDataMap.
 */
package com.cocos.game.adc.track;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.cocos.game.adc.bean.AdPlacement;
import com.cocos.game.adc.bean.AdSpace;
import com.cocos.game.adc.platform.UniformAd;
import com.cocos.game.adc.request.MagnetRequest;

import java.util.HashMap;

import org.json.JSONObject;

public class EvtData {

    /**
     * These constants equal the keys written by setAdTaichiRevenue and setAdTaichiThreshold, so
     * other code can read those entries back by name.
     */
    public static final String AD_TAICHI_REVENUE = "ad_taichi_revenue";
    public static final String AD_TAICHI_THRESHOLD = "ad_taichi_threshold";
    private final HashMap<String, Object> evtDataMap;

    public EvtData() {
        this(null);
    }

    /**
     * extend_data is added only if the request exists and its extend data is non-empty valid JSON;
     * a parse failure is swallowed and the key stays absent.
     */
    public EvtData(MagnetRequest magnetRequest) {
        evtDataMap = new HashMap<>();
        String extendData = null;

        if (magnetRequest != null) {
            extendData = magnetRequest.getExtendData();
        }
        if (!TextUtils.isEmpty(extendData)) {
            try {
                JSONObject jsonObject = new JSONObject(extendData);
                evtDataMap.put("extend_data", jsonObject);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns the live map, not a copy, so later setter calls show up in a map already handed out.
     */
    public HashMap<String, Object> getEvtDataMap() {
        return evtDataMap;
    }

    public void setAdCurrencyCode(String adCurrencyCode) {
        evtDataMap.put("ad_currency_code", adCurrencyCode);
    }

    public void setAdFormat(String adFormat) {
        evtDataMap.put("ad_format", adFormat);
    }

    public void setAdLoadTime(String adLoadTime) {
        evtDataMap.put("ad_load_time", adLoadTime);
    }

    public void setAdMediationSource(String adMediationSource) {
        evtDataMap.put("ad_mediation_source", adMediationSource);
    }

    public void setAdPlacementID(String adPlacementID) {
        evtDataMap.put("ad_placement_id", adPlacementID);
    }

    public void setAdRevenue(String adRevenue) {
        evtDataMap.put("ad_revenue", adRevenue);
    }

    public void setAdSource(String adSource) {
        evtDataMap.put("ad_source", adSource);
    }

    public void setAdSpaceId(String adSpaceId) {
        evtDataMap.put("ad_space_id", adSpaceId);
    }

    public void setAdSpaceName(String adSpaceName) {
        evtDataMap.put("ad_space_name", adSpaceName);
    }

    public void setAdTaichiRevenue(String adTaichiRevenue) {
        evtDataMap.put("ad_taichi_revenue", adTaichiRevenue);
    }

    public void setAdTaichiThreshold(String adTaichiThreshold) {
        evtDataMap.put("ad_taichi_threshold", adTaichiThreshold);
    }

    public void setAdTrackId(String adTrackId) {
        evtDataMap.put("ad_track_id", adTrackId);
    }

    /**
     * All three arguments are dereferenced without checks, so each must be non-null; each field
     * goes through its own setter and key.
     */
    public void setAfterRenderParams(@NonNull AdSpace adSpace, @NonNull AdPlacement adPlacement, @NonNull UniformAd uniformAd) {
        setAdPlacementID(adPlacement.getPlacementId());
        setAdSpaceId(adSpace.getSpaceId());
        setAdSpaceName(adSpace.getSpaceName());
        setAdFormat(uniformAd.getEVLAdFormat());
        setAdSource(uniformAd.getEVLAdSource());
        setAdMediationSource(uniformAd.getEVLAdMediationSource());
        setAdTrackId(uniformAd.getTrackId());
    }

    /**
     * Stored as an Integer, unlike most fields, which are strings.
     */
    public void setErrorCode(int errorCode) {
        evtDataMap.put("ad_error_code", errorCode);
    }

    public void setErrorUserInfo(String adErrorUserInfo) {
        evtDataMap.put("ad_error_userInfo", adErrorUserInfo);
    }

    public void setMCC(int MCC) {
        evtDataMap.put("mcc", MCC);
    }

    public void setPrecisionType(String precisionType) {
        evtDataMap.put("precision_type", precisionType);
    }

    /**
     * Stored as 1 when a VPN is connected and 0 otherwise, rather than as a boolean.
     */
    public void setVPNStatus(boolean vpnIsConnected) {
        evtDataMap.put("vpn_status", vpnIsConnected ? 1 : 0);
    }
}
