/*
 * Sets the revenue AppLovin reports per impression, shows rewarded ads through the script, and
 * checks the revenue that reaches the script, Firebase, ThinkingData and Adjust, along with the
 * threshold events. One 0.006 impression and two 0.05 impressions are shown, each followed by
 * Host.back to close the ad.
 */
package com.cocos.game.ads;

import static com.cocos.game.ads.AdTests.AD_CONF;
import static com.cocos.game.ads.AdTests.firebase;
import static com.cocos.game.ads.AdTests.json;
import static com.cocos.game.ads.AdTests.show;
import static com.cocos.game.ads.AdTests.toScript;
import static com.cocos.game.ads.AdTests.tracked;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adjust.sdk.Adjust;
import com.applovin.sdk.AppLovinStandIn;
import com.cocos.game.Host;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Ad revenue: each paid impression reaches the script and the analytics; the running total fires at
 * each 0.01 reached, the day's total each LTV tier of the config (0.05, 0.1, ...) once.
 */
@RunWith(RobolectricTestRunner.class)
public class AdRevenueTest {

    @Test
    public void reportsEachImpressionsRevenueAndTheThresholdsItCrosses() {
        // 0.006 is below 0.01, so the first impression fires no running-total event.
        AppLovinStandIn.revenue = 0.006;
        AdTests.launch();
        Host.script("updateAppRemoteConfig", AD_CONF);

        Host.script("showRewardedAd", show("v1", "reward_max", "Rewarded"));
        JSONObject revenue = toScript("onAdRevenue").get(0);
        assertEquals(0.006, revenue.optDouble("ad_revenue"), 0);
        assertEquals("reward_max", revenue.optString("ad_unit_id"));
        assertEquals("Applovin", revenue.optString("mediation_source"));
        assertEquals(0.006, firebase("Ad_Impression_Revenue").get(0).optDouble("value"), 0);
        assertEquals(0.006, tracked("ad_revenue").get(0).optDouble("ad_revenue"), 0);
        Adjust.Record adjust = Adjust.getRecords().stream().filter(r -> r.kind.equals("ad_revenue")).findFirst().get();
        assertEquals(0.006, json(adjust.props).optDouble("revenue"), 0);
        assertTrue(firebase("Total_Ads_Revenue_001").isEmpty());

        // Loads from now on are worth 0.05.
        AppLovinStandIn.revenue = 0.05;
        Host.back();
        Host.script("showRewardedAd", show("v2", "reward_max", "Rewarded"));
        Host.back();
        Host.script("showRewardedAd", show("v3", "reward_max", "Rewarded"));
        Host.back();

        assertEquals(3, toScript("onAdRevenue").size());
        List<JSONObject> totals = firebase("Total_Ads_Revenue_001");
        // Two running-total events: v2 takes the total from 0.006 to 0.056, which crosses 0.01,
        // and the total restarts; v3 then adds 0.05. So the values are 0.056 and then 0.05.
        assertEquals(2, totals.size());
        assertEquals(0.056, totals.get(0).optDouble("value"), 0);
        assertEquals(0.05, totals.get(1).optDouble("value"), 0);
        List<String> tiers = new ArrayList<>();
        for (FirebaseAnalytics.Record record : FirebaseAnalytics.getRecords()) {
            if (record.name.startsWith("MAG_LTV1day_")) {
                tiers.add(record.name + " " + json(record.props).optString("ad_taichi_threshold"));
            }
        }
        // The day's total passes 0.05 at 0.056 and 0.1 at 0.106, and each tier fires once with its
        // threshold.
        assertEquals(List.of("MAG_LTV1day_Top50Percent 0.05", "MAG_LTV1day_Top40Percent 0.1"), tiers);
        // The tier event carries the day's total at the moment it crossed, 0.106, not the 0.1
        // threshold.
        assertEquals(0.106, firebase("MAG_LTV1day_Top40Percent").get(0).optDouble("value"), 0);
    }
}
