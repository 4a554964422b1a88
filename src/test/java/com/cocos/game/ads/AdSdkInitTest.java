package com.cocos.game.ads;

import static com.cocos.game.ads.AdTests.settleUntil;
import static com.cocos.game.ads.AdTests.tracked;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cocos.game.AppActivity;
import com.cocos.game.GameApplication;
import com.cocos.game.Host;
import com.cocos.game.adc.AdcManagerHelper;

import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The ad SDKs start with the game, every configured space is cached, the device id is kept. */
@RunWith(RobolectricTestRunner.class)
public class AdSdkInitTest {

    @Test
    public void initStartsTheSdksPreloadsEverySpaceAndKeepsADeviceId() {
        Host.launch();
        Set<String> spaces = AdcManagerHelper.getInstance().getAdSpaceInfo().keySet();
        settleUntil(() -> GameApplication.deviceID != null && tracked("ad_preload_succ").size() >= spaces.size());

        assertEquals(1, tracked("ad_init_time").size());
        assertTrue(tracked("ad_init_time").get(0).optBoolean("ad_init_success"));
        assertEquals(11, spaces.size());
        for (String space : spaces) {
            JSONObject preload = tracked("ad_preload", space).get(0);
            assertEquals(space, "init", preload.optString("ad_condition"));
            assertEquals(space, 1, tracked("ad_preload_succ", space).size());
            // The space's format name (MREC included) is the loaded ad's.
            assertEquals(space, tracked("ad_preload_succ", space).get(0).optString("ad_format"), preload.optString("ad_format"));
        }
        // No advertising id on this device (no Play services): the analytics device id is used and kept.
        String deviceId = AppActivity.sThinkingAnalyticsSDK.getDeviceId();
        assertEquals(deviceId, GameApplication.deviceID);
        assertEquals(deviceId, GameApplication.sSharedPreferences.getString("RhythmRushDeviceId", null));
    }
}
