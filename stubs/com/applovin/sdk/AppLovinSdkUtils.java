// Stand-in for the AppLovin SDK utilities (only runOnUiThread is used).
package com.applovin.sdk;

import android.os.Looper;

public class AppLovinSdkUtils {

    /**
     * Runs at once on the main thread, otherwise posts to it.
     */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            AppLovinStandIn.post(runnable);
        }
    }
}
