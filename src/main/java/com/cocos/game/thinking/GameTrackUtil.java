package com.cocos.game.thinking;

import com.cocos.game.AppActivity;
import com.cocos.game.fcm.FCMData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ThinkingData events for pushes and app launches. They go to AppActivity.sThinkingAnalyticsSDK;
 * before AppActivity has created it (e.g. a push handled while only the messaging service runs)
 * the event is dropped.
 */
public class GameTrackUtil {
    private static final String TAG = "GameTrackUtil";

    private static final String EVENT_FCM_RECEIVED = "fcm_received";
    private static final String EVENT_FCM_NOTIFICATION_SHOW = "fcm_notification_show";
    private static final String EVENT_APP_LAUNCH = "app_launch";

    /**
     * 收到推送（已通过校验，即将展示）
     */
    public static void trackFCMReceived(FCMData fcmData) {
        track(EVENT_FCM_RECEIVED, fcmProperties(new JSONObject(), fcmData));
    }

    /**
     * 通知已展示（推送或客户端通知）
     */
    public static void trackFCMNotificationShow(FCMData fcmData) {
        track(EVENT_FCM_NOTIFICATION_SHOW, fcmProperties(new JSONObject(), fcmData));
    }

    /**
     * 启动/回到应用。source 为启动来源，例如 "recent_task"（从后台回到前台）；由通知点击启动时 fcmData
     * 为该通知，否则为 null。
     */
    public static void launchApp(String source, FCMData fcmData) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("launch_source", source);
        } catch (JSONException e) {
        }
        track(EVENT_APP_LAUNCH, fcmProperties(properties, fcmData));
    }

    private static JSONObject fcmProperties(JSONObject properties, FCMData fcmData) {
        if (fcmData == null) {
            return properties;
        }
        try {
            // putOpt skips null values
            properties.putOpt("fcm_activity_type", fcmData.getActivityType());
            properties.putOpt("fcm_title", fcmData.getTitle());
            properties.putOpt("fcm_image_type", fcmData.getImageType());
            properties.putOpt("fcm_version", fcmData.getVersion());
        } catch (JSONException e) {
        }
        return properties;
    }

    private static void track(String eventName, JSONObject properties) {
        if (AppActivity.sThinkingAnalyticsSDK == null) {
            return;
        }
        AppActivity.sThinkingAnalyticsSDK.track(eventName, properties);
    }
}
