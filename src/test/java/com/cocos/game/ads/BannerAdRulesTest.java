/*
 * Sends banner requests through the script bridge and checks the content view. It checks which ad
 * view is there, which template the native banner got from nativeBannerLayoutType, and which show
 * and close events the script receives. It also checks that a hide sent before a banner appears
 * leaves nothing, and that closing the game's screen detaches the banner.
 */
package com.cocos.game.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cocos.game.Host;
import com.cocos.game.adc.ui.AdcView;
import com.cocos.lib.JsbBridgeWrapper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Native banners by layout type, one banner at a time, a hide before the ad arrives, the game's end. */
@RunWith(RobolectricTestRunner.class)
public class BannerAdRulesTest {

    @Test
    public void nativeBannersReplaceEachOtherAndAHideCancelsAPendingOne() throws Exception {
        AdScreens.launch();

        Host.script("showBannerAd", "{\"requestId\":\"b1\",\"adSpaceId\":\"native_max\",\"nativeBannerLayoutType\":2}");
        // Layout type 2 on native_max gives the _custom_2 template, while type 0 on native_go
        // below gives the plain _custom one.
        assertEquals("adc_native_banner_max_custom_2", AdScreens.templateOf(AdScreens.adView(android.R.id.content)));
        Host.script("showBannerAd", "{\"requestId\":\"b2\",\"adSpaceId\":\"native_go\",\"nativeBannerLayoutType\":0}");
        AdcView banner = AdScreens.adView(android.R.id.content);
        assertEquals("adc_native_banner_go_custom", AdScreens.templateOf(banner));
        // b2 replaces b1 without any close being reported for b1.
        assertEquals(List.of("b1", "b2"), AdScreens.requestIds("onBannerAdShow"));
        assertTrue(Host.sentToScript("onBannerAdClosed").isEmpty());

        Host.script("hideBannerAd", "");
        // b3 is requested without settling and hidden at once, so it never reports a show. Only
        // b2, the banner on screen, reports a close.
        JsbBridgeWrapper.getInstance().triggerScriptEvent("showBannerAd", "{\"requestId\":\"b3\",\"adSpaceId\":\"banner_go\"}");
        Host.script("hideBannerAd", "");
        assertTrue(AdScreens.adViews(android.R.id.content).isEmpty());
        assertEquals(List.of("b1", "b2"), AdScreens.requestIds("onBannerAdShow"));
        assertEquals(List.of("b2"), AdScreens.requestIds("onBannerAdClosed"));

        Host.script("showBannerAd", "{\"requestId\":\"b4\",\"adSpaceId\":\"banner_go\"}");
        banner = AdScreens.adView(android.R.id.content);
        // Finishing the activity that holds b4 must remove the banner from its parent.
        Host.top().finish();
        Host.settle();
        assertEquals(null, banner.getParent());
    }
}
