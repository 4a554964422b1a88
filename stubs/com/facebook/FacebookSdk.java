// Stand-in for the Facebook SDK's FacebookSdk: initialisation, answered later on the main thread.
package com.facebook;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class FacebookSdk {
    private static volatile boolean initialized;

    public interface InitializeCallback {
        void onInitialized();
    }

    private FacebookSdk() {
    }

    /** Marks the SDK initialised and then calls back, both later on the main thread. */
    public static void sdkInitialize(Context applicationContext, InitializeCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            initialized = true;
            if (callback != null) {
                callback.onInitialized();
            }
        });
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
