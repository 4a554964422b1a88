/*
 * Opens the native ad page for space native_go with layout type 0 through the script. It checks
 * the template and the show and impression, then clicks the call-to-action after the countdown and
 * closes the page with the close area. It also checks the click and the close the script and
 * tracking receive.
 */
package com.cocos.game.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cocos.game.AppActivity;
import com.cocos.game.Host;
import com.cocos.game.adc.ui.AdcView;
import com.cocos.game.adc.ui.activity.AdcNativeAdActivity;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import piano.tiles.pop.music.game.beat.tunes.master.R;

@RunWith(RobolectricTestRunner.class)
public class NativeAdTest {

    @Test
    public void showNativeAdOpensThePageAndReportsShowClickAndClose() throws Exception {
        AdScreens.launch();

        Host.script("showNativeAd", "{\"requestId\":\"n1\",\"adSpaceId\":\"native_go\",\"layoutType\":0,\"name\":\"home\"}");

        assertTrue(Host.top() instanceof AdcNativeAdActivity);
        // The ad view sits in the page's fl_container. Layout type 0 on an AdMob space gives the
        // plain _custom template.
        AdcView ad = AdScreens.adView(R.id.fl_container);
        assertEquals("adc_native_go_custom", AdScreens.templateOf(ad));
        assertEquals(List.of("{\"requestId\":\"n1\",\"ad_source\":\"Admob\"}"), Host.sentToScript("onNativeAdShow"));
        JSONObject impression = AdScreens.tracked("ad_impression").get(0);
        assertEquals("n1", impression.getString("requestId"));
        assertEquals("native_go", impression.getString("ad_unit_id"));
        assertEquals("home", impression.getString("ad_position"));

        // Waits out the 3 s countdown before clicking.
        Host.advance(Duration.ofSeconds(3));
        ad.findViewById(R.id.adc_btn_cta).performClick();
        Host.settle();
        // The click is sent to the script as the format name Native, not a JSON payload.
        assertEquals(List.of("Native"), Host.sentToScript("onNativeAdClick"));
        JSONObject click = AdScreens.tracked("ad_click").get(0);
        assertEquals("Native", click.getString("ad_format"));
        assertEquals("native_go", click.getString("ad_unit_id"));

        // After the countdown, a tap on the close area returns to the game and reports a close
        // with the same payload as the show.
        AdScreens.tap(R.id.v_close_area);
        assertTrue(Host.top() instanceof AppActivity);
        assertEquals(List.of("{\"requestId\":\"n1\",\"ad_source\":\"Admob\"}"), Host.sentToScript("onNativeAdClosed"));
    }
}
