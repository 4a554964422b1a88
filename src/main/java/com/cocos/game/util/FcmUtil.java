/*
 * Registers a push token with the game server, holding it in a static pending field until the
 * analytics instance on AppActivity exists. It is then sent as an encrypted payload, plus device
 * and app details in the query string, on a GET to /fcm/registryToken. The request goes through
 * RetryHandler, whose callbacks clear the pending token on a zero result code or put it back once
 * every retry has failed. A token that arrives before the analytics instance exists waits for
 * checkAndSendToken.
 */
package com.cocos.game.util;

import android.os.Build;

import com.cocos.game.AppActivity;
import com.cocos.game.GameApplication;
import com.cocos.lib.CocosHelper;
import com.brarinex.base.MagCoreConfig;

import java.io.IOException;
import java.util.Locale;

import org.cocos2dx.okhttp3.HttpUrl;
import org.cocos2dx.okhttp3.OkHttpClient;
import org.cocos2dx.okhttp3.Request;
import org.json.JSONException;
import org.json.JSONObject;

public class FcmUtil {
    private static final String TAG = "FCMUTIL";
    /**
     * One client is shared by every send and by its RetryHandler for the retries.
     */
    private static OkHttpClient okHttpClient = new OkHttpClient();
    /**
     * Pending token, where null means nothing is waiting. It is written both by callers and inside
     * the HTTP callbacks.
     */
    private static String tempToken = null;

    public static void checkAndSendToken() {
        // Nothing is sent without the analytics instance, because sendTokenToServer reads the
        // device ID from it.
        if (AppActivity.sThinkingAnalyticsSDK == null) {return;}
        if (tempToken != null) {
            sendTokenToServer(tempToken);
        }
    }

    public static void processTokenRequest(String token) {
        // Stored before the analytics check, so a token that arrives too early is kept for
        // checkAndSendToken.
        tempToken = token;
        if (AppActivity.sThinkingAnalyticsSDK == null) {return;}
        sendTokenToServer(tempToken);
        // Cleared as soon as the request is queued, before any reply. A send that fails through
        // all its retries puts the token back for checkAndSendToken.
        tempToken = null;
    }

    private static class TokenRequestParams {
        public String appId;
        public String deviceId;
        public String sessionId;
        public String channel;
        public String language;
        public int versionCode;
        public String versionName;
        public String gaid;
        public String model;
        public String networkType;
        public String token;
        public int mcc;
        public String brand;
        public String manufacturer;
        public String osVersion;
    }

    /**
     * Callers must have checked that the analytics instance is non-null, because it is
     * dereferenced below with no check.
     */
    public static void sendTokenToServer(String token) {
        TokenRequestParams params = new TokenRequestParams();
        params.appId = "rhythmRush";
        params.deviceId = AppActivity.sThinkingAnalyticsSDK.getDeviceId();
        params.sessionId = "";
        params.channel = AppUtils.getApkChannel();
        params.language = CocosHelper.getCurrentLanguage();
        params.versionCode = AppUtils.getVersionCode();
        params.versionName = AppUtils.getVersionName();
        // A null or empty gaid is sent as an empty string.
        params.gaid = MagCoreConfig.gaid != null && !MagCoreConfig.gaid.isEmpty() ? MagCoreConfig.gaid : "";
        params.model = CocosHelper.getDeviceModel();
        params.networkType = String.valueOf(CocosHelper.getNetworkType());
        params.token = token;
        params.mcc = Util.getPhoneMCC();
        params.brand = Build.BRAND;
        params.manufacturer = Build.MANUFACTURER;
        params.osVersion = Build.VERSION.RELEASE;


        // The timestamp is in seconds, for example 1700000000123 ms / 1000 = 1700000000, in ASCII
        // digits whatever the device's locale. The values go in through %s with no JSON escaping.
        String encryptString = String.format(Locale.US, "{\"nonce\":\"%s\",\"timestamp\":%d,\"param\":{\"token\":\"%s\",\"deviceId\":\"%s\",\"appid\":\"%s\"}}",
            Encrypt.generateNonce(),
            System.currentTimeMillis() / 1000,
            params.token,
            params.deviceId,
            params.appId
        );
        // If encryption throws, the failure is tracked as an event and nothing is sent. The token
        // is not put back as pending here.
        try {
            encryptString = Encrypt.encryptAesCbcP5P(encryptString);
        } catch (Exception e) {
            AppActivity.sThinkingAnalyticsSDK.track("fcm_register_failed_encryption");
            return; // 加密失败，放弃上传
        }


        // Every field except the token goes in plain query parameters; the token itself travels
        // only inside encryptString.
        HttpUrl requestUrl = HttpUrl.parse(GameApplication.getGameServerUrl() + "/fcm/registryToken").newBuilder()
            .addQueryParameter("appid", params.appId)
            .addQueryParameter("channel", params.channel)
            .addQueryParameter("deviceId", params.deviceId)
            .addQueryParameter("sessionId", params.sessionId)
            .addQueryParameter("lan", params.language)
            .addQueryParameter("versionCode", String.valueOf(params.versionCode))
            .addQueryParameter("versionName", params.versionName)
            .addQueryParameter("gaid", params.gaid)
            .addQueryParameter("model", params.model)
            .addQueryParameter("netType", params.networkType)
            .addQueryParameter("encryptString", encryptString)
            .addQueryParameter("mcc", String.valueOf(params.mcc))
            .addQueryParameter("brand", params.brand)
            .addQueryParameter("manufacturer", params.manufacturer)
            .addQueryParameter("osVersion", params.osVersion)
            .build();
        Request request = new Request.Builder()
                .url(requestUrl)
                .build();

        // Runs on an OkHttp callback thread after a successful HTTP status. Only a JSON code of 0
        // clears the pending token, and a non-zero code is tracked as an event. A body that is not
        // JSON, or has no integer code, is ignored and leaves tempToken as it was.
        RetryHandler.ResponseHandler handler = new RetryHandler.ResponseHandler() {
            @Override
            public void handleResponse(String responseString) {
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    int code = jsonObject.getInt("code");
                    if (code != 0) {
                        AppActivity.sThinkingAnalyticsSDK.track("fcm_register_failed_server");
                        return;
                    } else {
                        tempToken = null;
                    }
                } catch (JSONException e) {
                    return;
                }
            }
        };

        RetryHandler.FailureHandler failureHandler = new RetryHandler.FailureHandler() {
            @Override
            public void handleFailure(IOException e) {
                // Kept pending, so checkAndSendToken can send it again.
                tempToken = token;
            }
        };

        // Two retries a second apart allow at most three attempts: fail, wait 1000 ms, fail, wait
        // 1000 ms, fail, and then failureHandler runs.
        int maxRetries = 2;
        long retryDelay = 1000;
        RetryHandler retryHandler = new RetryHandler(okHttpClient, request, maxRetries, handler, failureHandler, retryDelay);
        // The first attempt is enqueued here with retryHandler as its callback, and that callback
        // then issues any retries itself.
        okHttpClient.newCall(request).enqueue(retryHandler);
    }
}
