/*
 * A click on the first native impression, followed by two more impressions, which still get the
 * normal templates. NativeAdTemplateTest runs the same sequence without a click and gets the big
 * templates.
 */
package com.cocos.game.ads;

import static org.junit.Assert.assertEquals;

import com.cocos.game.Host;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import piano.tiles.pop.music.game.beat.tunes.master.R;

/** A click on the first impression keeps the normal templates for good. */
@RunWith(RobolectricTestRunner.class)
public class NativeAdFirstClickTest {

    @Test
    public void aClickOnTheFirstImpressionKeepsTheNormalTemplates() {
        AdScreens.launch();

        Host.script("showNativeAd", "{\"requestId\":\"n1\",\"adSpaceId\":\"native_max\",\"layoutType\":0,\"name\":\"home\"}");
        assertEquals("adc_native_max_custom", AdScreens.templateOf(AdScreens.adView(R.id.fl_container)));
        // The CTA click on this first impression. The 3 s wait lets the close button appear, so
        // back leaves the page.
        AdScreens.tap(R.id.adc_btn_cta);
        Host.advance(Duration.ofSeconds(3));
        Host.back();

        // Without the click, the next native_go request would get adc_native_go_custom_big, as in
        // NativeAdTemplateTest.
        assertEquals("adc_native_go_custom", NativeAdTemplateTest.showAndClose("n2", "native_go", 0));
        assertEquals("adc_native_max_custom", NativeAdTemplateTest.showAndClose("n3", "native_max", 0));
    }
}
