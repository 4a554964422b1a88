/*
 * Bridges named script events from the Cocos JavaScript side to the ThinkingData analytics SDK
 * held in AppActivity.sThinkingAnalyticsSDK, with a few events also forwarded to Adjust or
 * Firebase through Util. setupScriptEventListeners registers one listener per event name, and each
 * incoming message is run on the UI thread. processScriptEvent then routes the message by name to
 * a public method. Most payloads are JSON text that Util.stringToJSONObject turns into a
 * JSONObject before the SDK call. The SDK field must already be set before any message arrives,
 * since every route dereferences it directly.
 */
package com.cocos.game.util;

import android.app.Activity;

import cn.thinkingdata.android.TDFirstEvent;
import cn.thinkingdata.android.TDOverWritableEvent;
import cn.thinkingdata.android.TDUpdatableEvent;

import com.cocos.game.AppActivity;
import com.cocos.lib.JsbBridgeWrapper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class TaCocosCreatorProxyApi {
  /**
   * Prefixes every listener name, so the script side must send to names such as
   * "TaCocosCreatorProxyApitrack".
   */
  private static final String TAG = "TaCocosCreatorProxyApi";

  /**
   * Falls back to the current time for null, empty or unparseable input, so callers always get a
   * non-null Date.
   */
  private static Date ccDateFromString(String dateString) {
    if (dateString == null || dateString.length() <= 0) {
      return new Date();
    }

    // A fresh formatter per call, so no formatter state is shared between threads.
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);
    try {
      return dateFormat.parse(dateString);
    } catch (Exception e) {
      return new Date();
    }
  }

  public static void clearSuperProperties() {
    AppActivity.sThinkingAnalyticsSDK.clearSuperProperties();
  }

  public static void flush() {
    AppActivity.sThinkingAnalyticsSDK.flush();
  }

  /**
   * Names with no matching case fall through the switch and are ignored.
   */
  private static void processScriptEvent(String eventName, String data) {
    switch (eventName) {
      case "clearSuperProperties":
        clearSuperProperties();
        break;
      case "flush":
        flush();
        break;
      case "setSuperProperties":
        setSuperProperties(data);
        break;
      case "unsetSuperProperty":
        unsetSuperProperty(data);
        break;
      case "userAdd":
        userAdd(data);
        break;
      case "userAppend":
        userAppend(data);
        break;
      case "userSet":
        userSet(data);
        break;
      case "userSetOnce":
        userSetOnce(data);
        break;
      case "userUnset":
        userUnset(data);
        break;
      case "userUniqAppend":
        userUniqAppend(data);
        break;
      case "timeEvent":
        timeEvent(data);
        break;
      case "track": {
        // optString on a nested object returns its JSON text, which track then parses again; a
        // missing key gives an empty string.
        JSONObject obj = Util.stringToJSONObject(data);
        track(obj.optString("eventName"), obj.optString("properties"));
        break;
      }
      case "trackFirstEvent":
        trackFirstEvent(data);
        break;
      case "trackUpdate":
        trackUpdate(data);
        break;
      case "trackOverwrite":
        trackOverwrite(data);
        break;
      case "trackToAdjust": {
        JSONObject obj = Util.stringToJSONObject(data);
        // Only the event name is forwarded to Adjust here; any properties in the payload are
        // ignored.
        Util.sendEventToAdjust(obj.optString("eventName"));
        break;
      }
      case "trackToFirebase": {
        JSONObject obj = Util.stringToJSONObject(data);
        Util.sendEventToFirebase(obj.optString("eventName"),obj.optString("properties"));
        break;
      }
    }
  }

  public static void setSuperProperties(String properties) {
    AppActivity.sThinkingAnalyticsSDK.setSuperProperties(Util.stringToJSONObject(properties));
  }

  /**
   * Call once with a live Activity; each name gets its own listener that captures both the name
   * and the activity.
   */
  public static void setupScriptEventListeners(final Activity activity) {
    // Every name here needs a matching case in processScriptEvent. Without one, messages
    // sent to it are dropped without notice.
    final String[] eventNames = {
      "track", "trackToAdjust", "trackToFirebase", "trackUpdate", "trackFirstEvent", "trackOverwrite",
      "timeEvent",
      "setSuperProperties",
      "unsetSuperProperty",
      "clearSuperProperties",
      "userSet",
      "userSetOnce",
      "userAdd",
      "userAppend",
      "userUniqAppend",
      "userUnset",
      "flush"
    };

    for (final String event : eventNames) {
      final String listenerName = TAG + event;
      // The bridge callback hops to the UI thread, so the SDK calls and Util side effects run
      // there in arrival order.
      JsbBridgeWrapper.getInstance().addScriptEventListener(listenerName,
        data -> activity.runOnUiThread(() -> TaCocosCreatorProxyApi.processScriptEvent(event, data)));
    }
  }

  public static int sum(int x) {
    return x + 2;
  }

  public static int sum(int x, int y) {
    return x + y;
  }

  public static void timeEvent(String eventName) {
    AppActivity.sThinkingAnalyticsSDK.timeEvent(eventName);
  }

  /**
   * A null name is dropped before any SDK or Adjust work happens.
   */
  public static void track(String eventName, String properties) {
    if (eventName == null) {
      return;
    }

    // Only "console_error" goes through ThrottleAndDebounce.throttle with a 60000 ms window; every
    // other name is sent at once.
    if (eventName.equals("console_error")) {
      ThrottleAndDebounce.throttle(new Runnable() {
        @Override
        public void run() {
          AppActivity.sThinkingAnalyticsSDK.track(eventName, Util.stringToJSONObject(properties));
        }
      }, 60000L); // 60s
    } else {
      AppActivity.sThinkingAnalyticsSDK.track(eventName, Util.stringToJSONObject(properties));
    }

    // 插入Adjust数据
    if (eventName.equals("game_play_end")) {
      // The play-count branch runs even when the console_error throttle skips sending.
      if(Util.isFirstDayActive()) {
        // Adjust fires only when the returned count is exactly 5 or 12. For example, counts 1 to 4
        // send nothing, 5 sends one event and 13 onward send nothing.
        int play_count = Util.getAndIncreasePlayCount();
        if (play_count == 5) {
          Util.sendEventToAdjust("omq7i3");
        } else if (play_count == 12) {
          Util.sendEventToAdjust("sg12vy");
        }
      } else {
        // Outside the first active day the counter goes back to its start, so the 5 and 12
        // thresholds can only be reached on that day.
        Util.resetPlayCount();
      }
    }
  }

  /**
   * Expects {"eventName": ..., "properties": {...}}. optJSONObject gives null when "properties" is
   * missing or is not an object.
   */
  public static void trackFirstEvent(String val) {
    JSONObject valObj = Util.stringToJSONObject(val);
    String eventName = valObj.optString("eventName");
    JSONObject obj = valObj.optJSONObject("properties");

    TDFirstEvent event = new TDFirstEvent(eventName, obj);

    AppActivity.sThinkingAnalyticsSDK.track(event);
  }

  /**
   * Same payload as trackFirstEvent plus "eventId", which becomes an empty string when absent.
   */
  public static void trackOverwrite(String val) {
    JSONObject valObj = Util.stringToJSONObject(val);
    String eventName = valObj.optString("eventName");
    String eventID = valObj.optString("eventId");
    JSONObject obj = valObj.optJSONObject("properties");

    TDOverWritableEvent event = new TDOverWritableEvent(eventName, obj, eventID);

    AppActivity.sThinkingAnalyticsSDK.track(event);
  }

  /**
   * Shares trackOverwrite's payload shape but builds a TDUpdatableEvent instead.
   */
  public static void trackUpdate(String val) {
    JSONObject valObj = Util.stringToJSONObject(val);
    String eventName = valObj.optString("eventName");
    String eventID = valObj.optString("eventId");
    JSONObject obj = valObj.optJSONObject("properties");

    TDUpdatableEvent event = new TDUpdatableEvent(eventName, obj, eventID);

    AppActivity.sThinkingAnalyticsSDK.track(event);
  }

  /**
   * Takes the raw property name, not JSON, unlike setSuperProperties.
   */
  public static void unsetSuperProperty(String property) {
    AppActivity.sThinkingAnalyticsSDK.unsetSuperProperty(property);
  }

  public static void userAdd(String properties) {
    AppActivity.sThinkingAnalyticsSDK.user_add(Util.stringToJSONObject(properties));
  }

  public static void userAppend(String properties) {
    AppActivity.sThinkingAnalyticsSDK.user_append(Util.stringToJSONObject(properties));
  }

  public static void userSet(String properties) {
    AppActivity.sThinkingAnalyticsSDK.user_set(Util.stringToJSONObject(properties));
  }

  public static void userSetOnce(String properties) {
    AppActivity.sThinkingAnalyticsSDK.user_setOnce(Util.stringToJSONObject(properties));
  }

  public static void userUniqAppend(String properties) {
    AppActivity.sThinkingAnalyticsSDK.user_uniqAppend(Util.stringToJSONObject(properties));
  }

  /**
   * Like unsetSuperProperty, the payload is the bare property name and is passed through unparsed.
   */
  public static void userUnset(String property) {
    AppActivity.sThinkingAnalyticsSDK.user_unset(property);
  }
}
