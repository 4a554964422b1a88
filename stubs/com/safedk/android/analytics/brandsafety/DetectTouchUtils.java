// Stand-in for SafeDK's touch hooks (com.safedk.android.analytics.brandsafety.DetectTouchUtils).
package com.safedk.android.analytics.brandsafety;

import android.view.MotionEvent;
import android.view.View;

public class DetectTouchUtils {
    /** SafeDK's ad review is not part of this build; the hooks only have to be callable. */
    public static void activityOnTouch(String packageName, MotionEvent event) {
    }

    public static void viewOnTouch(String packageName, View view, MotionEvent event) {
    }
}
