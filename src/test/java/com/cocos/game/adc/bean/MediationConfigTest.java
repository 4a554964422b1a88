/*
 * Checks MediationConfig.fromJson against one hand-written config and against broken input. The
 * config holds app settings, CPA thresholds given as strings, and five entries under spaces, the
 * last of which is null. The assertions read spaces back by id, their placements in order, the ad
 * type string each placement maps to, and the defaults for fields the JSON leaves out.
 */
package com.cocos.game.adc.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cocos.game.adc.platform.EVLAdFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MediationConfigTest {

    /**
     * The trailing null entry under spaces and the nb source without a placementId are edge cases;
     * the map still ends up with four spaces.
     */
    private static final String CONFIG = "{\"app\":{\"appName\":\"Game\",\"destroyOnPause\":true},"
            + "\"taichiThresholdCPA\":{\"adLTVOneDayTop10Percent\":\"0.5\",\"adLTVOneDayTop50Percent\":\"0.05\"},"
            + "\"spaces\":["
            + "{\"spaceId\":\"inter\",\"spaceName\":\"interstitial\",\"format\":2,\"cacheSwitch\":1,\"priority\":3,"
            + "\"adSources\":[{\"adSource\":\"AL-MAX\",\"placementId\":\"max1\",\"cacheTime\":60000},"
            + "{\"adSource\":\"GO\",\"placementId\":\"go1\"}]},"
            + "{\"spaceId\":\"banner\",\"format\":4,\"adSources\":[{\"adSource\":\"GO\",\"placementId\":\"b\",\"bannerSize\":4,\"adWidth\":320,\"adHeight\":50}]},"
            + "{\"spaceId\":\"nb\",\"format\":4,\"adSources\":[{\"adSource\":\"BP\",\"bannerSize\":2}]},"
            + "{\"spaceId\":\"mrec\",\"format\":11,\"initDelayMs\":500,\"adSources\":[{\"adSource\":\"AL-MAX\",\"placementId\":\"m\"}]},"
            + "null]}";

    @Test
    public void parsesSpacesPlacementsAndThresholds() {
        MediationConfig config = MediationConfig.fromJson(CONFIG);

        assertEquals("Game", config.getAppName());
        assertTrue(config.getApp().getDestroyOnPause());
        assertEquals("0.5", config.getTaichiThresholdCPA().getAdLTVOneDayTop10Percent());
        // adLTVOneDayTop20Percent is absent from the JSON, and its getter gives an empty string
        // rather than null.
        assertEquals("", config.getTaichiThresholdCPA().getAdLTVOneDayTop20Percent());
        assertEquals(4, config.getAdSpaceMap().size());

        AdSpace inter = config.getAdSpaceMap().get("inter");
        assertEquals(3, inter.getPriority());
        assertEquals(EVLAdFormat.INTERSTITIAL, inter.getEVLAdFormat());
        assertEquals("max1", inter.getAdSources().get(0).getPlacementId());
        assertEquals("AL-MAX", inter.getAdSources().get(0).getAdSource());
        assertEquals(60000, inter.getAdSources().get(0).getCacheTime());
        assertEquals("go1", inter.getAdSources().get(1).getPlacementId());
        // The ad type comes from the space together with one of its placements; format 2 gives
        // interstitial for the first source here.
        assertEquals("interstitial", inter.getAdType(inter.getAdSources().get(0)));

        AdSpace banner = config.getAdSpaceMap().get("banner");
        AdPlacement bannerSource = banner.getAdSources().get(0);
        // banner has no cacheSwitch in the JSON, so it reads as 0.
        assertEquals(0, banner.getCacheSwitch());
        // Both banner and nb have format 4, yet they map to collapsible_banner and native_banner,
        // so the placement's fields, not the format alone, choose the type.
        assertEquals("collapsible_banner", banner.getAdType(bannerSource));
        assertEquals(320, bannerSource.getAdWidth());
        assertEquals(50, bannerSource.getAdHeight());

        AdSpace nativeBanner = config.getAdSpaceMap().get("nb");
        assertEquals("native_banner", nativeBanner.getAdType(nativeBanner.getAdSources().get(0)));

        AdSpace mrec = config.getAdSpaceMap().get("mrec");
        // initDelayMs is read from the space itself, not from its placements.
        assertEquals(500, mrec.getInitDelayMs());
        assertEquals("ad_type_mrec", mrec.getAdType(mrec.getAdSources().get(0)));
    }

    @Test
    public void malformedOrEmptyJsonGivesEmptyConfig() {
        // A truncated array does not throw; fromJson returns a config with an empty space map and
        // a null app.
        MediationConfig broken = MediationConfig.fromJson("{\"spaces\":[");
        assertTrue(broken.getAdSpaceMap().isEmpty());
        assertNull(broken.getApp());
        // An empty string gives the same empty config.
        assertTrue(MediationConfig.fromJson("").getAdSpaceMap().isEmpty());
    }
}
