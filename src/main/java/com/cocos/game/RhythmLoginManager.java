/*
 * Connects script events from the Cocos layer to native sign-in, sign-out, encryption and
 * install-referrer lookups. The single instance is made by init, and its constructor registers
 * four named listeners on JsbBridgeWrapper. Each event is moved onto the UI thread and dispatched
 * by name in processScriptEvent. Login outcomes go back as an "onLoginComplete" JSON event and
 * encryption output as "onGetEncryptedDataComplete", both through AppActivity. Facebook results
 * arrive through the CallbackManager handed to init. Referrer data is not sent to the script; it
 * only goes to an analytics event.
 */
package com.cocos.game;

import android.app.Activity;
import android.os.RemoteException;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.cocos.game.util.Encrypt;
import com.cocos.game.util.TaCocosCreatorProxyApi;
import com.cocos.game.util.Util;
import com.cocos.lib.JsbBridgeWrapper;
import com.cocos.service.SDKWrapper;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import piano.tiles.pop.music.game.beat.tunes.master.R;

public class RhythmLoginManager {
    private static final String TAG = "RhythmLoginManager";

    /**
     * Set once by init and kept for the life of the process.
     */
    private static RhythmLoginManager instance = null;

    private CallbackManager callbackManager;
    private LoginManager fbLoginManager = null;

    /**
     * Only the first call's CallbackManager is kept; later calls return the existing instance and
     * ignore their argument. The method is synchronized, so two concurrent first calls still
     * create just one instance.
     */
    public static synchronized RhythmLoginManager init(CallbackManager callbackManager) {
        if (instance == null) {
            instance = new RhythmLoginManager(callbackManager);
        }
        return instance;
    }

    private RhythmLoginManager(CallbackManager callbackManager) {
        this.callbackManager = callbackManager;
        // Registering here means that creating the instance is what makes script events reach this
        // class.
        initListener();
    }

    private void initListener() {
        // Each name is both the bridge registration key and a case label in processScriptEvent, so
        // adding an event needs an entry in both places.
        String[] list = {
                "LoginWith",
                "LogOut",
                "GetEncryptedData",
                "GetAttributionType"
        };

        for (String s : list) {
            setupListener(s);
        }
    }

    private void setupListener(String listenerName) {
        // listenerName is captured in the lambda, so one shared dispatch method can serve all four
        // events.
        JsbBridgeWrapper.getInstance().addScriptEventListener(listenerName, arg -> {
            // Script events are handled on the UI thread.
            SDKWrapper.shared().getActivity().runOnUiThread(() -> {
                processScriptEvent(listenerName, arg);
            });
        });
    }

    private void processScriptEvent(String listenerName, String arg) {
        JSONObject argJson = Util.stringToJSONObject(arg);

        switch (listenerName) {
            case "LoginWith":
                // loginType is matched case-insensitively, so "Facebook" or "GOOGLE" both work; a
                // missing key gives "" and any other value sends no reply at all.
                if (argJson.optString("loginType").toLowerCase().equals("facebook")) {
                    LoginWithFacebook();
                } else if (argJson.optString("loginType").toLowerCase().equals("google")) {
                    LoginWithGoogle();
                }
                break;
            case "LogOut":
                LogOut();
                break;
            case "GetEncryptedData":
                // The raw argument string is encrypted, not the parsed object, so the script gets
                // back the ciphertext of exactly what it sent.
                handleGetEncryptedData(arg);
                break;
            case "GetAttributionType":
                getGoogleReferrerInfo();
                break;
        }
    }

    private void handleGetEncryptedData(String json) {
        // Stays empty if encryption throws, so the script still receives
        // onGetEncryptedDataComplete, with "" marking failure.
        String encryptedData = "";

        try {
            encryptedData = Encrypt.encryptAesCbcP5P(json);
        } catch (Exception e) {

        }

        sendEventToCocosAtForeground("onGetEncryptedDataComplete", encryptedData);
    }

    /**
     * The current activity is cast to AppActivity, so it must be that class.
     */
    private void sendEventToCocosAtForeground(String eventName, String message) {
        ((AppActivity)SDKWrapper.shared().getActivity()).sendEventToCocosAtForeground(eventName, message);
    }

    /**
     * For example, a success gives {"data":"abc","code":0,"msg":""}. putOpt leaves out null
     * values, so a null error message drops the "msg" key. Codes are 0 for success, 400 for cancel
     * or an expired token, and 500 for errors.
     */
    private void sendLoginResultToGame(String data, Integer code, String msg) {
        JSONObject resultJson = new JSONObject();
        try {
            resultJson.putOpt("data", data);
            resultJson.put("code", code);
            resultJson.putOpt("msg", msg);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        sendEventToCocosAtForeground("onLoginComplete", resultJson.toString());
    }

    /**
     * Only the Facebook session is closed, and only when a live token exists; no event goes back
     * to the script and no Google sign-out is done.
     */
    private void LogOut() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
        if (isLoggedIn) {
            LoginManager.getInstance().logOut();
        }
    }

