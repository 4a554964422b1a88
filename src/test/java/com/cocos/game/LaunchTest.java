package com.cocos.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.adjust.sdk.Adjust;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The launch with an unknown MCC (Robolectric's default): consent is skipped, the splash waits for
 * Facebook, records the DMA flags and opens the game with the launching intent's extras.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launchWaitsForFacebookThenOpensTheGameWithTheLaunchExtras() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.putExtra(SplashActivity.INTENT_FCM_TYPE, 1);
        intent.putExtra("from", "launcher");

        // Facebook's initialisation answers on the main looper after the splash has asked for it.
        assertFalse(GameApplication.isFacebookInited);
        Activity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(splash.isFinishing());
        assertEquals(AppActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("launcher", started.getStringExtra("from"));
        assertEquals(1, started.getIntExtra(SplashActivity.INTENT_FCM_TYPE, 0));

        // Skipped consent leaves the status unknown: no EEA, personalisation and user data allowed.
        assertArrayEquals(new String[]{"0", "1", "1"}, GameApplication.umpEEAFlags);
        assertEquals("third_party_sharing", Adjust.getRecords().get(0).kind);
        assertEquals("{\"google_dma\":{\"eea\":\"0\",\"ad_personalization\":\"1\",\"ad_user_data\":\"1\"}}",
                Adjust.getRecords().get(0).props);
    }
}
