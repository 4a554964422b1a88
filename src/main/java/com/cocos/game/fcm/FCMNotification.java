/*
 * Builds and posts custom-layout notifications for push messages and for notifications the app
 * raises itself, and closes them on request. A show call checks the POST_NOTIFICATIONS permission
 * on API 33 and above, fetches the shared NotificationManager, makes sure the channel exists,
 * fills a collapsed and an expanded RemoteViews from the FCMData, and posts under a chosen or
 * generated id. Cover images load asynchronously through MyNotificationTarget and re-post the
 * notification under the same id. Each close button fires a broadcast carrying the id, which the
 * receiver set up by initNotificationBroadcast turns into cancelNotification, so that receiver
 * must be registered before close taps do anything.
 */
package com.cocos.game.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.cocos.game.SplashActivity;
import com.cocos.game.adc.AppThread;
import com.cocos.game.adc.util.AdCommonUtil;
import com.cocos.game.img.ImageLoaderUtil;
import com.cocos.game.img.ImageRequest;
import com.cocos.game.img.MyNotificationTarget;
import com.cocos.game.thinking.GameTrackUtil;
import com.cocos.game.util.AppUtils;

import piano.tiles.pop.music.game.beat.tunes.master.R;

public class FCMNotification {
    public static final String TAG = "FCMNotification";
    /**
     * The type is put into the click intent so SplashActivity can tell a push apart from a
     * notification the app raised itself.
     */
    public static final int TYPE_REAL_FCM = 1;//真正的
    public static final int TYPE_CLIENT_NOTIFICATION = 2;//客户端拉起的

    //要用于标记同一个通知id
    private static int notifyId = 1;
    /**
     * Serves as both the channel id and the visible channel name; every notification here is
     * posted on this one channel.
     */
    private static final String notification_channel = "RR_Lite_Notification";
    /**
     * Filled lazily by showFCMNotification or cancelNotification; initNotificationAndShow reads it
     * without a null check, so it must only be reached through showFCMNotification.
     */
    private static NotificationManager manager;
    /**
     * The close button's intent and the receiver's filter both use this action, so the two must
     * stay equal.
     */
    private static final String NF_ACTION_CLOSE = "rr_notification_close";

    /**
     * Registers on the application context, so the receiver outlives the caller, and cancels the
     * notification whose id arrives in the notify_id extra. Each call adds another receiver.
     */
    public static void initNotificationBroadcast(Context context) {
        IntentFilter intentFilter = new IntentFilter(NF_ACTION_CLOSE);
        BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            private long lastTriggerTime = 0;

            // Drops a broadcast that arrives less than 500 ms after the last accepted one:
            // accepted at t=1000, one at t=1300 is ignored and lastTriggerTime stays 1000, so one
            // at t=1600 passes. The first call always passes because lastTriggerTime starts at 0.
            // The id is not checked, so two different closes within 500 ms close only the first.
            private boolean isRapidRepeat() {
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastTriggerTime > 0 && currentTime - lastTriggerTime < 500) {
                    return true;
                }
                lastTriggerTime = currentTime;
                return false;
            }

