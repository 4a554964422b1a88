package com.cocos.game.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.cocos.game.Host;

import java.time.Duration;
import java.util.Map;

import gameserver.GameServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The push token's upload is tried again twice, a second apart, when the server cannot be reached,
 * and then given up.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTokenRetryTest {

    private static final Duration RETRY_DELAY = Duration.ofSeconds(1);

    @Test
    public void theUploadIsRetriedTwiceASecondApart() throws Exception {
        Host.launch();
        try {
            // Server down: the first try and the first retry fail; the second retry gets through.
            PushTokenTest.newToken("token-a");
            Host.advance(RETRY_DELAY);
            assertNull(GameServerStandIn.getLastRegistration());
            GameServerStandIn.start(GameServerStandIn.DEFAULT_PORT);
            Host.advance(RETRY_DELAY.minusMillis(100));
            assertNull(GameServerStandIn.getLastRegistration());
            Host.advance(Duration.ofMillis(100));
            Map<String, String> registration = PushTokenTest.awaitRegistration();
            assertNotNull(registration);
            assertEquals("token-a", PushTokenTest.decrypt(registration.get("encryptString")).getJSONObject("param").getString("token"));

            // Down for all three tries: nothing is sent later.
            GameServerStandIn.stop();
            PushTokenTest.newToken("token-b");
            Host.advance(RETRY_DELAY);
            Host.advance(RETRY_DELAY);
            GameServerStandIn.start(GameServerStandIn.DEFAULT_PORT);
            Host.advance(RETRY_DELAY.multipliedBy(5));
            assertNull(GameServerStandIn.getLastRegistration());
        } finally {
            GameServerStandIn.stop();
        }
    }
}
