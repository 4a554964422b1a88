/*
 * Exercises AdCache directly, without launching the app. put loads a two-space config, creates
 * unloaded UniformAd objects for a space's first placement and stores them. take reads one back
 * through the same space and placement. One test overfills a key and checks the count and removal
 * order; the other moves Robolectric's clock to either side of a 60000 ms cacheTime.
 */
package com.cocos.game.adc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import com.cocos.game.adc.bean.AdPlacement;
import com.cocos.game.adc.bean.AdSpace;
import com.cocos.game.adc.platform.UniformAd;
import com.cocos.game.adc.process.AdCacheResult;
import com.cocos.game.adc.request.MagnetRequest;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

/** The cache of loaded ads: at most five per key, oldest out first, expired ones dropped. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AdCacheTest {

    private static final String CONFIG = "{\"spaces\":["
            + "{\"spaceId\":\"full\",\"format\":2,\"adSources\":[{\"adSource\":\"GO\",\"placementId\":\"P1\",\"cacheTime\":600000}]},"
            + "{\"spaceId\":\"old\",\"format\":3,\"adSources\":[{\"adSource\":\"GO\",\"placementId\":\"P2\",\"cacheTime\":60000}]}]}";

    private static UniformAd[] put(String spaceId, int count) {
        // The config is reloaded on every call, so put works whichever test runs first;
        // getAdSpaceById and take both depend on it.
        AdcManagerHelper.getInstance().updateMagnetConfig(CONFIG);
        AdSpace space = AdcManagerHelper.getInstance().getAdSpaceById(spaceId);
        AdPlacement placement = space.getAdSources().get(0);
        UniformAd[] ads = new UniformAd[count];
        for (int i = 0; i < count; i++) {
            // Not loaded: its age counts from the clock's start.
            ads[i] = UniformAd.createUniformAd(space, placement, new MagnetRequest.Builder(spaceId).build());
            // The ad is stored under the ad type this space gives its placement; null is passed as
            // the first argument here and in take alike.
            AdCache.getInstance().put(null, space.getAdType(placement), placement, ads[i]);
        }
        return ads;
    }

    private static UniformAd take(String spaceId) {
        AdSpace space = AdcManagerHelper.getInstance().getAdSpaceById(spaceId);
        return AdCache.getInstance().get(null, space, space.getAdSources().get(0));
    }

    @Test
    public void keepsTheFiveNewestAdsOfAKeyAndGivesTheOldestFirst() {
        // Six puts into one key push ads[0] out, so ads[1] is the first one taken and three remain
        // after two takes.
        UniformAd[] ads = put("full", 6);

        AdCacheResult result = AdCache.getInstance().getAdCacheResult("full");
        assertTrue(result.hasAdCache());
        assertEquals(5, result.getCacheCount());
        assertSame(ads[1], take("full"));
        assertSame(ads[2], take("full"));
        assertEquals(3, AdCache.getInstance().getAdCacheResult("full").getCacheCount());
    }

    @Test
    public void dropsAdsOlderThanTheirCacheTime() {
        put("old", 2);
        // The ads' age counts from the clock's start, so advancing by 60000 minus the current
        // elapsed time minus 1 leaves the clock at 59999 ms, one millisecond short of space old's
        // 60000 ms cacheTime: both ads are still cached.
        ShadowSystemClock.advanceBy(Duration.ofMillis(60000 - SystemClock.elapsedRealtime() - 1));
        assertEquals(2, AdCache.getInstance().getAdCacheResult("old").getCacheCount());

        // At exactly 60000 ms both ads count as expired, so an age equal to cacheTime is already
        // too old.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        AdCacheResult result = AdCache.getInstance().getAdCacheResult("old");
        assertFalse(result.hasAdCache());
        assertEquals(AdCacheResult.AD_EXPIRED, result.getCode());
        // Once every ad of the key has expired, take returns null instead of a stale ad.
        assertNull(take("old"));
    }
}
