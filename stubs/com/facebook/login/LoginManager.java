// Stand-in for the Facebook SDK's LoginManager. A login opens no screen: later on the main thread it
// ends as LoginStandIn.nextOutcome says; a success makes a new token, valid for two hours, current.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.security.SecureRandom;
import java.util.Collection;
import java.util.Date;

/**
 * Unlike the Facebook SDK, which opens a login screen and delivers its result through the
 * CallbackManager, this stub ignores the activity, permissions and CallbackManager, and posts the
 * outcome named by LoginStandIn.nextOutcome.
 */
public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private static final long TOKEN_LIFETIME_MS = 2 * 60 * 60 * 1000L;

    private volatile FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        new Handler(Looper.getMainLooper()).post(() -> {
            String outcome = LoginStandIn.nextOutcome;
            FacebookCallback<LoginResult> cb = callback;
            if ("cancel".equals(outcome)) {
                if (cb != null) cb.onCancel();
            } else if ("error".equals(outcome)) {
                if (cb != null) cb.onError(new FacebookException("Login failed"));
            } else {
                // "expired": the token handed back is already out of time.
                long lifetime = "expired".equals(outcome) ? -1000L : TOKEN_LIFETIME_MS;
                AccessToken token = new AccessToken(newTokenString(),
                        new Date(System.currentTimeMillis() + lifetime));
                AccessToken.setCurrentAccessToken(token);
                if (cb != null) cb.onSuccess(new LoginResult(token));
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private static String newTokenString() {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder(64);
        for (int i = 0; i < 64; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }
}
