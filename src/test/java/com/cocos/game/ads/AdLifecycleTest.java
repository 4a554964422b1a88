/*
 * Makes the AppLovin interstitial unit and the Google rewarded unit fail. It then moves the clock,
 * and moves the app between foreground and background, counting ThinkingData records per space by
 * their ad_is_background flag. count filters AdTests.tracked by that flag, so foreground and
 * background preloads and retries are checked separately.
 */
package com.cocos.game.ads;

import static com.cocos.game.ads.AdTests.tracked;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.applovin.sdk.AppLovinStandIn;
import com.cocos.game.Host;
import com.google.android.gms.ads.MobileAdsStandIn;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's lifecycle and the load retries: a failed preload is retried 30 s later (not a Google no-fill), going
 * to the background preloads every space without an ad, in the background a space is retried
 * twice, and coming back allows that again.
 */
@RunWith(RobolectricTestRunner.class)
public class AdLifecycleTest {

    private static final String MAX = "interstitial_max";

    private static int count(String event, String spaceId, boolean background) {
        int count = 0;
        for (JSONObject props : tracked(event, spaceId)) {
            if (props.optBoolean("ad_is_background") == background) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void retriesFailedPreloadsAndPreloadsInTheBackground() {
        AppLovinStandIn.failingAdUnits.add("PLACEHOLDER_MAX_INTERSTITIAL");
        MobileAdsStandIn.failingAdUnits.add("PLACEHOLDER_GO_REWARD");
        AdTests.launch();
        // The two failures carry different codes, 204 from AppLovin and 3 from Google, and only
        // the first is retried below.
        assertEquals(204, tracked("ad_preload_fail", MAX).get(0).optInt("error_code"));
        assertEquals(3, tracked("ad_preload_fail", "reward_go").get(0).optInt("error_code"));

        // 31 s is just past the 30 s retry delay, so exactly one foreground retry of the MAX space
        // has run.
        Host.advance(Duration.ofSeconds(31));
        assertEquals(1, count("ad_preload_retry", MAX, false));
        assertTrue(tracked("ad_preload_retry", "reward_go").isEmpty());

        Host.background();
        assertEquals(1, count("ad_preload", MAX, true));
        assertEquals(1, count("ad_preload", "reward_go", true));
        assertEquals(1, tracked("ad_preload", "interstitial_go").size());
        Host.advance(Duration.ofMinutes(3));
        // Three minutes in the background give only two background retries of the MAX space.
        assertEquals(2, count("ad_preload_retry", MAX, true));

        Host.foreground();
        // A round trip to the foreground resets that limit, so the next background period brings a
        // second background preload and a third background retry.
        Host.background();
        Host.advance(Duration.ofSeconds(31));
        assertEquals(2, count("ad_preload", MAX, true));
        assertEquals(3, count("ad_preload_retry", MAX, true));

        AppLovinStandIn.failingAdUnits.clear();
        Host.advance(Duration.ofSeconds(30));
        // Once the unit no longer fails, the next retry 30 s later succeeds and is tracked as a
        // background retry success.
        assertEquals(1, count("ad_preload_retry_succ", MAX, true));
    }
}
