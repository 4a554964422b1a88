// Stand-in for the ThinkingData SDK's TDOverWritableEvent (an event that later calls replace whole).
package cn.thinkingdata.android;

import org.json.JSONObject;

public class TDOverWritableEvent extends ThinkingAnalyticsEvent {
    private final String eventId;

    public TDOverWritableEvent(String eventName, JSONObject properties, String eventId) {
        super(eventName, properties);
        this.eventId = eventId;
    }

    @Override
    String kind() {
        return "track_overwrite";
    }

    @Override
    String eventId() {
        return eventId;
    }
}
