package com.brarinex.base;

/**
 * Values the base library shares with the ad layer. All are process-wide and not persisted here;
 * whoever owns a value (AdvertisingIdClientUtil for gaid) restores and stores it.
 */
public class MagCoreConfig {
    /**
     * Google advertising id. null before it is restored, "" when unknown or when the user limits
     * ad tracking.
     */
    public static String gaid;
}
