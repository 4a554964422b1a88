package com.cocos.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.ump.UserMessagingPlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A known MCC outside China: consent is gathered, and an EEA user who consents sets every flag. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "mcc262")
public class LaunchConsentTest {

    @Test
    public void eeaConsentIsGatheredBeforeTheGameOpens() {
        UserMessagingPlatform.deviceInEea = true;

        Host.launch();

        assertTrue(Host.top() instanceof AppActivity);
        assertArrayEquals(new String[]{"1", "1", "1"}, GameApplication.umpEEAFlags);
    }
}
