/*
 * Gives the base library typed key-value reads and writes over one private SharedPreferences file,
 * opened lazily from the context AppThread holds. Every getter and setter goes through
 * getPreferences, so the file is opened on the first call made after AppThread has a context. A
 * call before that returns the caller's default or does nothing, and a later call tries again.
 */
package com.brarinex.base.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.brarinex.base.AppThread;

/**
 * Static SharedPreferences wrapper for the base library. It uses the context that
 * MagBase.initialize gives AppThread; before that, getters return their default and writes are
 * dropped.
 */
public class PreferencesHelper {
    private static final String PREFS_NAME = "mag_base_prefs";
    private static SharedPreferences preferences;

    /**
     * Synchronized so that two threads making the first call together open and assign the instance
     * only once.
     */
    private static synchronized SharedPreferences getPreferences() {
        if (preferences == null) {
            Context context = AppThread.getMainContext();
            if (context == null) {
                // A null context is not cached, so the first call after MagBase.initialize still
                // succeeds.
                return null;
            }
            preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        return preferences;
    }

    public static String getString(String key, String defValue) {
        SharedPreferences sp = getPreferences();
        // For example, getString("k", "x") gives "x" before initialisation, and also after it when
        // "k" was never written.
        return sp == null ? defValue : sp.getString(key, defValue);
    }

    public static void putString(String key, String value) {
        SharedPreferences sp = getPreferences();
        if (sp != null) {
            // apply updates the in-memory map at once and writes to disk in the background, so a
            // getter right after sees the new value.
            sp.edit().putString(key, value).apply();
        }
    }

    public static long getLong(String key, long defValue) {
        SharedPreferences sp = getPreferences();
        return sp == null ? defValue : sp.getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        SharedPreferences sp = getPreferences();
        if (sp != null) {
            sp.edit().putLong(key, value).apply();
        }
    }

    public static boolean getBoolean(String key, boolean defValue) {
        SharedPreferences sp = getPreferences();
        return sp == null ? defValue : sp.getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        SharedPreferences sp = getPreferences();
        if (sp != null) {
            sp.edit().putBoolean(key, value).apply();
        }
    }

    public static int getInt(String key, int defValue) {
        SharedPreferences sp = getPreferences();
        // As in SharedPreferences, reading a key that was stored with another type throws
        // ClassCastException instead of returning the default.
        return sp == null ? defValue : sp.getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        SharedPreferences sp = getPreferences();
        if (sp != null) {
            sp.edit().putInt(key, value).apply();
        }
    }

    public static void remove(String key) {
        SharedPreferences sp = getPreferences();
        if (sp != null) {
            sp.edit().remove(key).apply();
        }
    }
}
