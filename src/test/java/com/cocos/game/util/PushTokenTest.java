/*
 * Checks what a new push token triggers once the game runs: an encrypted registration sent to the
 * game server, an Adjust push_token record, and an analytics user_set of fcmToken. The static
 * helpers, also used by the retry and early-token tests, do four jobs. They deliver a token
 * through the messaging service, poll for the server's registration, decrypt encryptString with
 * the AES/CBC key and IV from resources, and read the last Adjust record of a kind.
 */
package com.cocos.game.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.adjust.sdk.Adjust;
import com.cocos.game.AppActivity;
import com.cocos.game.Host;
import com.cocos.game.RyhthmRushFirebaseMessagingService;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import gameserver.GameServerStandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import piano.tiles.pop.music.game.beat.tunes.master.R;

/**
 * A new push token is registered with the game server, given to Adjust and set as the
 * user's fcmToken; its timestamp is in ASCII digits whatever the locale.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTokenTest {

    @Test
    public void aNewTokenIsRegisteredWithTheServerAdjustAndAnalytics() throws Exception {
        GameServerStandIn.start(GameServerStandIn.DEFAULT_PORT);
        try {
            Host.launch();
            newToken("push-token-1");

            Map<String, String> registration = awaitRegistration();
            assertNotNull(registration);
            // The decrypted body holds param with token, appid and deviceId, plus nonce and
            // timestamp. deviceId must match both the analytics device id and the plain deviceId
            // field sent alongside.
            JSONObject sealed = decrypt(registration.get("encryptString"));
            assertEquals("push-token-1", sealed.getJSONObject("param").getString("token"));
            assertEquals("rhythmRush", sealed.getJSONObject("param").getString("appid"));
            assertEquals(AppActivity.sThinkingAnalyticsSDK.getDeviceId(), sealed.getJSONObject("param").getString("deviceId"));
            assertEquals(registration.get("deviceId"), sealed.getJSONObject("param").getString("deviceId"));
            assertEquals(32, sealed.getString("nonce").length());
            // The timestamp is in seconds and must be within a minute of now.
            assertTrue(Math.abs(System.currentTimeMillis() / 1000 - sealed.getLong("timestamp")) < 60);

            assertEquals("push_token push-token-1", lastAdjust("push_token"));
            ThinkingAnalyticsSDK.Record userSet = null;
            // Keeps the last user_set record. If there is none, userSet stays null and the
            // assertion below throws.
            for (ThinkingAnalyticsSDK.Record record : ThinkingAnalyticsSDK.getRecords()) {
                if (record.kind.equals("user_set")) {
                    userSet = record;
                }
            }
            assertEquals("push-token-1", new JSONObject(userSet.props).getString("fcmToken"));
        } finally {
            GameServerStandIn.stop();
        }
    }

    @Test
    public void theTimestampIsInAsciiDigitsUnderAnArabicLocale() throws Exception {
        GameServerStandIn.start(GameServerStandIn.DEFAULT_PORT);
        // The default is saved so finally can restore it; otherwise the Arabic locale would carry
        // over into other tests in the same JVM.
        Locale locale = Locale.getDefault();
        try {
            Host.launch();
            // The locale is switched after launch and before the token, so it applies to the
            // registration's formatting. Under Arabic, locale-sensitive number formatting can
            // produce non-ASCII digits.
            Locale.setDefault(Locale.forLanguageTag("ar"));
            newToken("push-token-ar");

            String sealed = decryptText(awaitRegistration().get("encryptString"));
            // The raw text is matched because a JSONObject would parse the number either way. The
            // message argument prints the body if the match fails.
            assertTrue(sealed, sealed.matches(".*\"timestamp\":[0-9]+,.*"));
        } finally {
            Locale.setDefault(locale);
            GameServerStandIn.stop();
        }
    }

    /**
     * Creates the service and calls onNewToken directly, then settles the loopers so the queued
     * upload and the SDK calls run.
     */
    static void newToken(String token) {
        Robolectric.buildService(RyhthmRushFirebaseMessagingService.class).create().get().onNewToken(token);
        Host.settle();
    }

    /** The registration the server has received, waiting a while for the HTTP request. */
    static Map<String, String> awaitRegistration() {
        // Allows up to 20 settle rounds for the HTTP request to arrive, and returns null if it
        // never does.
        for (int i = 0; i < 20 && GameServerStandIn.getLastRegistration() == null; i++) {
            Host.settle();
        }
        return GameServerStandIn.getLastRegistration();
    }

    /** Opens encryptString with the app's AES key and IV (the placeholders in the resources). */
    static JSONObject decrypt(String encryptString) throws Exception {
        return new JSONObject(decryptText(encryptString));
    }

    static String decryptText(String encryptString) throws Exception {
        String key = RuntimeEnvironment.getApplication().getString(R.string.PASSWORD_CRYPT_KEY_ANDROID);
        String iv = RuntimeEnvironment.getApplication().getString(R.string.VECTOR_CRYPT_KEY_ANDROID);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The key and IV strings are used directly as their UTF-8 bytes, so their lengths must
        // suit AES, with a 16-byte IV. encryptString is expected as base64 without line breaks.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        return new String(cipher.doFinal(Base64.decode(encryptString, Base64.NO_WRAP)), StandardCharsets.UTF_8);
    }

    static String lastAdjust(String kind) {
        String last = null;
        for (Adjust.Record record : Adjust.getRecords()) {
            if (record.kind.equals(kind)) {
                // Keeps the last matching record, formatted as kind, a space, then name; returns
                // null when nothing matched.
                last = record.kind + " " + record.name;
            }
        }
        return last;
    }
}
