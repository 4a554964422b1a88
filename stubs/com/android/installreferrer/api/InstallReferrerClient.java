// Stand-in for the Play Install Referrer library's client. The connection to the Play Store is made
// later on the main thread; the store answers ReferrerStandIn.referrer, clicked and installed at that
// moment.
package com.android.installreferrer.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

public class InstallReferrerClient {
    public @interface InstallReferrerResponse {
        int OK = 0;
        int SERVICE_UNAVAILABLE = 1;
        int FEATURE_NOT_SUPPORTED = 2;
    }

    private volatile ReferrerDetails details;

    private InstallReferrerClient() {
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private Builder() {
        }

        public InstallReferrerClient build() {
            return new InstallReferrerClient();
        }
    }

    public void startConnection(InstallReferrerStateListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            long now = System.currentTimeMillis() / 1000;
            details = new ReferrerDetails(ReferrerStandIn.referrer, now, now);
            listener.onInstallReferrerSetupFinished(InstallReferrerResponse.OK);
        });
    }

    public ReferrerDetails getInstallReferrer() throws RemoteException {
        ReferrerDetails current = details;
        if (current == null) {
            throw new IllegalStateException("Service not connected. Please start a connection before using the service.");
        }
        return current;
    }

    public void endConnection() {
        details = null;
    }
}
