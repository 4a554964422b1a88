// Stand-in control for the Install Referrer stand-in (not a library class): the referrer the Play
// Store answers.
package com.android.installreferrer.api;

public final class ReferrerStandIn {
    public static volatile String referrer = "utm_source=google-play&utm_medium=organic";

    private ReferrerStandIn() {
    }
}
