// Stand-in for play-services-auth's GoogleSignIn: hands out the sign-in client. GoogleSignInOptions
// and GoogleSignInAccount are the real classes of play-services-base.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;

public final class GoogleSignIn {
    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }
}
