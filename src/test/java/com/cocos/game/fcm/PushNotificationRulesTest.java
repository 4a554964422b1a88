package com.cocos.game.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.ImageView;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.cocos.game.AppActivity;
import com.cocos.game.Host;
import com.cocos.game.RyhthmRushFirebaseMessagingService;
import com.cocos.game.util.AppUtils;
import com.google.firebase.messaging.RemoteMessage;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import piano.tiles.pop.music.game.beat.tunes.master.R;

/**
 * The rules of push notifications, through the messaging service with the application started (no screen):
 * which layouts and images an image type gives, which messages are dropped, and the close button's
 * de-bounce. No screen is launched, so several methods share the JVM: the app's statics keep the
 * first method's application context (AppThread), and Robolectric's notification and permission
 * state, which every context shares, is reset between methods.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationRulesTest {

    private NotificationManager manager;

    @Before
    public void allowNotifications() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        if (AppActivity.sThinkingAnalyticsSDK == null) {
            AppActivity.sThinkingAnalyticsSDK = ThinkingAnalyticsSDK.sharedInstance(RuntimeEnvironment.getApplication(), "rules", "");
        }
        ThinkingAnalyticsSDK.getRecords().clear();
    }

    @Test
    public void theImageTypePicksTheLayoutsAndTheImage() throws Exception {
        File png = File.createTempFile("banner", ".png");
        ImageIO.write(new BufferedImage(600, 400, BufferedImage.TYPE_INT_ARGB), "png", png);
        String missing = new File(png.getParentFile(), "no-such-image.png").toURI().toString();
        int noImage = push(message("1", png.toURI().toString()));
        int emptyType = push(message("", png.toURI().toString()));
        int banner = push(message("3", png.toURI().toString()));
        int failedBanner = push(message("3", missing));
        for (int i = 0; i < 40 && (bitmap(banner, true) == null || cover(failedBanner, true).getVisibility() != View.GONE); i++) {
            Host.settle();
        }

        // "1" or no type: no cover in either view, the standard expanded layout.
        for (int id : new int[]{noImage, emptyType}) {
            assertEquals(R.layout.view_fcm_content, Host.notification(id).bigContentView.getLayoutId());
            assertEquals(View.GONE, cover(id, false).getVisibility());
            assertEquals(View.GONE, cover(id, true).getVisibility());
        }
        // "3": the large-image layout with a 280 x 176 dp banner (Android 12+); the collapsed view
        // keeps the 46 dp cover.
        assertEquals(R.layout.view_notification, Host.notification(banner).contentView.getLayoutId());
        assertEquals(R.layout.view_fcm_content_large_img, Host.notification(banner).bigContentView.getLayoutId());
        assertEquals(280, bitmap(banner, true).getWidth());
        assertEquals(176, bitmap(banner, true).getHeight());
        assertEquals(46, bitmap(banner, false).getWidth());
        // A banner that cannot be loaded leaves the text only: no image, no title padding; the
        // collapsed view shows the default cover.
        assertEquals(View.GONE, cover(failedBanner, true).getVisibility());
        View bigViews = Host.notification(failedBanner).bigContentView.apply(RuntimeEnvironment.getApplication(), null);
        assertEquals(0, bigViews.findViewById(R.id.tv_title).getPaddingLeft());
        assertEquals(0, bigViews.findViewById(R.id.tv_title).getPaddingBottom());
        assertEquals(View.VISIBLE, cover(failedBanner, false).getVisibility());
        assertNotNull(cover(failedBanner, false).getDrawable());
    }

    @Test
    public void messagesThatCannotBeShownAreDropped() {
        Map<String, String> noTitle = message("1", null);
        noTitle.remove("title");
        Map<String, String> noActivityType = message("1", null);
        noActivityType.put("activityType", "");
        Map<String, String> silent = message("1", null);
        silent.put("silent", "true");
        Map<String, String> newerVersion = message("1", null);
        newerVersion.put("version", String.valueOf(AppUtils.getVersionCode() + 1));
        for (Map<String, String> data : List.of(noTitle, noActivityType, silent, newerVersion, new HashMap<String, String>())) {
            push(data);
        }
        assertEquals(0, manager.getActiveNotifications().length);
        assertTrue(ThinkingAnalyticsSDK.getRecords().isEmpty());

        // This app's own version is supported.
        Map<String, String> thisVersion = message("1", null);
        thisVersion.put("version", String.valueOf(AppUtils.getVersionCode()));
        push(thisVersion);
        assertEquals(1, manager.getActiveNotifications().length);
        assertEquals("fcm_received", ThinkingAnalyticsSDK.getRecords().get(0).name);
    }

    @Test
    public void withoutTheNotificationPermissionAReceivedPushIsNotShown() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        push(message("1", null));
        assertEquals(0, manager.getActiveNotifications().length);
        assertEquals(1, ThinkingAnalyticsSDK.getRecords().size());
        assertEquals("fcm_received", ThinkingAnalyticsSDK.getRecords().get(0).name);
    }

    @Test
    public void closeButtonsPressedWithin500msOfTheLastCloseAreIgnored() throws Exception {
        int first = push(message("1", null));
        int second = push(message("1", null));
        // The second close arrives some 20 ms after the first (not in the same millisecond, which
        // the de-bounce lets through).
        clickClose(first);
        Thread.sleep(20);
        clickClose(second);
        assertEquals(1, manager.getActiveNotifications().length);
        assertEquals(second, manager.getActiveNotifications()[0].getId());

        Thread.sleep(600);
        clickClose(second);
        assertEquals(0, manager.getActiveNotifications().length);
    }

    private static Map<String, String> message(String imageType, String image) {
        Map<String, String> data = new HashMap<>();
        data.put("activityType", "5");
        data.put("title", "Daily hits");
        data.put("body", "Play today's songs");
        data.put("imageType", imageType);
        if (image != null) {
            data.put("image", image);
        }
        return data;
    }

    /** Delivers the message and answers the id of the notification it posted (-1 for none). */
    private int push(Map<String, String> data) {
        int newest = -1;
        for (StatusBarNotification posted : manager.getActiveNotifications()) {
            newest = Math.max(newest, posted.getId());
        }
        Robolectric.buildService(RyhthmRushFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("game@fcm.example").setData(data).build());
        Host.settle();
        for (StatusBarNotification posted : manager.getActiveNotifications()) {
            if (posted.getId() > newest) {
                return posted.getId();
            }
        }
        return -1;
    }

    private ImageView cover(int id, boolean expanded) {
        Notification notification = Host.notification(id);
        View views = (expanded ? notification.bigContentView : notification.contentView).apply(RuntimeEnvironment.getApplication(), null);
        return views.findViewById(R.id.iv_cover);
    }

    private Bitmap bitmap(int id, boolean expanded) {
        Drawable drawable = cover(id, expanded).getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    /** Presses the close button and lets the broadcast arrive (main looper only, no waiting). */
    private void clickClose(int id) {
        assertTrue(Host.notification(id).contentView.apply(RuntimeEnvironment.getApplication(), null).findViewById(R.id.iv_close).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
