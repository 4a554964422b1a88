package com.cocos.game;

import static org.junit.Assert.assertEquals;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.applovin.sdk.AppLovinStandIn;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreloadNetworkCheckTest {

    @Test
    public void maxNetworkErrorsDuringPreloadCheckTheNetworkAndTellTheScript() {
        // The game starts offline: the five MAX spaces of the config fail their preload with -1009.
        Host.network(false);

        Host.launch();

        assertEquals(5, maxPreloadFailures("-1009"));
        assertEquals(Arrays.asList(""), Host.sentToScript("onAdPreloadNetworkError"));
        assertEquals("disconnected", Host.sentToScript("onNetworkStatusChanged").get(0));

        // Back online, the MAX retries (30 s later) get No Fill: not network errors, no check.
        Host.network(true);
        AppLovinStandIn.failingAdUnits.addAll(Arrays.asList("PLACEHOLDER_MAX_INTERSTITIAL", "PLACEHOLDER_MAX_REWARD",
                "PLACEHOLDER_MAX_NATIVE", "PLACEHOLDER_MAX_OPEN", "PLACEHOLDER_MAX_MREC"));
        Host.advance(Duration.ofSeconds(30));
        assertEquals(5, maxPreloadFailures("204"));
        assertEquals(Arrays.asList(""), Host.sentToScript("onAdPreloadNetworkError"));

        // The next retries fill, and a loaded ad checks the network again: connected, without a
        // probe for the unknown MCC.
        AppLovinStandIn.failingAdUnits.clear();
        Host.advance(Duration.ofSeconds(30));
        List<String> status = Host.sentToScript("onNetworkStatusChanged");
        assertEquals("connected", status.get(status.size() - 1));
    }

    private static int maxPreloadFailures(String errorCode) {
        int count = 0;
        for (ThinkingAnalyticsSDK.Record record : ThinkingAnalyticsSDK.getRecords()) {
            if (record.name.startsWith("ad_preload") && record.name.endsWith("fail")
                    && record.props.contains("\"error_code\":" + errorCode + ",")) {
                count++;
            }
        }
        return count;
    }
}
