package com.cocos.game.util;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Rate limits for repeated actions.
 */
public class ThrottleAndDebounce {
    /**
     * Last accepted run per call site. A call site passes a new Runnable each time, but always of
     * the same (anonymous or lambda) class, so the class identifies it.
     */
    private static final Map<Class<?>, Long> lastRunTimes = new HashMap<>();

    /**
     * Leading-edge throttle: runs the action at once, on the caller's thread, if at least
     * intervalMs have passed since the last accepted run from the same call site; otherwise drops
     * it. Example with 60000 ms: calls at 0 s, 10 s and 61 s run the first and the third.
     */
    public static void throttle(Runnable action, long intervalMs) {
        if (action == null) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        synchronized (lastRunTimes) {
            Long lastRunTime = lastRunTimes.get(action.getClass());
            if (lastRunTime != null && now - lastRunTime < intervalMs) {
                return;
            }
            lastRunTimes.put(action.getClass(), now);
        }
        action.run();
    }
}
