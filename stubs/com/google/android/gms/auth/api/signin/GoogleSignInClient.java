// Stand-in for play-services-auth's GoogleSignInClient. A sign-in shows no Google screen: later on the
// main thread it ends as SignInStandIn.nextOutcome says; a success is a new account whose id token
// (made only when the options request one) is valid for an hour.
package com.google.android.gms.auth.api.signin;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;

public class GoogleSignInClient {
    private static final SecureRandom RANDOM = new SecureRandom();

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        TaskCompletionSource<GoogleSignInAccount> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            String outcome = SignInStandIn.nextOutcome;
            if ("cancel".equals(outcome)) {
                source.setException(new ApiException(new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED, "Sign-in cancelled")));
            } else if ("error".equals(outcome)) {
                source.setException(new ApiException(new Status(GoogleSignInStatusCodes.SIGN_IN_FAILED, "Sign-in failed")));
            } else {
                source.setResult(newAccount());
            }
        });
        return source.getTask();
    }

    private GoogleSignInAccount newAccount() {
        String id = String.valueOf(100000000000000000L + (RANDOM.nextLong() & Long.MAX_VALUE) % 900000000000000000L);
        String idToken = options.isIdTokenRequested() ? randomToken() : null;
        long expirationSecs = System.currentTimeMillis() / 1000 + 3600;
        // play-services-base's constructor: (versionCode, id, idToken, email, displayName, photoUrl,
        // serverAuthCode, expirationTimeSecs, obfuscatedIdentifier, grantedScopes, givenName, familyName)
        return new GoogleSignInAccount(3, id, idToken, null, null, null, null, expirationSecs, id,
                new ArrayList<>(options.getScopes()), null, null);
    }

    private static String randomToken() {
        byte[] bytes = new byte[48];
        RANDOM.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }
}
