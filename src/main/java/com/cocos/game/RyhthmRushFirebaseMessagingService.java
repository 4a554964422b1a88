/*
 * Receives Firebase Cloud Messaging pushes and token updates. Data messages are wrapped in FCMData
 * and pass four checks in order: a non-empty payload, a present activity type and title, a
 * supported version, and not silent. Only a message that passes all four is tracked and then shown
 * as a notification. A new token is handed to FcmUtil, to Adjust when Util allows it, and to
 * analytics as the user property "fcmToken".
 */
package com.cocos.game;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.adjust.sdk.Adjust;
import com.cocos.game.fcm.FCMData;
import com.cocos.game.fcm.FCMNotification;
import com.cocos.game.thinking.GameTrackUtil;
import com.cocos.game.util.FcmUtil;
import com.cocos.game.util.Util;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.json.JSONObject;

public class RyhthmRushFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "RyhthmRushFirebaseMessagingService";

    /**
     * True when either the activity type or the title is empty; such messages are dropped quietly.
     */
    private boolean isWrongFCMData(FCMData fcmData) {
        return TextUtils.isEmpty(fcmData.getActivityType())
                || TextUtils.isEmpty(fcmData.getTitle());
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // Check if message contains a data payload.
        if (remoteMessage.getData() != null) {
            // FCM PUSH MESSAGE
            Map<String, String> data = remoteMessage.getData();
            if (data == null || data.isEmpty()) {
                return;
            }

            FCMData fcmData = new FCMData(data);
            if (isWrongFCMData(fcmData)) {
                return;
            }

            if (!fcmData.isSupportVersion()) {
                return;
            }

            if (fcmData.isSilentFCMMessage()) {
                // 不能显示消息
                return;
            }

            // Tracking runs before the notification is shown, so a received message is counted
            // even if showing it then fails.
            GameTrackUtil.trackFCMReceived(fcmData);
            FCMNotification.showFCMNotification(fcmData);
        }
    }

    @Override
    public void onNewToken(@NonNull String token) {
        // One try covers every step, so if FcmUtil throws, Adjust and the analytics update are
        // skipped; all exceptions are swallowed.
        try {
            FcmUtil.processTokenRequest(token);
            // Adjust receives the token only when Util.isShouldSupportAdjust returns true.
            if (Util.isShouldSupportAdjust()) {
                Adjust.setPushToken(token, this);
            }

            // TA
            JSONObject userSetDataObj = new JSONObject();
            userSetDataObj.putOpt("fcmToken", token);
            AppActivity.sThinkingAnalyticsSDK.user_set(userSetDataObj);
        } catch (Exception e) {

        }
    }
}
