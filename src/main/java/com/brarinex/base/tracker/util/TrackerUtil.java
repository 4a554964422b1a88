package com.brarinex.base.tracker.util;

/**
 * Holds which tracker backend the base library reports through.
 */
public class TrackerUtil {
    /**
     * 0 until initTrackerType is called; the app sets 1.
     */
    private static int trackerType = 0;

    public static void initTrackerType(int type) {
        trackerType = type;
    }
}