    /**
     * Signs in with Google asking for an id token for default_web_client_id, and answers like the
     * Facebook branch: the id token with code 0, 400 on cancel, 500 with the error message.
     */
    private void LoginWithGoogle() {
        Activity activity = SDKWrapper.shared().getActivity();
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(activity.getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        // silentSignIn reuses an account that is already signed in without showing a sign-in
        // screen; getResult(ApiException.class) rethrows a failed task as ApiException so the
        // catch can map its status code.
        GoogleSignIn.getClient(activity, gso).silentSignIn().addOnCompleteListener(task -> {
            try {
                sendLoginResultToGame(task.getResult(ApiException.class).getIdToken(), 0, "");
            } catch (ApiException e) {
                if (e.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                    sendLoginResultToGame("", 400, "cancel");
                } else {
                    sendLoginResultToGame("", 500, e.getMessage());
                }
            }
        });
    }

    private void LoginWithFacebook() {
        // The callback is registered only on the first call and reused afterwards.
        if (fbLoginManager == null) {
            fbLoginManager = LoginManager.getInstance();
            fbLoginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onError(FacebookException exception) {
                    sendLoginResultToGame("", 500, exception.getMessage());
                }

                @Override
                public void onSuccess(LoginResult loginResult) {
                    // A login that the SDK reports as successful is still answered with 400 when
                    // its token is already expired.
                    if (loginResult.getAccessToken().isExpired()) {
                        sendLoginResultToGame("", 400, "token is expired");
                    } else {
                        sendLoginResultToGame(loginResult.getAccessToken().getToken(), 0, "");
                    }
                }

                @Override
                public void onCancel() {
                    sendLoginResultToGame("", 400, "cancel");
                }
            });
        }

        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
        // An unexpired cached token is returned at once with code 0, with no login screen shown.
        if (!isLoggedIn) {
            fbLoginManager.logInWithReadPermissions(SDKWrapper.shared().getActivity(), Arrays.asList("public_profile", "email"));
        } else {
            sendLoginResultToGame(accessToken.getToken(), 0, "");
        }
    }

    /**
     * The outcome goes only to the "google_play_install_referrer" analytics event; nothing is sent
     * back to the script.
     */
    private void getGoogleReferrerInfo() {
        InstallReferrerClient referrerClient
                = InstallReferrerClient.newBuilder(SDKWrapper.shared().getActivity().getApplication()).build();
        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                try {
                    switch (responseCode) {
                        case InstallReferrerClient.InstallReferrerResponse.OK:
                            ReferrerDetails referrerDetails = referrerClient.getInstallReferrer();
                            // Get referrer details

                            String referrerUrl = referrerDetails.getInstallReferrer();
                            long referrerClickTime = referrerDetails.getReferrerClickTimestampSeconds();
                            long appInstallTime = referrerDetails.getInstallBeginTimestampSeconds();

                            // For example, "utm_source=google-play&utm_medium=organic" gives
                            // source "google-play", medium "organic" and an empty campaign.
                            if (referrerUrl != null && !referrerUrl.isEmpty()) {
                                String[] referrerList = referrerUrl.split("&");

                                String utmSource = "";
                                String utmMedium = "";
                                String utmCampaign = "";
                                for (String str : referrerList) {
                                    // contains is a substring match, not a prefix match; only the
                                    // first matching branch applies to each pair, and a later pair
                                    // with the same key overwrites an earlier one.
                                    if (str.contains("utm_source")) {
                                        utmSource = str.split("=", -1)[1];
                                    } else if (str.contains("utm_medium")) {
                                        utmMedium = str.split("=", -1)[1];
                                    } else if (str.contains("utm_campaign")) {
                                        utmCampaign = str.split("=", -1)[1];
                                    }
                                }

                                // Any failure while building the JSON or tracking is swallowed, so
                                // a bad referrer only skips the event.
                                try {
                                    JSONObject jsonParam = new JSONObject();
                                    jsonParam.put("utm_source", utmSource);
                                    jsonParam.put("utm_medium", utmMedium);
                                    jsonParam.put("utm_campaign", utmCampaign);
                                    jsonParam.put("referrer", referrerUrl);

                                    TaCocosCreatorProxyApi.track("google_play_install_referrer", jsonParam.toString());
                                } catch (Exception e) {

                                }
                            }
                            break;
                        case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                            // API not available on the current Play Store app.
                            break;
                        case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                            // Connection couldn't be established.
                            break;
                    }

                    // The connection is closed after every response code, including ones the
                    // switch does not list, and also when getInstallReferrer throws
                    // RemoteException.
                    referrerClient.endConnection();
                } catch (RemoteException e) {
                    referrerClient.endConnection();
                }
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
            }
        });
    }
}
