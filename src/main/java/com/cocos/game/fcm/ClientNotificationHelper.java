package com.cocos.game.fcm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cocos.game.adc.AppThread;
import com.cocos.game.adc.util.AppAdUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import piano.tiles.pop.music.game.beat.tunes.master.R;

/**
 * 客户端本地通知（不经过 FCM）：
 * - 延迟通知：切到后台时开始计时，DELAYED_NOTIFICATION_DELAY 后仍未回到前台则弹出；回到前台时移除。
 *   It lives in the main Handler, so it is lost if the process dies before it fires.
 * - 定时通知：每天 ALARM_HOURS 点各一条，用 AlarmManager 重复闹钟，进程不在时也会由 AlarmReceiver 拉起。
 * Both are shown through FCMNotification.showClientNotification with fixed ids, so a newer one
 * replaces the older one of the same kind.
 */
public class ClientNotificationHelper {
    private static final String TAG = "ClientNotificationHelper";

    // 固定通知 id，远大于推送的自增 id
    private static final int DELAYED_NOTIFY_ID = 10001;
    private static final int[] ALARM_NOTIFY_IDS = {10002, 10003};
    // 定时通知的本地时间（小时）：中午、晚上
    private static final int[] ALARM_HOURS = {12, 20};
    // 切后台 30 分钟后弹出
    private static final long DELAYED_NOTIFICATION_DELAY = 30 * 60 * 1000L;

    private static final String ACTION_ALARM_NOTIFICATION = "rr_client_notification_alarm";
    private static final String EXTRA_ALARM_INDEX = "alarm_index";

    /**
     * Non-null while a delayed notification is waiting.
     */
    private Runnable delayedRunnable;

    private abstract static class SingletonHolder {
        private static final ClientNotificationHelper instance = new ClientNotificationHelper();
    }

    public static ClientNotificationHelper getInstance() {
        return SingletonHolder.instance;
    }

    private ClientNotificationHelper() {
    }

    /**
     * Re-arms the wait: a pending delayed notification is dropped and the delay starts again.
     */
    public void startDelayedClientNotification() {
        removeDelayedClientNotification();
        delayedRunnable = new Runnable() {
            @Override
            public void run() {
                delayedRunnable = null;
                Context context = AppThread.getMainContext();
                FCMNotification.showClientNotification(buildData("client_delayed",
                        context.getString(R.string.client_notification_delayed_title),
                        context.getString(R.string.client_notification_delayed_body),
                        context.getString(R.string.client_notification_delayed_button)), DELAYED_NOTIFY_ID);
            }
        };
        AppThread.getMainHandler().postDelayed(delayedRunnable, DELAYED_NOTIFICATION_DELAY);
    }

    /**
     * Removes only a delayed notification that has not been shown yet.
     */
    public void removeDelayedClientNotification() {
        if (delayedRunnable != null) {
            AppThread.getMainHandler().removeCallbacks(delayedRunnable);
            delayedRunnable = null;
        }
    }

    /**
     * Arms each daily alarm that is not armed yet (an armed alarm keeps its PendingIntent until it
     * is cancelled or the device reboots), so calling this on every return to the foreground
     * does not move existing alarms.
     */
    public void checkAndStartAlarmClientNotifications() {
        Context context = AppThread.getMainContext();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        for (int i = 0; i < ALARM_HOURS.length; i++) {
            Intent intent = alarmIntent(context, i);
            PendingIntent armed = PendingIntentUtil.getBroadcast(context, ALARM_NOTIFY_IDS[i], intent, PendingIntent.FLAG_NO_CREATE);
            if (armed != null) {
                continue;
            }
            PendingIntent pendingIntent = PendingIntentUtil.getBroadcast(context, ALARM_NOTIFY_IDS[i], intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // 非精确重复闹钟，不需要 SCHEDULE_EXACT_ALARM 权限
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, nextTriggerTime(ALARM_HOURS[i]), AlarmManager.INTERVAL_DAY, pendingIntent);
        }
    }

    private static Intent alarmIntent(Context context, int index) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction(ACTION_ALARM_NOTIFICATION);
        intent.putExtra(EXTRA_ALARM_INDEX, index);
        return intent;
    }

    /**
     * The next local time at hour:00 that is still ahead; 20:00 asked at 20:30 gives tomorrow
     * 20:00.
     */
    private static long nextTriggerTime(int hour) {
        Calendar calendar = Calendar.getInstance();
        long now = calendar.getTimeInMillis();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (calendar.getTimeInMillis() <= now) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        return calendar.getTimeInMillis();
    }

    private static FCMData buildAlarmData(Context context, int index) {
        if (index == 0) {
            return buildData("client_alarm_noon",
                    context.getString(R.string.client_notification_alarm_noon_title),
                    context.getString(R.string.client_notification_alarm_noon_body),
                    context.getString(R.string.client_notification_alarm_noon_button));
        }
        return buildData("client_alarm_evening",
                context.getString(R.string.client_notification_alarm_evening_title),
                context.getString(R.string.client_notification_alarm_evening_body),
                context.getString(R.string.client_notification_alarm_evening_button));
    }

    /**
     * Client notifications carry no image (image type "1").
     */
    private static FCMData buildData(String activityType, String title, String body, String button) {
        Map<String, String> data = new HashMap<>();
        data.put(FCMData.KEY_ACTIVITY_TYPE, activityType);
        data.put(FCMData.KEY_TITLE, title);
        data.put(FCMData.KEY_BODY, body);
        data.put(FCMData.KEY_BUTTON, button);
        data.put(FCMData.KEY_IMAGE_TYPE, "1");
        return new FCMData(data);
    }

    /**
     * Receives the daily alarms (declared in the manifest so an alarm can start the process).
     * Nothing is shown while the app is in the foreground.
     */
    public static class AlarmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!ACTION_ALARM_NOTIFICATION.equals(intent.getAction())) {
                return;
            }
            int index = intent.getIntExtra(EXTRA_ALARM_INDEX, -1);
            if (index < 0 || index >= ALARM_NOTIFY_IDS.length) {
                return;
            }
            if (AppAdUtils.getInstance().isAppForeground()) {
                return;
            }
            FCMNotification.showClientNotification(buildAlarmData(context, index), ALARM_NOTIFY_IDS[index]);
        }
    }
}
