package com.cocos.game;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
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

import piano.tiles.pop.music.game.beat.tunes.master.R;

/**
 * The start command (README): boots the app under Robolectric, plays the host's part and the
 * script's, and prints what comes back. Input: a file of lines "eventName data" (script events),
 * plus host lines: "@push {data}" (a push message), "@token TOKEN" (a new push token),
 * "@wait MS", "@back", "@tap ID" (taps the view with that id name on the top screen, e.g. a close
 * button), "@background", "@foreground", "@network on|off", "@vpn on|off". Lines starting with #
 * are skipped.
 * Run: mvn -B test -Dtest=Launcher -Dinput=examples/session.txt
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    private final Set<Integer> shownNotifications = new HashSet<>();

    @Test
    public void run() throws Exception {
        String input = System.getProperty("input", "examples/session.txt");
        GameServerStandIn.start(GameServerStandIn.DEFAULT_PORT);
        try {
            Host.launch();
            report();
            for (String line : Files.readAllLines(Paths.get(input), StandardCharsets.UTF_8)) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                int space = line.indexOf(' ');
                String head = space < 0 ? line : line.substring(0, space);
                String rest = space < 0 ? "" : line.substring(space + 1).trim();
                switch (head) {
                    case "@push":
                        service().onMessageReceived(new RemoteMessage.Builder("game@fcm.example").setData(toMap(rest)).build());
                        Host.settle();
                        break;
                    case "@token":
                        service().onNewToken(rest);
                        Host.settle();
                        break;
                    case "@wait":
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
                        top.findViewById(top.getResources().getIdentifier(rest, "id", top.getPackageName())).performClick();
                        Host.settle();
                        break;
                    case "@background":
                        Host.background();
                        break;
                    case "@foreground":
                        Host.foreground();
                        break;
                    default:
                        Host.script(head, rest);
                }
                report();
            }
        } finally {
            GameServerStandIn.stop();
        }
    }

    private static RyhthmRushFirebaseMessagingService service() {
        return Robolectric.buildService(RyhthmRushFirebaseMessagingService.class).create().get();
    }

    private static Map<String, String> toMap(String json) throws Exception {
        JSONObject object = new JSONObject(json);
        Map<String, String> map = new HashMap<>();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, object.getString(key));
        }
        return map;
    }

    /** Prints newly posted notifications and the screen on top. */
    private void report() {
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification posted : manager.getActiveNotifications()) {
            if (shownNotifications.add(posted.getId())) {
                RemoteViews views = posted.getNotification().contentView;
                String text = "";
                if (views != null) {
                    View view = views.apply(context, null);
                    text = ((TextView) view.findViewById(R.id.tv_title)).getText() + " | "
                            + ((TextView) view.findViewById(R.id.tv_content)).getText();
                }
                System.out.println("[notification] id=" + posted.getId() + " channel="
                        + posted.getNotification().getChannelId() + " " + text);
            }
        }
        Activity top = Host.top();
        System.out.println("[activity] " + (top == null ? "none" : top.getClass().getSimpleName()));
    }
}
