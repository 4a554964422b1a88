/*
 * Sends one push data message through the messaging service while the game runs and checks the
 * result end to end. It checks the channel, both custom layouts, the texts and the cover image,
 * the analytics events, what a tap opens, and that the close button removes the notification. The
 * helpers deliver a message, poll until Glide has set the cover, and read the recorded analytics
 * events.
 */
package com.cocos.game.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.cocos.game.AppActivity;
import com.cocos.game.Host;
import com.cocos.game.RyhthmRushFirebaseMessagingService;
import com.cocos.game.SplashActivity;
import com.google.firebase.messaging.RemoteMessage;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import piano.tiles.pop.music.game.beat.tunes.master.R;

/**
 * A push data message becomes a notification with its image, a tap opens the game with the
 * message, and the close button removes it.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    @Test
    public void aPushIsShownWithItsImageOpensTheGameOnTapAndClosesWithItsButton() throws Exception {
        // A 120 x 80 transparent PNG is written to a temp file. Its URI becomes the image field,
        // so the image loads from disk, and its size differs from the 46 dp cover it gets cut to.
        File png = File.createTempFile("cover", ".png");
        ImageIO.write(new BufferedImage(120, 80, BufferedImage.TYPE_INT_ARGB), "png", png);
        Host.launch();

        Map<String, String> data = new HashMap<>();
        data.put("activityType", "7");
        data.put("title", "New songs");
        data.put("body", "Three new songs are waiting");
        data.put("button", "Play");
        // With image type 2 both views get the 46 dp cover, and the expanded view uses the
        // standard view_fcm_content layout.
        data.put("imageType", "2");
        data.put("image", png.toURI().toString());
        push(data);

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, manager.getActiveNotifications().length);
        Notification notification = manager.getActiveNotifications()[0].getNotification();
        assertEquals("RR_Lite_Notification", notification.getChannelId());
        assertEquals(R.layout.view_notification, notification.contentView.getLayoutId());
        assertEquals(R.layout.view_fcm_content, notification.bigContentView.getLayoutId());
        // The first inflation may have no bitmap yet; waitForCoverBitmap re-inflates until Glide
        // has delivered it.
        View small = waitForCoverBitmap(notification.contentView.apply(RuntimeEnvironment.getApplication(), null), notification);
        assertEquals("New songs", ((TextView) small.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Three new songs are waiting", ((TextView) small.findViewById(R.id.tv_content)).getText().toString());
        assertEquals("Play", ((TextView) small.findViewById(R.id.tv_operation)).getText().toString());
        // Glide has put the image, cut to the 46 dp cover, into both views.
        assertEquals(46, coverBitmapWidth(small));
        // The expanded view is inflated fresh here, and by now it carries the cut cover as well.
        assertEquals(46, coverBitmapWidth(notification.bigContentView.apply(RuntimeEnvironment.getApplication(), null)));
        // Only these two names are kept, in recorded order, so received must come before shown.
        assertEquals(List.of("fcm_received", "fcm_notification_show"), tracked("fcm_received", "fcm_notification_show"));

        // A tap opens SplashActivity, which hands the message on to the game.
        notification.contentIntent.send();
        Host.settle();
        assertTrue(Host.top() instanceof AppActivity);
        // getIntExtra falls back to 0 if the type extra is absent, so TYPE_REAL_FCM proves the
        // extra was passed on.
        assertEquals(FCMNotification.TYPE_REAL_FCM, Host.top().getIntent().getIntExtra(SplashActivity.INTENT_FCM_TYPE, 0));
        FCMData opened = (FCMData) Host.top().getIntent().getSerializableExtra(SplashActivity.INTENT_NOTIFICATION_DATA);
        assertEquals("New songs", opened.getTitle());
        // The last app_launch record is read, because the launch at the start of the test may have
        // recorded one too. This record names the notification as the source and repeats
        // activityType 7.
        JSONObject launch = new JSONObject(lastRecord("app_launch").props);
        assertEquals("fcm_notification", launch.getString("launch_source"));
        assertEquals("7", launch.getString("fcm_activity_type"));

        // The close button's broadcast removes it.
        assertTrue(notification.contentView.apply(RuntimeEnvironment.getApplication(), null).findViewById(R.id.iv_close).performClick());
        // settle delivers the close broadcast, after which no notification is left.
        Host.settle();
        assertEquals(0, manager.getActiveNotifications().length);
    }

    /**
     * Creates a fresh service for each message, then settles so the posting and the image work
     * queued on the loopers run.
     */
    private static void push(Map<String, String> data) {
        Robolectric.buildService(RyhthmRushFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("game@fcm.example").setData(data).build());
        Host.settle();
    }

    /** The views of the notification once Glide has set the cover (it loads on its own threads). */
    private static View waitForCoverBitmap(View views, Notification notification) {
        // Allows up to 40 settle rounds; a width of -1 means no bitmap yet. Each round inflates
        // contentView again, because a View inflated earlier does not pick up later changes.
        for (int i = 0; i < 40 && coverBitmapWidth(views) < 0; i++) {
            Host.settle();
            views = notification.contentView.apply(RuntimeEnvironment.getApplication(), null);
        }
        return views;
    }

    private static int coverBitmapWidth(View views) {
        Drawable drawable = ((ImageView) views.findViewById(R.id.iv_cover)).getDrawable();
        // Returns -1 when the cover has no drawable or a drawable that is not a BitmapDrawable.
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap().getWidth() : -1;
    }

    private static List<String> tracked(String... names) {
        List<String> found = new ArrayList<>();
        for (ThinkingAnalyticsSDK.Record record : ThinkingAnalyticsSDK.getRecords()) {
            if (List.of(names).contains(record.name)) {
                found.add(record.name);
            }
        }
        return found;
    }

    private static ThinkingAnalyticsSDK.Record lastRecord(String name) {
        // Returns null when no record has that name, so the caller's props access would then
        // throw.
        ThinkingAnalyticsSDK.Record last = null;
        for (ThinkingAnalyticsSDK.Record record : ThinkingAnalyticsSDK.getRecords()) {
            if (record.name.equals(name)) {
                last = record;
            }
        }
        return last;
    }
}
