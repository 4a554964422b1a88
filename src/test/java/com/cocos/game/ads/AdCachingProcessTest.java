/*
 * Drives the ad cache from the script side through Host.script and reads the replies the app sends
 * back through AdTests.toScript, which returns every reply of an event so far, in order. The one
 * test walks through the error replies of startAdCachingProcess, a successful cache and its
 * status, expiry after the config's keep time, two overlapping requests for one space, and eight
 * equal-priority spaces preloaded when the app goes to the background. The helpers build the
 * request JSON by string concatenation.
 */
package com.cocos.game.ads;

import static com.cocos.game.ads.AdTests.AD_CONF;
import static com.cocos.game.ads.AdTests.toScript;
import static com.cocos.game.ads.AdTests.tracked;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cocos.game.Host;
import com.cocos.game.adc.AdcManagerHelper;
import com.cocos.lib.JsbBridgeWrapper;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The ad cache: startAdCachingProcess and getAdCacheStatus from the script, the ads expiring from the
 * cache, and more spaces to cache at once than may load together.
 */
@RunWith(RobolectricTestRunner.class)
public class AdCachingProcessTest {

    private static String caching(String requestId, String spaceId) {
        // A null spaceId leaves the adSpaceId key out entirely, while an empty string sends it
        // empty; the test expects different error codes for the two.
        return "{\"requestId\":\"" + requestId + "\"" + (spaceId == null ? "" : ",\"adSpaceId\":\"" + spaceId + "\"") + "}";
    }

    private static String status(String requestId, String spaceId) {
        return "{\"requestId\":\"" + requestId + "\",\"type\":2,\"adSpaceId\":\"" + spaceId + "\"}";
    }

    @Test
    public void cachesSpacesOnRequestAndReportsTheCache() {
        AdTests.launch();
        // k1 is sent before the remote config and gets -102; after the config, k2 with an empty id
        // gets -101, and k3 with no id key gets -103.
        Host.script("startAdCachingProcess", caching("k1", "reward_go"));
        Host.script("updateAppRemoteConfig", AD_CONF);
        Host.script("startAdCachingProcess", caching("k2", ""));
        Host.script("startAdCachingProcess", caching("k3", null));
        Host.script("startAdCachingProcess", caching("k4", "no_such_space"));
        Host.script("startAdCachingProcess", caching("k5", "reward_go"));
        List<JSONObject> replies = toScript("onAdCachingProcessRep");
        assertEquals(-102, replies.get(0).optInt("errorCode"));
        assertEquals(-101, replies.get(1).optInt("errorCode"));
        assertEquals(-103, replies.get(2).optInt("errorCode"));
        assertEquals("{\"requestId\":\"k4\",\"isSuccess\":false,\"errorCode\":-1,\"errorMessage\":\"No space config\"}", replies.get(3).toString());
        // Only k5 succeeds, and its reply adds ad_source and revenue fields that the failure
        // replies lack.
        assertEquals("{\"requestId\":\"k5\",\"isSuccess\":true,\"errorCode\":0,\"ad_source\":\"Admob\",\"revenue\":-1}", replies.get(4).toString());

        Host.script("getAdCacheStatus", status("g1", "reward_go"));
        JSONObject cached = toScript("onAdCacheStatusRep").get(0);
        assertTrue(cached.optBoolean("isCached"));
        assertEquals(1, cached.optInt("cacheCount"));
        assertEquals("Admob", cached.optString("ad_source"));

        // The config keeps ads for an hour.
        Host.advance(Duration.ofMinutes(61));
        // 61 minutes is past the 60-minute keep time, so g2 gets isCached false, a count of 0 and
        // resultCode 2, with no ad_source.
        Host.script("getAdCacheStatus", status("g2", "reward_go"));
        assertEquals("{\"requestId\":\"g2\",\"isCached\":false,\"cacheCount\":0,\"resultCode\":2}", toScript("onAdCacheStatusRep").get(1).toString());
        // Two requests while the space loads: one load, both answered.
        JsbBridgeWrapper.getInstance().triggerScriptEvent("startAdCachingProcess", caching("k6", "reward_go"));
        JsbBridgeWrapper.getInstance().triggerScriptEvent("startAdCachingProcess", caching("k7", "reward_go"));
        Host.settle();
        replies = toScript("onAdCachingProcessRep");
        assertEquals("k6", replies.get(5).optString("requestId"));
        assertEquals("k7", replies.get(6).optString("requestId"));
        assertTrue(replies.get(6).optBoolean("isSuccess"));
        assertEquals(2, tracked("ad_preload", "reward_go").size());

        // Eight spaces of one priority, none cached: six load at once, the others wait their turn.
        StringBuilder spaces = new StringBuilder();
        for (int i = 1; i <= 8; i++) {
            spaces.append(i == 1 ? "" : ",").append("{\"spaceId\":\"q").append(i).append("\",\"format\":2,\"cacheSwitch\":1,")
                    .append("\"priority\":5,\"adSources\":[{\"adSource\":\"GO\",\"placementId\":\"Q").append(i)
                    .append("\",\"cacheTime\":3600000}]}");
        }
        // The eight-space config is set directly on AdcManagerHelper rather than sent through the
        // script.
        AdcManagerHelper.getInstance().updateMagnetConfig("{\"spaces\":[" + spaces + "]}");
        // Going to the background starts the preloads. Each of q1 to q8 must end with exactly one
        // ad_preload_succ, so the spaces beyond the concurrent limit are loaded later, not
        // dropped.
        Host.background();
        for (int i = 1; i <= 8; i++) {
            assertEquals("q" + i, 1, tracked("ad_preload_succ", "q" + i).size());
        }
    }
}
