/*
 * Delivers a push token before the game screen has launched and checks the order of effects.
 * Adjust gets the token at once, the server gets nothing until launch, and the registration
 * finally sent carries the early token. The server is stopped in finally so the port is free for
 * other tests.
 */
package com.cocos.game.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.cocos.game.AppActivity;
import com.cocos.game.Host;

import java.util.Map;

import gameserver.GameServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A push token that arrives before the game screen has started analytics is registered once the
 * ad SDKs' init completes.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTokenBeforeAnalyticsTest {

    @Test
    public void aTokenFromBeforeTheAnalyticsSdkIsRegisteredWhenTheAdInitCompletes() throws Exception {
        GameServerStandIn.start(GameServerStandIn.DEFAULT_PORT);
        try {
            PushTokenTest.newToken("early-token");
            // At this point there is no analytics instance and no registration, yet Adjust already
            // holds the token.
            assertNull(AppActivity.sThinkingAnalyticsSDK);
            assertNull(GameServerStandIn.getLastRegistration());
            assertEquals("push_token early-token", PushTokenTest.lastAdjust("push_token"));

            Host.launch();
            // awaitRegistration polls for a bounded number of settles, so a null here means the
            // launch never sent the held token.
            Map<String, String> registration = PushTokenTest.awaitRegistration();
            assertNotNull(registration);
            assertEquals("early-token", PushTokenTest.decrypt(registration.get("encryptString")).getJSONObject("param").getString("token"));
        } finally {
            GameServerStandIn.stop();
        }
    }
}
