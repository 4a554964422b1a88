/*
 * Calls TaCocosCreatorProxyApi.track directly and checks two rules. console_error is limited to
 * one event a minute while other events pass. The first day's game_play_end count sends one Adjust
 * event at the fifth play and another at the twelfth, and a later day resets the count. Each
 * method starts with fresh preferences, a fresh analytics instance and empty record lists, and
 * time moves only through the main looper.
 */
package com.cocos.game.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.adjust.sdk.Adjust;
import com.cocos.game.AppActivity;
import com.cocos.game.GameApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A plain Application keeps GameApplication's own startup out of the way; setUp fills the statics
 * that track reads instead.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TaCocosCreatorProxyApiRulesTest {

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // The first-day date and the play count are stored in these preferences.
        GameApplication.sSharedPreferences = app.getSharedPreferences("rules", Context.MODE_PRIVATE);
        AppActivity.sThinkingAnalyticsSDK = ThinkingAnalyticsSDK.sharedInstance(app, "rules", "");
        ThinkingAnalyticsSDK.getRecords().clear();
        Adjust.getRecords().clear();
    }

    private static List<String> tracked() {
        List<String> result = new ArrayList<>();
        for (ThinkingAnalyticsSDK.Record record : ThinkingAnalyticsSDK.getRecords()) {
            result.add(record.name + " " + record.props);
        }
        return result;
    }

    private static List<String> adjustEvents() {
        List<String> result = new ArrayList<>();
        for (Adjust.Record record : Adjust.getRecords()) {
            result.add(record.name);
        }
        return result;
    }

    /**
     * Moves Robolectric's clock forward by idling the main looper for the given number of seconds.
     */
    private static void wait(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void consoleErrorIsTrackedAtMostOnceAMinute() {
        // n1 at 0 s is tracked and n2 at 10 s is dropped. n3 at 59 s is dropped, while n4 at 60 s,
        // a full minute after n1, is tracked. n5 at 119 s is only 59 s after n4 and is dropped.
        // level_start passes every time.
        TaCocosCreatorProxyApi.track("console_error", "{\"n\":1}");
        wait(10);
        TaCocosCreatorProxyApi.track("console_error", "{\"n\":2}");
        TaCocosCreatorProxyApi.track("level_start", "{}");
        TaCocosCreatorProxyApi.track("level_start", "{}");
        wait(49);
        TaCocosCreatorProxyApi.track("console_error", "{\"n\":3}");
        wait(1);
        TaCocosCreatorProxyApi.track("console_error", "{\"n\":4}");
        wait(59);
        TaCocosCreatorProxyApi.track("console_error", "{\"n\":5}");

        assertEquals(Arrays.asList("console_error {\"n\":1}", "level_start {}", "level_start {}",
                "console_error {\"n\":4}"), tracked());
    }

    @Test
    public void firstDayPlaysSendTheAdjustEventsAtFiveAndTwelveAndALaterDayResetsTheCount() {
        // Adjust events after each play: none through play four, the first at play five, still one
        // through play eleven, and the second at play twelve. Play thirteen adds nothing, yet
        // every play is tracked, giving 13 records.
        for (int play = 1; play <= 13; play++) {
            TaCocosCreatorProxyApi.track("game_play_end", "{}");
            if (play == 4) {
                assertEquals(Arrays.asList(), adjustEvents());
            } else if (play == 5) {
                assertEquals(Arrays.asList("omq7i3"), adjustEvents());
            } else if (play == 11) {
                assertEquals(Arrays.asList("omq7i3"), adjustEvents());
            }
        }
        assertEquals(Arrays.asList("omq7i3", "sg12vy"), adjustEvents());
        assertEquals(13, ThinkingAnalyticsSDK.getRecords().size());

        // the next day: plays are not counted and the count goes back to 0
        GameApplication.sSharedPreferences.edit().putString("FirstActiveDate", "2000-01-01").commit();
        TaCocosCreatorProxyApi.track("game_play_end", "{}");
        assertEquals(0, GameApplication.sSharedPreferences.getInt("FirstDayPlayCount", -1));
        assertEquals(Arrays.asList("omq7i3", "sg12vy"), adjustEvents());
    }
}
