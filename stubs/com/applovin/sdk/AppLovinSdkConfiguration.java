// Stand-in for the configuration the AppLovin SDK hands to its init listener.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {

    AppLovinSdkConfiguration() {
    }
}
