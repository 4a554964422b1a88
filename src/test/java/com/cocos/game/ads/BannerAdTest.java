/*
 * Shows the AdMob banner space banner_go through the script and checks that it sits at the bottom
 * centre of the content view. It also checks that its show reaches the script and its impression
 * is tracked. Hiding it then removes it and reports a close with the same payload as the show.
 */
package com.cocos.game.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.widget.FrameLayout;

import com.cocos.game.Host;
import com.cocos.game.adc.ui.AdcView;
import com.google.android.gms.ads.AdView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BannerAdTest {

    @Test
    public void showBannerAdPutsTheBannerUnderTheGameUntilHidden() throws Exception {
        AdScreens.launch();

        Host.script("showBannerAd", "{\"requestId\":\"b1\",\"adSpaceId\":\"banner_go\",\"nativeBannerLayoutType\":0,\"name\":\"game\"}");

        AdcView banner = AdScreens.adView(android.R.id.content);
        assertTrue(banner.getChildAt(0) instanceof AdView);
        // The banner is docked by its FrameLayout gravity, bottom and horizontally centred.
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        assertEquals(List.of("{\"requestId\":\"b1\",\"ad_source\":\"Admob\"}"), Host.sentToScript("onBannerAdShow"));
        // The tracked ad_unit_id carries the space id, not the SDK's unit.
        assertEquals("banner_go", AdScreens.tracked("ad_impression").get(0).getString("ad_unit_id"));

        Host.script("hideBannerAd", "");
        assertTrue(AdScreens.adViews(android.R.id.content).isEmpty());
        assertEquals(List.of("{\"requestId\":\"b1\",\"ad_source\":\"Admob\"}"), Host.sentToScript("onBannerAdClosed"));
    }
}
