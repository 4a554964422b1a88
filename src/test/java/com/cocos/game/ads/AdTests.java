package com.cocos.game.ads;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.cocos.game.GameApplication;
import com.cocos.game.Host;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;

/** What the ad tests share: the script's remote config and show payloads, and what came back. */
final class AdTests {

    /** The script's remote config: the default space of each format, and the first-time spaces. */
    static final String AD_CONF = "{\"adConf\":{\"interstitial\":\"interstitial_go\",\"rewarded\":\"reward_max\","
            + "\"native\":\"native_go\",\"banner\":\"banner_go\",\"mrec\":\"mrec_max\",\"open\":\"open_go\","
            + "\"firstRewarded\":\"reward_go\",\"firstInterstitial\":\"interstitial_max\"}}";

    private AdTests() {
    }

    /** The script's payload of showInterstitialAd / showRewardedAd ("" spaceId: the config's default). */
    static String show(String requestId, String spaceId, String adFormat) {
        return "{\"requestId\":\"" + requestId + "\",\"adSpaceId\":\"" + spaceId + "\",\"cacheOnly\":false,"
                + "\"name\":\"level_end\",\"ad_format\":\"" + adFormat + "\",\"is_newuser_first\":false,\"is_cached\":true}";
    }

    static JSONObject json(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            throw new AssertionError(text, e);
        }
    }

    /** The JSON payloads sent to the script under this event name, in order. */
    static List<JSONObject> toScript(String event) {
        List<JSONObject> result = new ArrayList<>();
        for (String data : Host.sentToScript(event)) {
            result.add(json(data));
        }
        return result;
    }

    /** The properties of the ThinkingData events tracked under this name, in order. */
    static List<JSONObject> tracked(String event) {
        List<JSONObject> result = new ArrayList<>();
        for (ThinkingAnalyticsSDK.Record record : ThinkingAnalyticsSDK.getRecords()) {
            if (record.kind.equals("track") && record.name.equals(event)) {
                result.add(json(record.props));
            }
        }
        return result;
    }

    /** ThinkingData events of this name about this ad space. */
    static List<JSONObject> tracked(String event, String spaceId) {
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject props : tracked(event)) {
            if (spaceId.equals(props.optString("ad_space_id"))) {
                result.add(props);
            }
        }
        return result;
    }

    static List<JSONObject> firebase(String event) {
        List<JSONObject> result = new ArrayList<>();
        for (FirebaseAnalytics.Record record : FirebaseAnalytics.getRecords()) {
            if (record.name.equals(event)) {
                result.add(json(record.props));
            }
        }
        return result;
    }

    /** Launches the game; waits until the ad SDKs are up (the device id comes last) and their loads answered. */
    static void launch() {
        Host.launch();
        settleUntil(() -> GameApplication.deviceID != null);
        Host.settle();
    }

    /** Settles until the condition holds (work on other threads, like the ad SDK init, may take a while). */
    static void settleUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Host.settle();
        }
    }

    /** The user taps the button with this text on the top screen. */
    static void tap(String text) {
        View button = find(Host.top().getWindow().getDecorView(), text);
        if (button == null) {
            throw new AssertionError("no \"" + text + "\" on " + Host.top());
        }
        button.performClick();
        Host.settle();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
