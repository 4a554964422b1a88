/*
 * Counts app launches in the shared preferences held by GameApplication. It keeps a lifetime total
 * and a count for the day of the latest launch, and the daily count restarts when the local date
 * changes.
 */
package com.cocos.game.util;

import android.content.SharedPreferences;

import com.cocos.game.GameApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LaunchCounter {
    private final SharedPreferences prefs;

    private static final String KEY_LIFETIME_STARTS = "lifetime_starts";
    private static final String KEY_DAILY_STARTS = "daily_starts";
    private static final String KEY_LAST_START_DAY = "last_start_day";

    public LaunchCounter() {
        // The shared instance is taken at construction, so GameApplication.sSharedPreferences must
        // already be set when a LaunchCounter is created.
        this.prefs = GameApplication.sSharedPreferences;
    }

    /**
     * 记录一次启动次数
     */
    public void recordLaunch() {
        int lifetimeStarts = prefs.getInt(KEY_LIFETIME_STARTS, 0);
        int dailyStarts = prefs.getInt(KEY_DAILY_STARTS, 0);
        String lastStartDay = prefs.getString(KEY_LAST_START_DAY, "");

        // Days are compared as formatted yyyy-MM-dd strings in the device's time zone. On the very
        // first launch the stored day is empty, so the daily count starts at 1.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            .format(new Date());

        if (!today.equals(lastStartDay)) { // 第一次启动今天
            dailyStarts = 0;
        }

        lifetimeStarts++;
        dailyStarts++;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(KEY_LIFETIME_STARTS, lifetimeStarts);
        editor.putInt(KEY_DAILY_STARTS, dailyStarts);
        editor.putString(KEY_LAST_START_DAY, today);
        // apply writes to disk in the background, but the getters see the new counts at once.
        editor.apply();
    }

    /**
     * 获取最近一次启动当天的启动次数
     */
    public int getDailyStarts() {
        return prefs.getInt(KEY_DAILY_STARTS, 0);
    }

    /**
     * 获取生命周期内打开app的次数
     */
    public int getLifetimeStarts() {
        return prefs.getInt(KEY_LIFETIME_STARTS, 0);
    }
}
