// Stand-in for the AppLovin SDK settings (only the verbose-logging switch is used).
package com.applovin.sdk;

public class AppLovinSdkSettings {

    private boolean verboseLogging;

    AppLovinSdkSettings() {
    }

    public void setVerboseLogging(boolean enabled) {
        verboseLogging = enabled;
    }
}
