// Stand-in control for the Google sign-in stand-in (not an SDK class): how the next sign-in ends.
package com.google.android.gms.auth.api.signin;

public final class SignInStandIn {
    /** "success" (default), "cancel" or "error"; read when a sign-in answers. */
    public static volatile String nextOutcome = "success";

    private SignInStandIn() {
    }
}
