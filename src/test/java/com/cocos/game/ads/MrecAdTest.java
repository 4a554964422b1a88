/*
 * Shows the MAX MREC space at the position chosen by pos and checks the layout params and the show
 * and close events. It then marks the space's ad unit as failing. The next show still gets an ad,
 * and the one after it finds none and reports a request failure without adding a view.
 */
package com.cocos.game.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.widget.FrameLayout;

import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinStandIn;
import com.cocos.game.Host;
import com.cocos.game.adc.ui.AdcView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MrecAdTest {

    /**
     * Checks that the content view's ad view ends with the MaxAdView, and returns its FrameLayout
     * params for the gravity and margin checks.
     */
    private static FrameLayout.LayoutParams shownMrec() {
        AdcView mrec = AdScreens.adView(android.R.id.content);
        assertTrue(mrec.getChildAt(mrec.getChildCount() - 1) instanceof MaxAdView);
        return (FrameLayout.LayoutParams) mrec.getLayoutParams();
    }

    @Test
    public void showMRECAdPlacesTheMrecByPosUntilHiddenAndFailsWithoutAd() throws Exception {
        AdScreens.launch();
        // 32 dp in pixels, rounded: density 1.0 gives 32, density 2.0 gives 64.
        int margin = Math.round(32 * Host.top().getResources().getDisplayMetrics().density);

        // pos 1 puts the MREC at the bottom centre with the margin below it.
        Host.script("showMRECAd", "{\"requestId\":\"m1\",\"adSpaceId\":\"mrec_max\",\"cacheOnly\":true,\"pos\":1,\"name\":\"result\"}");
        FrameLayout.LayoutParams params = shownMrec();
        assertEquals(Gravity.BOTTOM | Gravity.CENTER, params.gravity);
        assertEquals(margin, params.bottomMargin);
        assertEquals(List.of("m1"), AdScreens.requestIds("onMrecAdShow"));
        assertEquals("result", AdScreens.tracked("ad_impression").get(0).getString("ad_position"));
        Host.script("hideMRECAd", "{}");
        assertTrue(AdScreens.adViews(android.R.id.content).isEmpty());
        assertEquals(List.of("m1"), AdScreens.requestIds("onMrecAdClosed"));

        // From here, loads of this unit fail. m2 below still gets an ad, and m3 gets none.
        AppLovinStandIn.failingAdUnits.add("PLACEHOLDER_MAX_MREC");
        Host.script("showMRECAd", "{\"requestId\":\"m2\",\"adSpaceId\":\"mrec_max\",\"cacheOnly\":true,\"pos\":2}");
        params = shownMrec();
        // pos 2 puts it at the top, centred horizontally, with the margin above.
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, params.gravity);
        assertEquals(margin, params.topMargin);
        Host.script("hideMRECAd", "{}");

        Host.script("showMRECAd", "{\"requestId\":\"m3\",\"adSpaceId\":\"mrec_max\",\"cacheOnly\":true,\"pos\":1}");
        assertTrue(AdScreens.adViews(android.R.id.content).isEmpty());
        assertEquals(List.of("{\"requestId\":\"m3\",\"failedType\":\"request\"}"), Host.sentToScript("onMrecAdFailed"));
        // m3 never showed, so the closes are still only m1 and m2.
        assertEquals(List.of("m1", "m2"), AdScreens.requestIds("onMrecAdClosed"));
    }
}
