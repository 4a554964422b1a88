// Stand-in control for the Facebook login stand-in (not an SDK class): how the next login ends.
package com.facebook.login;

public final class LoginStandIn {
    /** "success" (default), "cancel", "error" or "expired"; read when a login answers. */
    public static volatile String nextOutcome = "success";

    private LoginStandIn() {
    }
}
