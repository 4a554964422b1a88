/*
 * Opens the native ad page and checks that the close button stays hidden during the 3 s countdown,
 * and that back and the close area do nothing then. A second request one second in reuses the same
 * page with a new template and restarts the countdown. The timing is checked on both sides of the
 * new 3 s mark.
 */
package com.cocos.game.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.cocos.game.AppActivity;
import com.cocos.game.Host;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import piano.tiles.pop.music.game.beat.tunes.master.R;

/** The close button comes after the 3 s countdown, and a request while the page is up restarts it. */
@RunWith(RobolectricTestRunner.class)
public class NativeAdCountdownTest {

    /**
     * The close icon's visibility on whichever activity is on top.
     */
    private static int closeVisibility() {
        return Host.top().findViewById(R.id.adc_iv_close).getVisibility();
    }

    @Test
    public void closeOnlyAfterTheCountdownWhichASecondRequestRestarts() throws Exception {
        AdScreens.launch();
        Host.script("showNativeAd", "{\"requestId\":\"n1\",\"adSpaceId\":\"native_go\",\"layoutType\":0,\"name\":\"home\"}");
        Activity page = Host.top();

        assertEquals(View.GONE, closeVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.adc_count_down).getVisibility());
        // During the countdown neither back nor a tap on the close area leaves the page.
        Host.back();
        AdScreens.tap(R.id.v_close_area);
        assertSame(page, Host.top());

        Host.advance(Duration.ofSeconds(1));
        // n2 arrives 1 s into n1's countdown. It reuses the page, shows layout type 1's template
        // and reports its own show.
        Host.script("showNativeAd", "{\"requestId\":\"n2\",\"adSpaceId\":\"native_max\",\"layoutType\":1,\"name\":\"home\"}");
        assertSame(page, Host.top());
        assertEquals("adc_native_max_custom_1", AdScreens.templateOf(AdScreens.adView(R.id.fl_container)));
        assertEquals(List.of("n1", "n2"), AdScreens.requestIds("onNativeAdShow"));

        // 2.5 s after n2 the button is still hidden. At 3 s after n2, 4 s after n1, it appears, so
        // the countdown counts from the second request.
        Host.advance(Duration.ofMillis(2500));
        assertEquals(View.GONE, closeVisibility());
        Host.advance(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, closeVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.adc_count_down).getVisibility());

        Host.back();
        assertTrue(Host.top() instanceof AppActivity);
        // Only n2, the ad on the page, reports a close.
        assertEquals(List.of("n2"), AdScreens.requestIds("onNativeAdClosed"));
    }
}
