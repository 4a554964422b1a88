package com.cocos.game.ads;

import static org.junit.Assert.assertEquals;

import com.cocos.game.Host;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import piano.tiles.pop.music.game.beat.tunes.master.R;

/** The page's template: by layout type, until two impressions without a click; then the big one. */
@RunWith(RobolectricTestRunner.class)
public class NativeAdTemplateTest {

    /** Shows a native ad, returns its template and closes the page after the countdown. */
    static String showAndClose(String requestId, String spaceId, int layoutType) {
        Host.script("showNativeAd", "{\"requestId\":\"" + requestId + "\",\"adSpaceId\":\"" + spaceId
                + "\",\"layoutType\":" + layoutType + ",\"name\":\"home\"}");
        String template = AdScreens.templateOf(AdScreens.adView(R.id.fl_container));
        Host.advance(Duration.ofSeconds(3));
        Host.back();
        return template;
    }

    @Test
    public void layoutTypeChoosesTheTemplateUntilTwoImpressionsWithoutClick() {
        AdScreens.launch();

        assertEquals("adc_native_max_custom_1", showAndClose("n1", "native_max", 1));
        assertEquals("adc_native_max_custom_2", showAndClose("n2", "native_max", 2));
        assertEquals("adc_native_go_custom_big", showAndClose("n3", "native_go", 0));
        assertEquals("adc_native_max_custom_big", showAndClose("n4", "native_max", 1));
    }
}