            @Override
            public void onReceive(Context context, Intent intent) {
                if (isRapidRepeat()) {
                    return;
                }
                // cancelNotification sets the manager itself, so a notification posted before a
                // restart closes too.
                if (NF_ACTION_CLOSE.equals(intent.getAction())) {
                    try {
                        //关闭
                        int notifyId = intent.getIntExtra("notify_id", -1);
                        cancelNotification(notifyId);
                    } catch (Exception e) {
                    }
                }
            }
        };
        // From API 34 a receiver registered in code must declare whether it is exported, so that
        // path passes RECEIVER_EXPORTED; older levels use the plain overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            context.getApplicationContext().registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            context.getApplicationContext().registerReceiver(broadcastReceiver, intentFilter);
        }
    }

    /**
     * Push path: TYPE_REAL_FCM and id -1, so every push gets a freshly generated id and does not
     * replace an earlier push.
     */
    public static void showFCMNotification(FCMData fcmNotificationEntity) {
        showFCMNotification(fcmNotificationEntity, TYPE_REAL_FCM, -1);
    }

    /**
     * 展示客户端拉起的通知
     *
     * @param fcmNotificationEntity
     */
    public static void showClientNotification(FCMData fcmNotificationEntity, int notifyId) {
        // The caller's id is used as given, so reusing an id replaces the notification already
        // shown under it; passing -1 falls back to a generated id.
        showFCMNotification(fcmNotificationEntity, TYPE_CLIENT_NOTIFICATION, notifyId);
    }

    private static void showFCMNotification(FCMData fcmNotificationEntity, int fcmType, int notifyId) {
        // Without the runtime permission on API 33 and above the call returns silently, and
        // nothing is posted or tracked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            boolean isGranted = ContextCompat.checkSelfPermission(AppThread.getMainContext(), android.Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
            if (!isGranted) {
                return;
            }
        }
        // This must run before initNotificationAndShow, which dereferences manager directly.
        if (manager == null) {
            manager = (NotificationManager) AppThread.getMainContext().getSystemService(Context.NOTIFICATION_SERVICE);
        }
        initNotificationAndShow(AppThread.getMainContext(), fcmNotificationEntity, fcmType, notifyId);
    }

    public static void cancelNotification(int id) {
        if (manager == null) {
            manager = (NotificationManager) AppThread.getMainContext().getSystemService(Context.NOTIFICATION_SERVICE);
        }
        manager.cancel(id);
    }

    private static void initNotificationAndShow(Context context, FCMData fcmNotificationEntity, int fcmType, int currentNotifyId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android keeps a channel's importance, sound and vibration as they were when it was
            // first created, so changing the settings below has no effect on devices where this id
            // already exists.
            NotificationChannel notificationChannel = manager.getNotificationChannel(notification_channel);
            if (notificationChannel == null) {
                //8.0需要创建channel
                notificationChannel = new NotificationChannel(notification_channel, notification_channel, NotificationManager.IMPORTANCE_HIGH); // IMPORTANCE_HIGH
                notificationChannel.setSound(null, null); // 去除通道声音
                notificationChannel.enableVibration(false); // 去除通道震动
                notificationChannel.enableLights(false); // 关闭闪光
                notificationChannel.setShowBadge(true); // 桌面icon右上角显示未读的小红点
                notificationChannel.setBypassDnd(true); // 绕过勿扰模式
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC); // 锁屏显示通知
                notificationChannel.setLightColor(0); // 设置闪光颜色
                notificationChannel.setVibrationPattern(new long[]{0}); // 设置振动方式
                manager.createNotificationChannel(notificationChannel);
            }
        }

        RemoteViews smallRemoteViews = new RemoteViews(AppUtils.getApplicationID(), R.layout.view_notification);
        RemoteViews bigRemoteViews;
        // Image type 3 picks the large-image expanded layout; any other value, null included, gets
        // the standard one. The collapsed layout is the same for all types.
        if ("3".equals(fcmNotificationEntity.getImageType())) {
            bigRemoteViews = new RemoteViews(AppUtils.getApplicationID(), R.layout.view_fcm_content_large_img);
        } else {
            bigRemoteViews = new RemoteViews(AppUtils.getApplicationID(), R.layout.view_fcm_content);
        }

        int currentId;
        // Generated ids are pre-incremented from 1, so the first push in a process gets 2 and the
        // next 3. The counter starts again with each process, so ids repeat across restarts.
        if (currentNotifyId == -1) {
            //未指定id时自增生成新的通知id
            currentId = ++notifyId;
        } else {
            currentId = currentNotifyId;
        }

        Intent closeIntent = new Intent(NF_ACTION_CLOSE);
        // The id rides in the extra so the receiver cancels exactly this notification.
        closeIntent.putExtra("notify_id", currentId);
        PendingIntent clickCloseIntent = PendingIntentUtil.getBroadcast(context, currentId, closeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // 关闭按钮和文字内容
        initContentViews(smallRemoteViews, bigRemoteViews, clickCloseIntent, fcmNotificationEntity);

        //点击通知打开SplashActivity
        Intent intent = new Intent(context, SplashActivity.class);
        // Carries the message data and its source type to SplashActivity, which starts when the
        // notification body is tapped.
        intent.putExtra(SplashActivity.INTENT_NOTIFICATION_DATA, fcmNotificationEntity);
        intent.putExtra(SplashActivity.INTENT_FCM_TYPE, fcmType);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_CANCEL_CURRENT replaces any matching earlier pending intent, so a tap delivers this
        // message's extras rather than stale ones.
        PendingIntent clickIntent = PendingIntentUtil.getActivity(context, currentId, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // Auto-cancel dismisses the notification on a body tap; the close button goes through the
        // broadcast instead.
        Notification notification = new NotificationCompat.Builder(context, notification_channel)
                .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                .setSmallIcon(R.drawable.icon_notification_h)
                .setCustomContentView(smallRemoteViews) //正常显示的view
                .setCustomBigContentView(bigRemoteViews)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true)
                .setContentIntent(clickIntent)
                .build();

        // Image loads start only after build(), because each target needs the built Notification
        // to re-post it once its image is ready or fails. They may finish after the notify below,
        // and then re-post under the same id.
        updateCoverImage(context, smallRemoteViews, notification, fcmNotificationEntity, currentId);
        updateExpandCoverImage(context, bigRemoteViews, notification, fcmNotificationEntity, currentId);

        try {
            // A failure here is swallowed and skips the show tracking, so tracking counts only
            // notifications that reached the system.
            manager.notify(currentId, notification);
            //通知展示上报
            GameTrackUtil.trackFCMNotificationShow(fcmNotificationEntity);
        } catch (Exception e) {
        }

    }

    /**
     * 渲染布局数据
     *
     * @param smallRemoteViews
     * @param bigRemoteViews
     * @param clickCloseIntent
     * @param fcmData
     */
    private static void initContentViews(RemoteViews smallRemoteViews, RemoteViews bigRemoteViews, PendingIntent clickCloseIntent, FCMData fcmData) {
        // Both layouts get the same close intent, so the button closes the notification whichever
        // view is showing.
        smallRemoteViews.setOnClickPendingIntent(R.id.iv_close, clickCloseIntent);
        bigRemoteViews.setOnClickPendingIntent(R.id.iv_close, clickCloseIntent);

        smallRemoteViews.setTextViewText(R.id.tv_title, fcmData.getTitle());
        bigRemoteViews.setTextViewText(R.id.tv_title, fcmData.getTitle());

        smallRemoteViews.setTextViewText(R.id.tv_content, fcmData.getBody());
        bigRemoteViews.setTextViewText(R.id.tv_content, fcmData.getBody());
        // Empty or null button text hides the operation label in both layouts instead of showing a
        // blank one.
        if (TextUtils.isEmpty(fcmData.getButton())) {
            smallRemoteViews.setViewVisibility(R.id.tv_operation, View.GONE);
            bigRemoteViews.setViewVisibility(R.id.tv_operation, View.GONE);
        } else {
            smallRemoteViews.setTextViewText(R.id.tv_operation, fcmData.getButton());
            bigRemoteViews.setTextViewText(R.id.tv_operation, fcmData.getButton());
        }
    }

    /**
     * 加载左侧图标封面图
     */
    private static void updateCoverImage(Context context, RemoteViews view, Notification notification, FCMData fcmData, int notificationId) {
        // Type 1 or empty means text only, and the collapsed cover is hidden. Any other type, 3
        // included, loads a 46 dp square with radius 7, which loadRoundImage converts from dp to
        // pixels.
        String imageType = fcmData.getImageType();
        if ("1".equals(imageType) || TextUtils.isEmpty(imageType)) {
            view.setViewVisibility(R.id.iv_cover, View.GONE);
            return;
        }

        int width = AdCommonUtil.dip2px(context, 46f);
        MyNotificationTarget target = new MyNotificationTarget(context, width, width, R.id.iv_cover, view, notification, notificationId);
        target.setDefaultResId(R.drawable.icon_notification_cover_default);
        ImageLoaderUtil.loadRoundImage(context, new ImageRequest().setTarget(target).setUrl(fcmData.getImage()).setRadius(7).setOverrideSize(width));
    }

    /**
     * 加载扩展图标封面图
     */
    private static void updateExpandCoverImage(Context context, RemoteViews view, Notification notification, FCMData fcmData, int notificationId) {
        String imageType = fcmData.getImageType();
        if ("1".equals(imageType) || TextUtils.isEmpty(imageType)) {
            view.setViewVisibility(R.id.iv_cover, View.GONE);
            if ("3".equals(imageType)) {
                view.setViewPadding(R.id.tv_title, 0, 0, 0, 0);
            }
            return;
        }

        int width;
        int height;
        int placeholder;
        // Type 3 gets a wide banner with its own placeholder: 304x176 dp below API 31 and 280x176
        // dp from API 31. Other image types get the same 46 dp square as the collapsed cover.
        if ("3".equals(imageType)) {
            //Android 12及以上使用较小的宽度
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                width = AdCommonUtil.dip2px(context, 304);
            } else {
                width = AdCommonUtil.dip2px(context, 280);
            }
            height = AdCommonUtil.dip2px(context, 176);
            placeholder = R.drawable.iv_notification_large_img_default;
        } else {
            width = AdCommonUtil.dip2px(context, 46f);
            height = width;
            placeholder = R.drawable.icon_notification_cover_default;
        }
        MyNotificationTarget target = new MyNotificationTarget(context, width, height, R.id.iv_cover, view, notification, notificationId);
        target.setDefaultResId(placeholder);
        // The type lets the target handle a failed banner differently from a failed square cover.
        target.setImageType(imageType);
        ImageLoaderUtil.loadRoundImage(context, new ImageRequest().setTarget(target).setUrl(fcmData.getImage()).setRadius(7).setOverrideWidth(width).setOverrideHeight(height));
    }
}
