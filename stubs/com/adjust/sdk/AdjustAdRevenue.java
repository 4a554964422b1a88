// Stand-in for the Adjust SDK's AdjustAdRevenue.
package com.adjust.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unlike the Adjust SDK's AdjustAdRevenue, this stub has no callback or partner parameters; it
 * only holds the values the setters take.
 */
public class AdjustAdRevenue {
    final String source;
    private Double revenue;
    private String currency;
    private Integer adImpressionsCount;
    private String adRevenueNetwork;
    private String adRevenueUnit;

    public AdjustAdRevenue(String source) {
        this.source = source;
    }

    public void setRevenue(Double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }

    public void setAdImpressionsCount(Integer adImpressionsCount) {
        this.adImpressionsCount = adImpressionsCount;
    }

    public void setAdRevenueNetwork(String adRevenueNetwork) {
        this.adRevenueNetwork = adRevenueNetwork;
    }

    public void setAdRevenueUnit(String adRevenueUnit) {
        this.adRevenueUnit = adRevenueUnit;
    }

    /** The values set, as JSON text (unset ones left out). */
    String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("currency", currency);
            json.put("adImpressionsCount", adImpressionsCount);
            json.put("adRevenueNetwork", adRevenueNetwork);
            json.put("adRevenueUnit", adRevenueUnit);
            json.put("revenue", revenue);
        } catch (JSONException e) {
            // a NaN or infinite revenue: kept as text
            try {
                json.put("revenue", String.valueOf(revenue));
            } catch (JSONException ignored) {
            }
        }
        return json.toString();
    }
}
