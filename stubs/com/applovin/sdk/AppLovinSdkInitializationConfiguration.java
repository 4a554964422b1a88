// Stand-in for the AppLovin SDK initialization configuration and its builder.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdkInitializationConfiguration {

    /**
     * Never read in this stub, whereas the SDK reads its key from this configuration when it
     * initializes.
     */
    private final String sdkKey;
    private final Context context;
    private final String mediationProvider;

    private AppLovinSdkInitializationConfiguration(Builder builder) {
        sdkKey = builder.sdkKey;
        context = builder.context;
        mediationProvider = builder.mediationProvider;
    }

    public static Builder builder(String sdkKey, Context context) {
        return new Builder(sdkKey, context);
    }

    public static class Builder {
        private final String sdkKey;
        private final Context context;
        private String mediationProvider;

        private Builder(String sdkKey, Context context) {
            this.sdkKey = sdkKey;
            this.context = context;
        }

        public Builder setMediationProvider(String mediationProvider) {
            this.mediationProvider = mediationProvider;
            return this;
        }

        public AppLovinSdkInitializationConfiguration build() {
            return new AppLovinSdkInitializationConfiguration(this);
        }
    }
}
