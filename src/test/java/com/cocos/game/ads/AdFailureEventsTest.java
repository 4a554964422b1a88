/*
 * Sends show requests that cannot succeed and checks the failure event and failedType the script
 * receives for each. The cases are: no remote config, a failed load, an unknown space, ad SDKs not
 * yet initialised, and the app in the background. A Google interstitial unit is made to fail
 * before launch, and AdcManager's initialised flag is cleared by reflection to reach the
 * uninitialised path. failedTypes collects the distinct failedType values sent for one requestId,
 * because one request can be answered by more than one event.
 */
package com.cocos.game.ads;

import static com.cocos.game.ads.AdTests.AD_CONF;
import static com.cocos.game.ads.AdTests.show;
import static com.cocos.game.ads.AdTests.toScript;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.applovin.adview.AppLovinFullscreenActivity;
import com.cocos.game.AppActivity;
import com.cocos.game.Host;
import com.cocos.game.adc.AdcManager;
import com.google.android.gms.ads.MobileAdsStandIn;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The harmless mistakes and failures: each request is answered with its failure event. */
@RunWith(RobolectricTestRunner.class)
public class AdFailureEventsTest {

    @Test
    public void answersEachFailedRequestWithItsFailureEvent() throws Exception {
        // Set before AdTests.launch so every load of this unit fails from the start.
        MobileAdsStandIn.failingAdUnits.add("PLACEHOLDER_GO_INTERSTITIAL");
        AdTests.launch();

        // Before the script sent its remote config.
        Host.script("showInterstitialAd", show("f1", "interstitial_max", "Interstitial"));
        assertEquals("{\"requestId\":\"f1\",\"failedType\":\"other\"}", toScript("onInterstitialAdFailed").get(0).toString());

        Host.script("updateAppRemoteConfig", AD_CONF);
        // Nothing cached and the load fails.
        Host.script("showInterstitialAd", show("f2", "interstitial_go", "Interstitial"));
        assertEquals("{\"requestId\":\"f2\",\"failedType\":\"request\"}", toScript("onInterstitialAdFailed").get(1).toString());
        // Exactly two interstitial failures so far, so f2 was answered only once.
        assertEquals(2, toScript("onInterstitialAdFailed").size());

        // A space the config lacks.
        Host.script("showRewardedAd", show("f3", "no_such_space", "Rewarded"));
        // An unknown rewarded space draws two failure events for f3, one request and one other, so
        // a set is compared rather than a single reply.
        assertEquals(failedTypes("f3", "onRewardedAdFailed"), Set.of("request", "other"));
        Host.script("showOpenAd", "{\"requestId\":\"f4\",\"adSpaceId\":\"no_such_space\"}");
        assertEquals("{\"requestId\":\"f4\",\"failedType\":\"other\"}", toScript("onOpenAdFailed").get(0).toString());

        // Before the ad SDKs are initialised: the request fails and starts the init.
        Field initialized = AdcManager.class.getDeclaredField("isInitialized");
        initialized.setAccessible(true);
        ((AtomicBoolean) initialized.get(AdcManager.getInstance())).set(false);
        Host.script("showRewardedAd", show("f5", "reward_max", "Rewarded"));
        assertTrue(failedTypes("f5", "onRewardedAdFailed").contains("request"));
        // settleUntil lets the app run until isInit reports true again, after the init that the
        // failed f5 request started.
        AdTests.settleUntil(() -> AdcManager.getInstance().isInit());
        Host.script("showRewardedAd", show("f6", "reward_max", "Rewarded"));
        // With the SDKs up, f6 opens the AppLovin fullscreen activity, and Host.back closes it so
        // the background case starts from the game screen.
        assertTrue(Host.top() instanceof AppLovinFullscreenActivity);
        Host.back();

        // In the background the ad is not shown.
        Host.background();
        Host.script("showInterstitialAd", show("f7", "interstitial_max", "Interstitial"));
        JSONObject failed = toScript("onInterstitialAdFailed").get(2);
        assertEquals("f7", failed.optString("requestId"));
        assertEquals("render", failed.optString("failedType"));
        // The render failure also carries an errorCode, -23 here, which the earlier failure
        // replies do not include.
        assertEquals(-23, failed.optInt("errorCode"));
        assertTrue(Host.top() instanceof AppActivity);
    }

    private static Set<String> failedTypes(String requestId, String event) {
        // A set, so repeated events of the same failedType for one request count once.
        Set<String> types = new HashSet<>();
        List<JSONObject> failures = toScript(event);
        for (JSONObject failure : failures) {
            if (requestId.equals(failure.optString("requestId"))) {
                types.add(failure.optString("failedType"));
            }
        }
        return types;
    }
}
