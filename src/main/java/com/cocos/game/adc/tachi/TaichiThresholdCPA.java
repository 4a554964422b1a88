/*
 * Holds five day-revenue thresholds as text, one per tier from top 10% to top 50%, read from a
 * JSON object and written back to one. GoAdPaidEventManager gets an instance through
 * AdcManagerHelper and parses each value itself, so this class does no number checks.
 */
package com.cocos.game.adc.tachi;

import org.json.JSONException;
import org.json.JSONObject;

public class TaichiThresholdCPA {
    /**
     * Each field holds a decimal number as text; empty or unparseable text becomes a threshold of
     * 0 in the CPA check.
     */
    private String adLTVOneDayTop10Percent;
    private String adLTVOneDayTop20Percent;
    private String adLTVOneDayTop30Percent;
    private String adLTVOneDayTop40Percent;
    private String adLTVOneDayTop50Percent;

    /**
     * Returns null for a null object. optString yields an empty string for a missing key, so every
     * field of a built instance is non-null.
     */
    public static TaichiThresholdCPA fromJson(JSONObject jsonObject){
        if(jsonObject == null){
            return null;
        }
        TaichiThresholdCPA taichiThresholdCPA = new TaichiThresholdCPA();
        taichiThresholdCPA.setAdLTVOneDayTop10Percent(jsonObject.optString("adLTVOneDayTop10Percent"));
        taichiThresholdCPA.setAdLTVOneDayTop20Percent(jsonObject.optString("adLTVOneDayTop20Percent"));
        taichiThresholdCPA.setAdLTVOneDayTop30Percent(jsonObject.optString("adLTVOneDayTop30Percent"));
        taichiThresholdCPA.setAdLTVOneDayTop40Percent(jsonObject.optString("adLTVOneDayTop40Percent"));
        taichiThresholdCPA.setAdLTVOneDayTop50Percent(jsonObject.optString("adLTVOneDayTop50Percent"));
        return taichiThresholdCPA;
    }

    public String getAdLTVOneDayTop10Percent() {
        return adLTVOneDayTop10Percent;
    }

    public String getAdLTVOneDayTop20Percent() {
        return adLTVOneDayTop20Percent;
    }

    public String getAdLTVOneDayTop30Percent() {
        return adLTVOneDayTop30Percent;
    }

    public String getAdLTVOneDayTop40Percent() {
        return adLTVOneDayTop40Percent;
    }

    public String getAdLTVOneDayTop50Percent() {
        return adLTVOneDayTop50Percent;
    }

    public void setAdLTVOneDayTop10Percent(String adLTVOneDayTop10Percent) {
        this.adLTVOneDayTop10Percent = adLTVOneDayTop10Percent;
    }

    public void setAdLTVOneDayTop20Percent(String adLTVOneDayTop20Percent) {
        this.adLTVOneDayTop20Percent = adLTVOneDayTop20Percent;
    }

    public void setAdLTVOneDayTop30Percent(String adLTVOneDayTop30Percent) {
        this.adLTVOneDayTop30Percent = adLTVOneDayTop30Percent;
    }

    public void setAdLTVOneDayTop40Percent(String adLTVOneDayTop40Percent) {
        this.adLTVOneDayTop40Percent = adLTVOneDayTop40Percent;
    }

    public void setAdLTVOneDayTop50Percent(String adLTVOneDayTop50Percent) {
        this.adLTVOneDayTop50Percent = adLTVOneDayTop50Percent;
    }

    /**
     * JSONObject.put removes a key whose value is null, so fields set to null through the setters
     * are absent from the output. An exception leaves the object as filled so far.
     */
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("adLTVOneDayTop10Percent", adLTVOneDayTop10Percent);
            jsonObject.put("adLTVOneDayTop20Percent", adLTVOneDayTop20Percent);
            jsonObject.put("adLTVOneDayTop30Percent", adLTVOneDayTop30Percent);
            jsonObject.put("adLTVOneDayTop40Percent", adLTVOneDayTop40Percent);
            jsonObject.put("adLTVOneDayTop50Percent", adLTVOneDayTop50Percent);
        } catch (JSONException e) {
        }
        return jsonObject.toString();
    }

}
