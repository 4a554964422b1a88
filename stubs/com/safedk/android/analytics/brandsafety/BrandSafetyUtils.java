// Stand-in for SafeDK's ad-click hook (com.safedk.android.analytics.brandsafety.BrandSafetyUtils).
package com.safedk.android.analytics.brandsafety;

import android.content.Intent;

public class BrandSafetyUtils {
    /** SafeDK's ad review is not part of this build; the hook only has to be callable. */
    public static void detectAdClick(Intent intent, String packageName) {
    }
}
