package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** After the launch the game activity is up with the script bridge wired to the ad manager. */
@RunWith(RobolectricTestRunner.class)
public class LaunchBridgeTest {

    @Test
    public void theGameAnswersTheScriptOnceLaunched() {
        Host.launch();

        assertTrue(Host.top() instanceof AppActivity);
        Host.script("getAdShowingStatus", "q1");
        assertEquals(1, Host.sentToScript("OnGetAdShowingStatusRep").size());
        assertTrue(Host.sentToScript("OnGetAdShowingStatusRep").get(0).startsWith("{\"requestId\":\"q1\",\"isShowing\":false"));
    }
}
