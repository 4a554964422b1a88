/*
 * Drives LoginWith with loginType Google through three sign-in outcomes and checks each
 * onLoginComplete reply's data, code and msg. Success gives a non-empty token with code 0 and
 * empty msg. Cancel gives empty data, 400 and "cancel". Error gives empty data, 500 and the
 * message text asserted below.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.google.android.gms.auth.api.signin.SignInStandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GoogleLoginTest {

    @Test
    public void signInAnswersTheIdTokenLikeTheFacebookBranch() throws Exception {
        Host.launch();

        JSONObject reply = signIn("success");
        assertNotEquals("", reply.getString("data"));
        assertEquals(0, reply.getInt("code"));
        assertEquals("", reply.getString("msg"));

        reply = signIn("cancel");
        assertEquals("", reply.getString("data"));
        assertEquals(400, reply.getInt("code"));
        assertEquals("cancel", reply.getString("msg"));

        reply = signIn("error");
        assertEquals("", reply.getString("data"));
        assertEquals(500, reply.getInt("code"));
        assertEquals("12500: Sign-in failed", reply.getString("msg"));
    }

    /**
     * Sets SignInStandIn.nextOutcome before the event so the next sign-in takes that outcome.
     * Counting replies beforehand checks that exactly one was added and picks that one, keeping
     * earlier replies out.
     */
    private static JSONObject signIn(String outcome) throws Exception {
        SignInStandIn.nextOutcome = outcome;
        int before = Host.sentToScript("onLoginComplete").size();
        Host.script("LoginWith", "{\"loginType\":\"Google\"}");
        assertEquals(before + 1, Host.sentToScript("onLoginComplete").size());
        return new JSONObject(Host.sentToScript("onLoginComplete").get(before));
    }
}
