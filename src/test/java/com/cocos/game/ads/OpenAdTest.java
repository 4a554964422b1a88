package com.cocos.game.ads;

import static com.cocos.game.ads.AdTests.AD_CONF;
import static com.cocos.game.ads.AdTests.toScript;
import static com.cocos.game.ads.AdTests.tracked;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cocos.game.AppActivity;
import com.cocos.game.Host;
import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.MobileAdsStandIn;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An app-open ad from the cache of the script's default space, and one with nothing cached. */
@RunWith(RobolectricTestRunner.class)
public class OpenAdTest {

    private static final String OPEN = "{\"requestId\":\"%s\",\"adSpaceId\":\"\",\"name\":\"resume\",\"is_cached\":true}";

    @Test
    public void showsTheCachedOpenAdAndFailsWhenNoneIsCached() {
        AdTests.launch();
        Host.script("updateAppRemoteConfig", AD_CONF);
        // The space cannot be loaded again after this show.
        MobileAdsStandIn.failingAdUnits.add("PLACEHOLDER_GO_OPEN");

        Host.script("showOpenAd", String.format(OPEN, "o1"));
        assertEquals("Appopen", tracked("ad_trigger").get(0).optString("ad_format"));
        assertTrue(Host.top() instanceof AdActivity);
        // The game hears of it when it is in front again.
        assertTrue(Host.sentToScript("onOpenAdShow").isEmpty());
        Host.back();
        assertTrue(Host.top() instanceof AppActivity);
        assertEquals("{\"requestId\":\"o1\",\"ad_source\":\"Admob\"}", toScript("onOpenAdShow").get(0).toString());
        assertEquals("o1", toScript("onOpenAdHide").get(0).optString("requestId"));
        // The 5 s timeout was cancelled by the answer.
        Host.advance(Duration.ofSeconds(6));
        assertTrue(Host.sentToScript("onOpenAdFailed").isEmpty());

        Host.script("showOpenAd", String.format(OPEN, "o2"));
        assertEquals("{\"requestId\":\"o2\",\"failedType\":\"other\"}", toScript("onOpenAdFailed").get(0).toString());
        assertEquals(1, toScript("onOpenAdFailed").size());
        assertTrue(Host.top() instanceof AppActivity);
    }
}
