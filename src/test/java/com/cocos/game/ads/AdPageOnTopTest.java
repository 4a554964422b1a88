/*
 * Uses AdScreens with a config that names native, banner, MREC and open spaces, makes the AppLovin
 * native unit fail, and opens the native open-ad page. While that page is on top, native, banner
 * and MREC requests are checked to fail and leave the page in place. Tapping the page's
 * call-to-action button then returns to the game, and the open ad reports both show and hide.
 */
package com.cocos.game.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.applovin.sdk.AppLovinStandIn;
import com.cocos.game.AppActivity;
import com.cocos.game.Host;
import com.cocos.game.adc.ui.activity.AdcOpenNativeAdActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import piano.tiles.pop.music.game.beat.tunes.master.R;

/** Requests that find no ad, or an ad page on top, fail; a click on the native open ad closes its page. */
@RunWith(RobolectricTestRunner.class)
public class AdPageOnTopTest {

    @Test
    public void requestsFailWhileAnAdPageIsOnTopAndAClickClosesTheOpenPage() throws Exception {
        AppLovinStandIn.failingAdUnits.add("PLACEHOLDER_MAX_NATIVE");
        AdScreens.launch();

        Host.script("showNativeAd", "{\"requestId\":\"n0\",\"adSpaceId\":\"native_max\",\"layoutType\":0}");
        assertTrue(Host.top() instanceof AppActivity);
        // Native failures are sent as the bare requestId, unlike the banner and MREC failures,
        // which send JSON with a failedType.
        assertEquals(List.of("n0"), Host.sentToScript("onNativeAdFailed"));

        Host.script("showOpenAd", "{\"requestId\":\"o1\",\"adSpaceId\":\"native_go\",\"name\":\"open\",\"is_cached\":true}");
        assertTrue(Host.top() instanceof AdcOpenNativeAdActivity);
        // templateOf matches the ad view's tree against the known layouts; here it finds the
        // Google open-ad template in the page's container.
        assertEquals("adc_native_open_go_custom", AdScreens.templateOf(AdScreens.adView(R.id.fl_container)));

        Host.script("showNativeAd", "{\"requestId\":\"n1\",\"adSpaceId\":\"native_go\",\"layoutType\":0}");
        Host.script("showBannerAd", "{\"requestId\":\"b1\",\"adSpaceId\":\"banner_go\",\"nativeBannerLayoutType\":0}");
        Host.script("showMRECAd", "{\"requestId\":\"m1\",\"adSpaceId\":\"mrec_max\",\"cacheOnly\":true,\"pos\":1}");
        assertTrue(Host.top() instanceof AdcOpenNativeAdActivity);
        // n1 is added after n0, so the native request made while the page is up fails as well.
        assertEquals(List.of("n0", "n1"), Host.sentToScript("onNativeAdFailed"));
        assertEquals(List.of("{\"requestId\":\"b1\",\"failedType\":\"other\"}"), Host.sentToScript("onBannerAdFailed"));
        assertEquals(List.of("{\"requestId\":\"m1\",\"failedType\":\"other\"}"), Host.sentToScript("onMrecAdFailed"));

        AdScreens.tap(R.id.adc_btn_cta);
        assertTrue(Host.top() instanceof AppActivity);
        // The click's ad_position, open, matches the name sent with o1.
        assertEquals("open", AdScreens.tracked("ad_click").get(0).getString("ad_position"));
        assertEquals(List.of("o1"), AdScreens.requestIds("onOpenAdShow"));
        assertEquals(List.of("o1"), AdScreens.requestIds("onOpenAdHide"));
        // No ad view is left in the game's content view after the page closes.
        assertTrue(AdScreens.adViews(android.R.id.content).isEmpty());
    }
}
