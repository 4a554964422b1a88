/*
 * Plays an interstitial from the config's default space through its show, a click and a close.
 * Meanwhile it asks canTriggerFullScreenAd and getAdShowingStatus, whose replies come only once
 * the game is in front again. A second remote config then moves the default to a MAX space, which
 * opens the AppLovin screen and marks its revenue as the new user's first.
 */
package com.cocos.game.ads;

import static com.cocos.game.ads.AdTests.AD_CONF;
import static com.cocos.game.ads.AdTests.show;
import static com.cocos.game.ads.AdTests.tap;
import static com.cocos.game.ads.AdTests.toScript;
import static com.cocos.game.ads.AdTests.tracked;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.applovin.adview.AppLovinFullscreenActivity;
import com.cocos.game.AppActivity;
import com.cocos.game.Host;
import com.google.android.gms.ads.AdActivity;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An interstitial from the script's default space (show, click, close), what
 * canTriggerFullScreenAd and getAdShowingStatus answer meanwhile, and a new default space.
 */
@RunWith(RobolectricTestRunner.class)
public class InterstitialAdTest {

    @Test
    public void showsClicksAndClosesTheConfiguredInterstitial() {
        AdTests.launch();
        Host.script("updateAppRemoteConfig", AD_CONF);

        // An empty spaceId takes the config's interstitial default, interstitial_go, an AdMob
        // space, so AdActivity opens.
        Host.script("showInterstitialAd", show("i1", "", "Interstitial"));
        JSONObject trigger = tracked("ad_trigger").get(0);
        assertEquals("Interstitial", trigger.optString("ad_format"));
        assertEquals("i1", trigger.optString("requestId"));
        assertTrue(Host.top() instanceof AdActivity);
        assertEquals("{\"requestId\":\"i1\",\"ad_source\":\"Admob\"}", toScript("onInterstitialAdShow").get(0).toString());
        assertEquals("interstitial_go", toScript("onAdRevenue").get(0).optString("ad_unit_id"));
        assertEquals("level_end", tracked("ad_impression").get(0).optString("ad_position"));
        // Answered when the game is in front again, as seen now.
        Host.script("canTriggerFullScreenAd", "{\"requestId\":\"c1\",\"format\":1}");
        // Unlike the other calls, getAdShowingStatus takes a bare request id rather than JSON.
        Host.script("getAdShowingStatus", "s1");

        // tap searches the ad screen's view tree for the TextView reading "Learn more" and clicks
        // it. The click is sent to the script as the format name and tracked as ad_click.
        tap("Learn more");
        assertEquals(Arrays.asList("Interstitial"), Host.sentToScript("onFullScreenAdClick"));
        assertEquals("interstitial_go", tracked("ad_click").get(0).optString("ad_unit_id"));
        // With the ad still in front, the c1 query has no reply yet.
        assertTrue(toScript("onAdCanTriggerFullScreenRep").isEmpty());

        // After back, c1 and s1 answer with the state while the ad was up: canTrigger false,
        // isShowing true. c2 and s2, asked with the game in front, answer the reverse.
        Host.back();
        assertTrue(Host.top() instanceof AppActivity);
        assertEquals("i1", toScript("onInterstitialAdClosed").get(0).optString("requestId"));
        assertFalse(toScript("onAdCanTriggerFullScreenRep").get(0).optBoolean("canTrigger"));
        assertTrue(toScript("OnGetAdShowingStatusRep").get(0).optBoolean("isShowing"));
        Host.script("canTriggerFullScreenAd", "{\"requestId\":\"c2\",\"format\":1}");
        Host.script("getAdShowingStatus", "s2");
        assertTrue(toScript("onAdCanTriggerFullScreenRep").get(1).optBoolean("canTrigger"));
        assertFalse(toScript("OnGetAdShowingStatusRep").get(1).optBoolean("isShowing"));

        // A new remote config changes the default space.
        Host.script("updateAppRemoteConfig", AD_CONF.replace("\"interstitial_go\"", "\"interstitial_max\""));
        // interstitial_max is a MAX space, so the AppLovin full-screen activity opens and
        // ad_source reads AL-MAX.
        Host.script("showInterstitialAd", show("i2", "", "Interstitial"));
        assertTrue(Host.top() instanceof AppLovinFullscreenActivity);
        assertEquals("AL-MAX", toScript("onInterstitialAdShow").get(1).optString("ad_source"));
        // The config's firstInterstitial space: its revenue is the new user's first.
        assertFalse(toScript("onAdRevenue").get(0).optBoolean("is_newuser_first"));
        assertTrue(toScript("onAdRevenue").get(1).optBoolean("is_newuser_first"));
        Host.back();
        // The last close is read because closes from earlier in the test are in the same list.
        List<JSONObject> closed = toScript("onInterstitialAdClosed");
        assertEquals("i2", closed.get(closed.size() - 1).optString("requestId"));
    }
}
