// Stand-in for the ThinkingData SDK's TDFirstEvent (an event counted once per device).
package cn.thinkingdata.android;

import org.json.JSONObject;

public class TDFirstEvent extends ThinkingAnalyticsEvent {
    public TDFirstEvent(String eventName, JSONObject properties) {
        super(eventName, properties);
    }

    @Override
    String kind() {
        return "track_first";
    }
}
