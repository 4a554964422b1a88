/*
 * Shows a rewarded ad from the AdMob space reward_go after launch and the remote config. It then
 * clears the show callback and paid listener on MobileAdsStandIn.showing, so the ad screen opens
 * but never reports an impression. The fake clock is advanced in two steps to pin the 5 s limit,
 * after which the test checks that the game is back in front and what the script was told.
 */
package com.cocos.game.ads;

import static com.cocos.game.ads.AdTests.AD_CONF;
import static com.cocos.game.ads.AdTests.show;
import static com.cocos.game.ads.AdTests.toScript;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cocos.game.AppActivity;
import com.cocos.game.Host;
import com.cocos.lib.JsbBridgeWrapper;
import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.MobileAdsStandIn;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A full-screen ad whose screen opens but never reports its impression is closed after 5 s. */
@RunWith(RobolectricTestRunner.class)
public class AdWatchdogTest {

    @Test
    public void closesAStuckRewardedAdWithoutReward() {
        AdTests.launch();
        Host.script("updateAppRemoteConfig", AD_CONF);

        // The event is fired directly and only the main looper is idled, so the callbacks can
        // still be cleared before Host.settle lets the ad screen run.
        JsbBridgeWrapper.getInstance().triggerScriptEvent("showRewardedAd", show("d1", "reward_go", "Rewarded"));
        shadowOf(Looper.getMainLooper()).idle();
        // The SDK opens its screen but never reports the show.
        MobileAdsStandIn.showing.callback = null;
        MobileAdsStandIn.showing.paidListener = null;
        Host.settle();
        assertTrue(Host.top() instanceof AdActivity);

        // 4900 ms is still under the limit, so the ad screen stays. The next 100 ms reaches
        // exactly 5000 ms and the game returns.
        Host.advance(Duration.ofMillis(4900));
        assertTrue(Host.top() instanceof AdActivity);
        Host.advance(Duration.ofMillis(100));
        assertTrue(Host.top() instanceof AppActivity);
        // The forced close still answers the reward request, with isRewardEarned false, and closes
        // d1, but no show is ever reported.
        assertEquals(Arrays.asList("{\"requestId\":\"d1\",\"isRewardEarned\":false}"), Host.sentToScript("onRewardEarned"));
        assertEquals("d1", toScript("onRewardedAdClosed").get(0).optString("requestId"));
        assertTrue(Host.sentToScript("onRewardedAdShow").isEmpty());
    }
}
