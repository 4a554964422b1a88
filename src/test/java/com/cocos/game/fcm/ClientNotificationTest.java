/*
 * Moves local notifications through background and foreground transitions on Robolectric's clock.
 * Thirty minutes in the background posts the delayed notification. Returning to the game cancels a
 * pending one and schedules two daily repeating alarms, which post only while the app is in the
 * background. Posted notifications are read from the notification manager and alarms from
 * ShadowAlarmManager.
 */
package com.cocos.game.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.TextView;

import com.cocos.game.Host;
import com.cocos.game.SplashActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import piano.tiles.pop.music.game.beat.tunes.master.R;

/**
 * Local notifications: going to the background arms the delayed local notification, coming back removes it and
 * arms the daily ones, which show only while the app is in the background.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientNotificationTest {

    /**
     * This is the gap between going to the background and the delayed notification; the test
     * checks one minute short of it and then exactly at it.
     */
    private static final Duration DELAY = Duration.ofMinutes(30);

    @Test
    public void theBackgroundArmsTheDelayedNotificationAndComingBackRemovesItAndArmsTheDailyOnes() {
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        Host.launch();

        Host.background();
        // At 29 minutes nothing is posted yet; the following one-minute advance reaches 30 and the
        // notification appears.
        Host.advance(DELAY.minusMinutes(1));
        assertEquals(0, manager.getActiveNotifications().length);
        Host.advance(Duration.ofMinutes(1));
        assertEquals(List.of(context.getString(R.string.client_notification_delayed_title)), titles(manager));
        Notification delayed = manager.getActiveNotifications()[0].getNotification();
        // The tap intent is read back from the PendingIntent and carries TYPE_CLIENT_NOTIFICATION
        // under INTENT_FCM_TYPE; getIntExtra returns 0 if the extra is missing.
        Intent tap = shadowOf(delayed.contentIntent).getSavedIntent();
        assertEquals(FCMNotification.TYPE_CLIENT_NOTIFICATION, tap.getIntExtra(SplashActivity.INTENT_FCM_TYPE, 0));
        // The delayed notification is cleared so the checks after returning start from zero
        // notifications.
        manager.cancelAll();

        // Back in the game: the daily alarms, at 12:00 and 20:00, each repeating daily.
        Host.foreground();
        List<Integer> hours = new ArrayList<>();
        // Each alarm must fire on the hour, no more than one day ahead, and repeat every
        // INTERVAL_DAY. The hours are collected and sorted because the scheduling order is not
        // asserted.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.getTriggerAtMs());
            assertEquals(0, at.get(Calendar.MINUTE));
            assertTrue(alarm.getTriggerAtMs() - System.currentTimeMillis() <= AlarmManager.INTERVAL_DAY);
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
            hours.add(at.get(Calendar.HOUR_OF_DAY));
        }
        hours.sort(null);
        assertEquals(List.of(12, 20), hours);
        // Firing a daily alarm while the game is in the foreground posts nothing.
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        Host.settle();
        assertEquals(0, manager.getActiveNotifications().length);

        // A short trip to the background: the delayed one is removed on return.
        Host.background();
        // Ten minutes out and then back: after waiting a further full DELAY nothing has been
        // posted, so the return cancelled the pending delayed notification. There are still
        // exactly two daily alarms, not duplicates from the second return.
        Host.advance(Duration.ofMinutes(10));
        Host.foreground();
        Host.advance(DELAY);
        assertEquals(0, manager.getActiveNotifications().length);
        assertEquals(2, alarms.getScheduledAlarms().size());

        // In the background a daily alarm shows its notification.
        Host.background();
        // The first scheduled alarm may be either the noon one or the evening one, so its title is
        // checked against both.
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        Host.settle();
        assertEquals(1, titles(manager).size());
        assertTrue(List.of(context.getString(R.string.client_notification_alarm_noon_title),
                context.getString(R.string.client_notification_alarm_evening_title)).contains(titles(manager).get(0)));
    }

    /**
     * Reads titles by inflating each notification's custom content view and taking the text of
     * tv_title.
     */
    private static List<String> titles(NotificationManager manager) {
        List<String> titles = new ArrayList<>();
        for (StatusBarNotification posted : manager.getActiveNotifications()) {
            View views = posted.getNotification().contentView.apply(RuntimeEnvironment.getApplication(), null);
            titles.add(((TextView) views.findViewById(R.id.tv_title)).getText().toString());
        }
        return titles;
    }
}
