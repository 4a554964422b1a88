package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.facebook.AccessToken;
import com.facebook.login.LoginStandIn;

import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FacebookLoginTest {

    private static final String FACEBOOK = "{\"loginType\":\"facebook\"}";

    @Test
    public void loginAnswersTheTokenAndEveryOutcomeInTheSameShape() throws Exception {
        Host.launch();

        // A login runs and its token reaches the script.
        String token = assertOneReply(FACEBOOK, 0, "");
        assertEquals(AccessToken.getCurrentAccessToken().getToken(), token);

        // A cached unexpired token answers at once: no login runs (this one would fail).
        LoginStandIn.nextOutcome = "error";
        assertEquals(token, assertOneReply("{\"loginType\":\"FaceBook\"}", 0, ""));

        // LogOut ends the session, so the next LoginWith runs the login again.
        Host.script("LogOut", "");
        assertNull(AccessToken.getCurrentAccessToken());
        assertEquals("", assertOneReply(FACEBOOK, 500, "Login failed"));
        LoginStandIn.nextOutcome = "cancel";
        assertEquals("", assertOneReply(FACEBOOK, 400, "cancel"));
        LoginStandIn.nextOutcome = "expired";
        assertEquals("", assertOneReply(FACEBOOK, 400, "token is expired"));

        // A cached token that has run out does not answer: the login runs and answers a new one.
        LoginStandIn.nextOutcome = "success";
        AccessToken.setCurrentAccessToken(new AccessToken("old", new Date(System.currentTimeMillis() - 1000)));
        String renewed = assertOneReply(FACEBOOK, 0, "");
        assertNotEquals("old", renewed);
        assertEquals(AccessToken.getCurrentAccessToken().getToken(), renewed);

        // Another or no loginType answers nothing.
        int replies = Host.sentToScript("onLoginComplete").size();
        Host.script("LoginWith", "{\"loginType\":\"twitter\"}");
        Host.script("LoginWith", "{}");
        assertEquals(replies, Host.sentToScript("onLoginComplete").size());
    }

    /** Sends LoginWith and checks it got exactly one onLoginComplete with this code and msg; returns its data. */
    private static String assertOneReply(String arg, int code, String msg) throws Exception {
        int before = Host.sentToScript("onLoginComplete").size();
        Host.script("LoginWith", arg);
        assertEquals(before + 1, Host.sentToScript("onLoginComplete").size());
        JSONObject reply = new JSONObject(Host.sentToScript("onLoginComplete").get(before));
        assertEquals(code, reply.getInt("code"));
        assertEquals(msg, reply.getString("msg"));
        return reply.getString("data");
    }
}
