// Stand-in for Google Mobile Ads' MobileAds (com.google.android.gms.ads.MobileAds).
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.HashMap;
import java.util.Map;

public class MobileAds {
    private MobileAds() {
    }

    /** Answers on the main thread with the status of each adapter started (here the SDK itself). */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        MobileAdsStandIn.post(() -> {
            Map<String, AdapterStatus> statusMap = new HashMap<>();
            statusMap.put(MobileAds.class.getName(), () -> AdapterStatus.State.READY);
            if (listener != null) {
                listener.onInitializationComplete(() -> statusMap);
            }
        });
    }
}
