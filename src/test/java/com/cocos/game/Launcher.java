/*
 * Boots the app under Robolectric with GameServerStandIn on its default port, then reads the input
 * file line by line. A line whose first word is one of the known @ commands acts as host or
 * device; any other line is sent to the script, its first word as event name and the rest as
 * argument. report() runs after the launch and after every line, printing notification changes and
 * the top activity. shownNotifications carries state between report() calls, so each notification
 * is printed once when posted and once when removed. The server is stopped in finally even when a
 * line throws.
 */
package com.cocos.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.android.installreferrer.api.ReferrerStandIn;
import com.applovin.sdk.AppLovinStandIn;
import com.google.android.gms.ads.MobileAdsStandIn;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.messaging.RemoteMessage;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import gameserver.GameServerStandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import piano.tiles.pop.music.game.beat.tunes.master.R;

/**
 * The start command (README): boots the app under Robolectric, plays the host's part and the
 * script's, and prints what comes back. Input: a file of lines "eventName data" (script events),
 * plus host lines: "@push {data}" (a push message), "@token TOKEN" (a new push token),
 * "@wait MS", "@back", "@tap ID" (taps the view with that id name on the top screen, e.g. a close
 * button), "@background", "@foreground", "@network on|off", "@vpn on|off", "@notification ID" (the
 * user taps that notification), "@notification-close ID" (its close button), "@alarms" (the armed
 * alarms go off), "@revenue USD" (what each impression pays), "@referrer TEXT" (the install
 * referrer). Lines starting with # are skipped. -Dmcc=NNN sets the device's country code and
 * -Deea=true places it in the EEA for consent.
 * Run: mvn -B test -Dtest=Launcher -Dinput=examples/session.txt
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    /**
     * Ids report() has already printed as posted; an id leaves the set once it is no longer
     * active, so a re-posted id is printed again.
     */
    private final Set<Integer> shownNotifications = new HashSet<>();

    @Test
    public void run() throws Exception {
        String input = System.getProperty("input", "examples/session.txt");
        GameServerStandIn.start(GameServerStandIn.DEFAULT_PORT);
        // Qualifiers must change before the launch so the app sees the chosen country code from
        // its start; the leading + adds to the configured qualifiers instead of replacing them.
        if (System.getProperty("mcc") != null) {
            RuntimeEnvironment.setQualifiers("+mcc" + System.getProperty("mcc"));
        }
        // Boolean.getBoolean reads the eea system property; absent or anything but "true" gives
        // false.
        UserMessagingPlatform.deviceInEea = Boolean.getBoolean("eea");
        try {
            Host.launch();
            report();
            for (String line : Files.readAllLines(Paths.get(input), StandardCharsets.UTF_8)) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                // Splits at the first space: "@wait 500" gives head "@wait" and rest "500"; a line
                // with no space gives an empty rest.
                int space = line.indexOf(' ');
                String head = space < 0 ? line : line.substring(0, space);
                String rest = space < 0 ? "" : line.substring(space + 1).trim();
                switch (head) {
                    case "@push":
                        // The rest must be a JSON object; its values become the message's string
                        // data map.
                        service().onMessageReceived(new RemoteMessage.Builder("game@fcm.example").setData(toMap(rest)).build());
                        Host.settle();
                        break;
                    case "@token":
                        service().onNewToken(rest);
                        Host.settle();
                        break;
                    case "@wait":
                        // Moves the main looper's clock forward by the given milliseconds so
                        // timers due in that span run; a rest that is not a number throws.
                        Host.advance(Duration.ofMillis(Long.parseLong(rest)));
                        break;
                    case "@network":
                        Host.network("on".equals(rest));
                        break;
                    case "@vpn":
                        Host.vpn("on".equals(rest));
                        break;
                    case "@back":
                        Host.back();
                        break;
                    case "@tap":
                        Activity top = Host.top();
                        // The view is found by its id name among the top activity's package
                        // resources.
                        top.findViewById(top.getResources().getIdentifier(rest, "id", top.getPackageName())).performClick();
                        Host.settle();
                        break;
                    case "@background":
                        Host.background();
                        break;
                    case "@foreground":
                        Host.foreground();
                        break;
                    case "@notification":
                        tapNotification(Integer.parseInt(rest));
                        break;
                    case "@notification-close":
                        Notification notification = Host.notification(Integer.parseInt(rest));
                        // Inflates the notification's custom view outside any window and clicks
                        // its iv_close button, so whatever the RemoteViews bound to that button
                        // runs.
                        notification.contentView.apply(RuntimeEnvironment.getApplication(), null).findViewById(R.id.iv_close).performClick();
                        Host.settle();
                        break;
                    case "@alarms":
                        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
                        // Copies the list first because firing an alarm can change the scheduled
                        // alarms during the loop.
                        for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<>(alarms.getScheduledAlarms())) {
                            alarms.fireAlarm(alarm);
                        }
                        Host.settle();
                        break;
                    case "@revenue":
                        // Both ad SDKs get the same figure, AppLovin in dollars and Google in
                        // micros: 0.0025 becomes 2500 micros.
                        AppLovinStandIn.revenue = Double.parseDouble(rest);
                        MobileAdsStandIn.revenueMicros = Math.round(AppLovinStandIn.revenue * 1_000_000);
                        break;
                    case "@referrer":
                        ReferrerStandIn.referrer = rest;
                        break;
                    default:
                        // Any other head, an unknown @ word included, becomes a script event;
                        // Host.script settles by itself.
                        Host.script(head, rest);
                }
                report();
            }
        } finally {
            // Stops the server even when a line or the launch throws, so it does not outlive the
            // run.
            GameServerStandIn.stop();
        }
    }

    /**
     * Builds and creates a fresh service instance for each push or token line.
     */
    private static RyhthmRushFirebaseMessagingService service() {
        return Robolectric.buildService(RyhthmRushFirebaseMessagingService.class).create().get();
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Opens the notification's content intent; the system removes an auto-cancel one. */
    private static void tapNotification(int id) throws Exception {
        Notification notification = Host.notification(id);
        notification.contentIntent.send();
        // Sending the content intent leaves the notification posted here, so an auto-cancel one is
        // cancelled by id, as the system would.
        if ((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0) {
            notifications().cancel(id);
        }
        Host.settle();
    }

    /**
     * JSONObject.getString turns non-string values into their text, so {"a":1} maps a to "1".
     */
    private static Map<String, String> toMap(String json) throws Exception {
        JSONObject object = new JSONObject(json);
        Map<String, String> map = new HashMap<>();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, object.getString(key));
        }
        return map;
    }

    /** Prints newly posted and removed notifications and the screen on top. */
    private void report() {
        Context context = RuntimeEnvironment.getApplication();
        Set<Integer> active = new HashSet<>();
        for (StatusBarNotification posted : notifications().getActiveNotifications()) {
            active.add(posted.getId());
            // Set.add returns true only the first time, so an id already shown is not printed
            // again.
            if (shownNotifications.add(posted.getId())) {
                RemoteViews views = posted.getNotification().contentView;
                String text = "";
                // A notification without a custom content view prints no text; with one, the view
                // is inflated and its tv_title and tv_content texts are joined with " | ".
                if (views != null) {
                    View view = views.apply(context, null);
                    text = ((TextView) view.findViewById(R.id.tv_title)).getText() + " | "
                            + ((TextView) view.findViewById(R.id.tv_content)).getText();
                }
                System.out.println("[notification] id=" + posted.getId() + " channel="
                        + posted.getNotification().getChannelId() + " " + text);
            }
        }
        // Removing through the iterator lets ids leave the set during the loop.
        for (Iterator<Integer> shown = shownNotifications.iterator(); shown.hasNext(); ) {
            int id = shown.next();
            if (!active.contains(id)) {
                shown.remove();
                System.out.println("[notification] id=" + id + " removed");
            }
        }
        // Prints "none" when every activity has finished and the stack is empty.
        Activity top = Host.top();
        System.out.println("[activity] " + (top == null ? "none" : top.getClass().getSimpleName()));
    }
}
