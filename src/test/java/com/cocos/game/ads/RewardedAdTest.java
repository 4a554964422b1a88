/*
 * Drives one rewarded ad through two shows. The script asks for the ad and the fullscreen activity
 * comes up. The show, revenue and click callbacks reach the script, and the reward is reported
 * only when the ad is closed. The AdTests helpers launch the game, build the show requests and
 * read what was tracked or sent to the script.
 */
package com.cocos.game.ads;

import static com.cocos.game.ads.AdTests.AD_CONF;
import static com.cocos.game.ads.AdTests.show;
import static com.cocos.game.ads.AdTests.tap;
import static com.cocos.game.ads.AdTests.toScript;
import static com.cocos.game.ads.AdTests.tracked;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.applovin.adview.AppLovinFullscreenActivity;
import com.cocos.game.AppActivity;
import com.cocos.game.Host;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A rewarded ad from the script's default space, its reward reported once per show. */
@RunWith(RobolectricTestRunner.class)
public class RewardedAdTest {

    @Test
    public void showsTheRewardedAdAndReportsOneRewardPerShow() {
        AdTests.launch();
        // AD_CONF goes through the script bridge before any show, so both show requests below run
        // with it in place.
        Host.script("updateAppRemoteConfig", AD_CONF);

        // The first show passes an empty unit, yet the revenue event below reports reward_max, the
        // unit the second show names explicitly.
        Host.script("showRewardedAd", show("w1", "", "Rewarded"));
        assertEquals("Rewarded", tracked("ad_trigger").get(0).optString("ad_format"));
        assertTrue(Host.top() instanceof AppLovinFullscreenActivity);
        assertEquals("{\"requestId\":\"w1\",\"ad_source\":\"AL-MAX\",\"mediation_source\":\"Applovin\"}",
                toScript("onRewardedAdShow").get(0).toString());
        assertEquals("reward_max", toScript("onAdRevenue").get(0).optString("ad_unit_id"));
        // A click is reported to the script under its format but earns nothing yet, because the
        // reward is held until the ad closes.
        tap("Learn more");
        assertEquals(Arrays.asList("Rewarded"), Host.sentToScript("onFullScreenAdClick"));
        assertTrue(Host.sentToScript("onRewardEarned").isEmpty());

        // Closing with back returns to AppActivity, and only then are the w1 reward and the closed
        // callback delivered.
        Host.back();
        assertTrue(Host.top() instanceof AppActivity);
        assertEquals(Arrays.asList("{\"requestId\":\"w1\",\"isRewardEarned\":true}"), Host.sentToScript("onRewardEarned"));
        assertEquals("w1", toScript("onRewardedAdClosed").get(0).optString("requestId"));

        // The space was loaded again after the close; the next show has its own reward.
        Host.script("showRewardedAd", show("w2", "reward_max", "Rewarded"));
        // Index 1 is used because the callback lists accumulate across both shows in this method.
        assertEquals("w2", toScript("onRewardedAdShow").get(1).optString("requestId"));
        Host.back();
        // Both rewards appear in order, each tied to its own request id, with no second one for
        // w1.
        assertEquals(Arrays.asList("{\"requestId\":\"w1\",\"isRewardEarned\":true}", "{\"requestId\":\"w2\",\"isRewardEarned\":true}"),
                Host.sentToScript("onRewardEarned"));
        assertEquals(2, toScript("onRewardedAdClosed").size());
        assertTrue(Host.sentToScript("onRewardedAdFailed").isEmpty());
    }
}
