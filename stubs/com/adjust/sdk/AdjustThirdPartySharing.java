// Stand-in for the Adjust SDK's AdjustThirdPartySharing.
package com.adjust.sdk;

import org.json.JSONException;
import org.json.JSONObject;

public class AdjustThirdPartySharing {
    final Boolean isEnabled;
    final JSONObject granularOptions = new JSONObject();

    public AdjustThirdPartySharing(Boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    public void addGranularOption(String partnerName, String key, String value) {
        try {
            JSONObject partner = granularOptions.optJSONObject(partnerName);
            if (partner == null) {
                partner = new JSONObject();
                granularOptions.put(partnerName, partner);
            }
            partner.put(key, value);
        } catch (JSONException e) {
            // a null partner name or key is not kept
        }
    }
}
