/*
 * Asks for an open ad on the native MAX space. The ad then shows on the native open page, filling
 * the page height with its icon visible, instead of on an SDK full-screen screen. The page ignores
 * back and leaves only through its close button, which reports the show and the hide to the
 * script.
 */
package com.cocos.game.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.cocos.game.AppActivity;
import com.cocos.game.Host;
import com.cocos.game.adc.ui.AdcView;
import com.cocos.game.adc.ui.activity.AdcOpenNativeAdActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import piano.tiles.pop.music.game.beat.tunes.master.R;

@RunWith(RobolectricTestRunner.class)
public class OpenNativeAdTest {

    @Test
    public void showOpenAdOnANativeSpaceShowsTheOpenPageUntilItsCloseButton() throws Exception {
        AdScreens.launch();

        // native_max is a native space, so the open request opens AdcOpenNativeAdActivity.
        Host.script("showOpenAd", "{\"requestId\":\"o1\",\"adSpaceId\":\"native_max\",\"name\":\"open\",\"is_cached\":true}");

        assertTrue(Host.top() instanceof AdcOpenNativeAdActivity);
        AdcView ad = AdScreens.adView(R.id.fl_container);
        assertEquals("adc_native_open_max_custom", AdScreens.templateOf(ad));
        // The open template takes the whole height of its container.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, ad.getLayoutParams().height);
        assertEquals(View.VISIBLE, Host.top().findViewById(R.id.iv_ad_icon).getVisibility());
        // Back is ignored, and only cl_close closes this page.
        Host.back();
        assertTrue(Host.top() instanceof AdcOpenNativeAdActivity);

        AdScreens.tap(R.id.cl_close);
        assertTrue(Host.top() instanceof AppActivity);
        assertEquals(List.of("o1"), AdScreens.requestIds("onOpenAdShow"));
        assertEquals(List.of("o1"), AdScreens.requestIds("onOpenAdHide"));
        // ad_source is AL-MAX because native_max is a MAX space.
        assertEquals("AL-MAX", new org.json.JSONObject(Host.sentToScript("onOpenAdHide").get(0)).getString("ad_source"));
    }
}
